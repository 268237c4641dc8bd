/*
 * Lists rooms for management, taking each name from infos and each picture from the bitmap at the
 * same position in bitmaps. A settings label on every row takes its visibility from v. Each setter
 * replaces its value and redraws all rows. bitmaps may be shorter than infos or hold nulls.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.RoomModel;

import java.util.ArrayList;

/**
 * Room management list: room picture, name and a settings label shown only to the family's
 * parent (v is the label's visibility).
 */
public class RoomManageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<RoomModel> infos = new ArrayList<>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Passed straight to setVisibility. It starts at 0, which is View.VISIBLE, so the label shows
     * until setV changes it.
     */
    private int v;

    public RoomManageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setInfos(ArrayList<RoomModel> infos) {
        // Stored by reference; it must not be null, since getCount and getView read it.
        this.infos = infos;
        notifyDataSetChanged();
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        // Matched to infos by position, so both lists need the same room order.
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public void setV(int v) {
        this.v = v;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new row when there is nothing to recycle or the recycled view carries no
        // holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_room_manage, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView_roomname.setText(infos.get(position).getName());
        // Rooms whose picture has not arrived keep the default room icon.
        if (bitmaps != null && position < bitmaps.size() && bitmaps.get(position) != null) {
            holder.imageView_room.setImageBitmap(bitmaps.get(position));
        } else {
            // Setting the default here also clears a picture left on a recycled row.
            holder.imageView_room.setImageResource(R.mipmap.room_tb0);
        }
        // The same visibility applies to every row.
        holder.textView_set.setVisibility(v);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView_room;
        TextView textView_roomname, textView_set;

        ViewHolder(View view) {
            imageView_room = (ImageView) view.findViewById(R.id.image_room);
            textView_roomname = (TextView) view.findViewById(R.id.text_roomname);
            textView_set = (TextView) view.findViewById(R.id.text_set);
        }
    }
}
