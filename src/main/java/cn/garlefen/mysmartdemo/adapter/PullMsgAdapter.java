/*
 * Supplies the two doorbell message pages for a ViewPager: position 0 builds a message record
 * fragment and any other position an image record fragment, each from a factory called with null.
 * Titles come from string resources through the application context, so the adapter holds no
 * activity.
 */
package cn.garlefen.mysmartdemo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.doorbell.ImgRecordFragment;
import cn.garlefen.mysmartdemo.doorbell.MsgRecordFragment;

public class PullMsgAdapter extends FragmentPagerAdapter {
    private int[] titles = new int[]{R.string.msg_record,R.string.img_record};
    private Context context;
    public PullMsgAdapter(FragmentManager fragmentManager     ,  Context context) {
        super(fragmentManager);
        this.context = context.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return MsgRecordFragment.getMsgRecordFragment(null);
        else
            return ImgRecordFragment.getImgRecordFragment(null);
    }

    @Override
    public int getCount() {
        return titles.length;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the two titles, e.g. position 3 reads titles[1].
        return context.getString(titles[position % titles.length]);
    }
}
