/*
 * Two fixed pager pages, image records then video records, are each built as a fragment that gets
 * the same DoorBellBean under the key "doorBell". Titles come from string resources in the same
 * order.
 */
package cn.garlefen.mysmartdemo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.doorbell.MediaImgFragment;
import cn.garlefen.mysmartdemo.doorbell.MediaVideoFragment;

/**
 * 生活记录
 */

public class MediaRecordAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private int[] titles = new int[]{R.string.img_record,
            R.string.video};
    private DoorBellBean mDoorBellBean;

    public MediaRecordAdapter(FragmentManager fm, Context context, DoorBellBean doorBellBean) {
        super(fm);
        // Only the application context is kept, and it is used just to resolve the title strings.
        mContext = context.getApplicationContext();
        this.mDoorBellBean = doorBellBean;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // A fresh Bundle is built on each call, so each fragment gets its own arguments.
        args.putSerializable("doorBell", mDoorBellBean);
        // Position 0 yields the image page and any other position yields the video page.
        if (position == 0)
            return MediaImgFragment.getMediaImgFragment(args);
        else
            return MediaVideoFragment.getMediaVideoFragment(args);
    }


    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the two-entry title array.
        return mContext.getString(titles[position % titles.length]);
    }
}
