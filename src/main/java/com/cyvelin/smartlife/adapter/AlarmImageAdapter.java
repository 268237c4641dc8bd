/*
 * Backs a grid of image files for an alarm record's detail view. The caller supplies the files
 * through setImage_files, which replaces the list and asks the attached view to redraw. getCount
 * and getItem read that list directly, so it must be set before the adapter is attached. getView
 * reuses a recycled view only when it carries a ViewHolder tag; otherwise it inflates
 * gv_image_item and stores a new holder on it.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvelin.smartlife.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 告警记录中，记录详情图片适配器
 */
public class AlarmImageAdapter extends BaseAdapter {

    /**
     * Null until setImage_files is called; it holds the caller's list itself, as passed in.
     */
    private ArrayList<File> image_files;
    private LayoutInflater inflater;
    private Context context;

    public AlarmImageAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return image_files.size();
    }

    @Override
    public Object getItem(int position) {
        return image_files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder;
            // A recycled view without a tag is treated like no view at all and inflated afresh, so
            // the ViewHolder cast below only ever sees a tagged view.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.gv_image_item,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            File file = image_files.get(position);

        } catch (Exception e) {
            e.toString();
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView imageView;

        private ViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.ivImage);
        }
    }

    public ArrayList<File> getImage_files() {
        return image_files;
    }

    /**
     * Replacing the list and then calling notifyDataSetChanged makes the attached view query
     * getCount and getView again.
     */
    public void setImage_files(ArrayList<File> image_files) {
        this.image_files = image_files;
        notifyDataSetChanged();
    }
}
