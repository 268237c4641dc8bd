/*
 * Feeds a list one row per Mp3Info: its 1-based number, title, artist and the duration text from
 * MediaUtil.formatTime. setInfos swaps in the caller's list and redraws. Rows are recycled through
 * a ViewHolder kept in each row's tag.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Mp3Info;
import com.cyvelin.smartlife.util.MediaUtil;

import java.util.ArrayList;

/**
 * List of local tracks for the music lamp: number, title, artist and duration.
 */
public class Mp3Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Mp3Info> infos = new ArrayList<>();

    public Mp3Adapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setInfos(ArrayList<Mp3Info> infos) {
        // The list itself is kept, so later changes to it show after the next notify. It must not
        // be null, because getCount reads its size.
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
        ViewHolder viewHolder;
        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_mp3, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Mp3Info mp3Info = infos.get(position);
        // Numbers count from 1, so position 0 shows "1".
        viewHolder.textView_number.setText(String.valueOf(position + 1));
        viewHolder.textView_singname.setText(mp3Info.getTitle());
        viewHolder.textView_singer.setText(mp3Info.getArtist());
        // Every field is set on each call, so a recycled row never shows the previous track.
        viewHolder.textView_time.setText(MediaUtil.formatTime(mp3Info.getDuration()));
        return convertView;
    }

    class ViewHolder {
        TextView textView_number, textView_singname, textView_singer, textView_time;

        ViewHolder(View view) {
            textView_number = (TextView) view.findViewById(R.id.text_number);
            textView_singname = (TextView) view.findViewById(R.id.text_singname);
            textView_singer = (TextView) view.findViewById(R.id.text_singer);
            textView_time = (TextView) view.findViewById(R.id.text_time);
        }
    }
}
