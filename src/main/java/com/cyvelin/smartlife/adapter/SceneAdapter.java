/*
 * Fills a grid from sceneInfos, taking each picture from GetLocalImageManager by the scene's pic
 * value and the name from the scene. The check boxes follow v for all cells, and booleans gives
 * each cell's tick by position. Each setter replaces its value and redraws.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

/**
 * Scene grid: picture and name of each scene. In delete mode (v visible) every cell shows a check
 * box, ticked where booleans holds true for that scene.
 */
public class SceneAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SceneModel> sceneInfos = new ArrayList<>();
    private ArrayList<Boolean> booleans = new ArrayList<>();
    /**
     * Starts as View.GONE, so the check boxes stay hidden until setV is called.
     */
    private int v = View.GONE;

    public SceneAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSceneInfos(ArrayList<SceneModel> sceneInfos) {
        this.sceneInfos = sceneInfos;
        notifyDataSetChanged();
    }

    public void setV(int v) {
        this.v = v;
        notifyDataSetChanged();
    }

    public void setBooleans(ArrayList<Boolean> booleans) {
        this.booleans = booleans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return sceneInfos == null ? 0 : sceneInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return sceneInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_scene, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SceneModel scene = sceneInfos.get(position);
        // pic is turned into a string key for the image lookup.
        holder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getSceneImage(scene.getPic() + ""));
        holder.textView_scenename.setText(scene.getName());
        holder.imageView_check.setVisibility(v);
        // Ticks are matched by position; a null list, or one shorter than the scenes, leaves the
        // extra cells unticked. Entries must not be null, because each one is unboxed here.
        boolean checked = booleans != null && position < booleans.size() && booleans.get(position);
        // The image is set on every call, so a recycled cell never keeps an old tick.
        holder.imageView_check.setImageResource(checked ? R.mipmap.ic_checkbox_on : R.mipmap.ic_checkbox_off);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView_scene, imageView_check;
        TextView textView_scenename;

        ViewHolder(View view) {
            imageView_scene = (ImageView) view.findViewById(R.id.image_scene);
            imageView_check = (ImageView) view.findViewById(R.id.image_check);
            textView_scenename = (TextView) view.findViewById(R.id.text_scenename);
        }
    }
}
