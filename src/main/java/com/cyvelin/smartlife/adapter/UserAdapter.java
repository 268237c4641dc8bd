/*
 * Binds family members into item_user rows from two lists that run side by side: infos and bitmaps
 * share indexes, so bitmap i is the head of member i. The v field is applied unchanged to every
 * row's remove label. Each setter replaces its value and redraws, and they can be called in any
 * order. A missing or short bitmap list still binds.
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
import com.cyvelin.smartlife.model.UserModel;

import java.util.ArrayList;

/**
 * Members of a family: head picture, name and account; the remove label is shown only to the
 * family's parent (v is its visibility).
 */
public class UserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<UserModel> infos = new ArrayList<>();
    /**
     * Matched to infos by index only; it may be shorter than infos, hold nulls, or be null.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Starts at 0, which is View.VISIBLE, so the remove label shows until setV is called.
     */
    private int v;

    public UserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setInfos(ArrayList<UserModel> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    /**
     * A null list is accepted, because getView checks for it before reading.
     */
    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE, since the value goes straight to
     * setVisibility.
     */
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
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_user, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserModel user = infos.get(position);
        holder.textView_name.setText(user.getName());
        holder.textView_number.setText(user.getUsername());
        // Members whose head picture has not arrived keep the default head.
        if (bitmaps != null && position < bitmaps.size() && bitmaps.get(position) != null) {
            holder.imageView_head.setImageBitmap(bitmaps.get(position));
        } else {
            // For example, with three members and two bitmaps, position 2 fails the size check and
            // lands here.
            holder.imageView_head.setImageResource(R.mipmap.touxiang2);
        }
        holder.textView_remove.setVisibility(v);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView_head;
        TextView textView_name, textView_number, textView_remove;

        ViewHolder(View view) {
            imageView_head = (ImageView) view.findViewById(R.id.image_head);
            textView_name = (TextView) view.findViewById(R.id.text_name);
            textView_number = (TextView) view.findViewById(R.id.text_number);
            textView_remove = (TextView) view.findViewById(R.id.text_remove);
        }
    }
}
