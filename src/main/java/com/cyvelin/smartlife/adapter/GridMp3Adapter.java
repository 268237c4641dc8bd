/*
 * Binds a fixed list of Mp3Info entries, given at construction, to grid cells showing the
 * duration, a shortened title and the artist. Each cell's TextViews are looked up once by the
 * ViewHolder and reused from the view's tag.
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

public class GridMp3Adapter extends BaseAdapter {
    private LayoutInflater inflater;// 动态布局映射
    private Context context;
    private ArrayList<Mp3Info> infos;

    public GridMp3Adapter(Context context, ArrayList<Mp3Info> infos) {
        this.context = context;
        this.infos = infos;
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
        ViewHolder viewHolder = null;

        // A recycled view without a holder tag is inflated afresh like a missing one, so the cast
        // below only ever sees tagged views.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.grid_item_mp3, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Mp3Info mp3Info = infos.get(position);
        String title = mp3Info.getTitle();
        // Titles longer than 15 characters keep their first 15 plus "...", so a 20-character title
        // shows as 18 characters; shorter titles are untouched. getTitle must return non-null
        // text, since length() is called on it.
        if (title.length() > 15) {
            title = title.substring(0, 15) + "...";
        }
        viewHolder.textView_time.setText(MediaUtil.formatTime(mp3Info.getDuration()));
        viewHolder.textView_singname.setText(title);
        viewHolder.textView_singer.setText(mp3Info.getArtist());

        return convertView;
    }

    /**
     * Looks up the three TextViews once per inflated cell; getView reaches them through the view's
     * tag.
     */
    class ViewHolder {
        private TextView textView_time, textView_singer, textView_singname;

        public ViewHolder(View view) {
            textView_time = view.findViewById(R.id.text_time);
            textView_singer = view.findViewById(R.id.text_singer);
            textView_singname = view.findViewById(R.id.text_singname);
        }
    }
}
