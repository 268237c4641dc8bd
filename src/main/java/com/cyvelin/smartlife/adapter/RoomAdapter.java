package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

/**
 * Room pager of the room tab: one page per room with its picture and name.
 */
public class RoomAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<RoomModel> roomInfos = new ArrayList<>();

    public RoomAdapter(Context context) {
        this.context = context;
    }

    public void setRoomInfos(ArrayList<RoomModel> roomInfos) {
        this.roomInfos = roomInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return roomInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_room, container, false);
        RoomModel room = roomInfos.get(position);
        // room_img is "<index>.png" for the built-in pictures; any other name shows picture 0.
        String img = room.getRoom_img() == null ? "0" : room.getRoom_img();
        int dot = img.indexOf('.');
        String index = dot > 0 ? img.substring(0, dot) : img;
        ((ImageView) page.findViewById(R.id.image_room)).setImageResource(GetLocalImageManager.getManager().getRoomIamge(index));
        ((TextView) page.findViewById(R.id.text_roomname)).setText(room.getName());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt on every data change, so renamed or removed rooms never keep old pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
