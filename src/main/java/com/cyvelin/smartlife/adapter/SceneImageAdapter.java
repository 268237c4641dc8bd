/*
 * Shows a grid of drawable resource ids from images and marks each cell whose flag at the same
 * position in booleens is true. Each setter replaces its list and redraws.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvelin.smartlife.R;

import java.util.ArrayList;

/**
 * Grid of scene pictures to choose from; the picture whose flag in booleens is true is marked as
 * chosen.
 */
public class SceneImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Integer> images = new ArrayList<>();
    private ArrayList<Boolean> booleens = new ArrayList<>();

    public SceneImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setImages(ArrayList<Integer> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setBooleens(ArrayList<Boolean> booleens) {
        this.booleens = booleens;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the views are found again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_scene_image, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.image_scene)).setImageResource(images.get(position));
        // Cells beyond the end of the flag list, or all cells when the list is null, show no mark.
        // A null element would fail on unboxing.
        boolean chosen = booleens != null && position < booleens.size() && booleens.get(position);
        // Visibility is set both ways so that a recycled cell loses any old mark.
        convertView.findViewById(R.id.image_check).setVisibility(chosen ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
