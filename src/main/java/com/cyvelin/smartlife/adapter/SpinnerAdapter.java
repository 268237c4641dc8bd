/*
 * Shows a list of strings in item_spinner rows, one name per row, and getItem returns the String
 * at that index. Recycled views are reused without a holder, so text_spinner is looked up again on
 * every bind.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

import java.util.ArrayList;

/**
 * Spinner of plain names (rooms, families, gateways, options); the position is the name's index.
 */
public class SpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> infos = new ArrayList<>();

    public SpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list reference and redraws; null would make getCount throw.
     */
    public void setInfos(ArrayList<String> infos) {
        this.infos = infos;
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
        // Only a missing view is inflated; any recycled view is assumed to be an item_spinner row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_spinner)).setText(infos.get(position));
        return convertView;
    }
}
