/*
 * Backs the list of important phone numbers from a list of Constants entries. setInfos replaces
 * the list and requests a redraw. getCount and getItem read that list directly, so it must be set
 * before the adapter is attached. getView reuses a recycled view that carries a ViewHolder tag;
 * otherwise it inflates list_item_constants and attaches a new holder.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Constants;

import java.util.ArrayList;

/**
 * 重要号码列表适配器
 */
public class ConstantsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Null until setInfos is called; it holds the caller's list as passed in.
     */
    private ArrayList<Constants> infos;


    public ConstantsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        try {
            ViewHolder holder;
            // A recycled view without a tag is inflated afresh rather than cast, so only tagged
            // views reach the ViewHolder cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.list_item_constants,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Constants constants = infos.get(position);
            //TODO 未完

        } catch (Exception e) {
            e.toString();
        }
        return convertView;

    }

    public class ViewHolder {
        TextView textView_name;
        TextView textView_number;

        /**
         * The name and number text views are looked up once here, so later binding needs no
         * further findViewById calls.
         */
        public ViewHolder(View convertView) {
            textView_name = (TextView) convertView.findViewById(R.id.text_name);
            textView_number = (TextView) convertView.findViewById(R.id.text_number);
        }
    }

    public ArrayList<Constants> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<Constants> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }
}
