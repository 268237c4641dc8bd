/*
 * Feeds a grid of image resource ids and makes every cell a third of the screen width, with a
 * height that keeps the aspect ratio of the mipmap image_1. The constructor computes this size
 * once, through initData and thisImageSize. getView applies it to each newly inflated image view,
 * then hands the resource id to GlideImgManager.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.manager.GlideImgManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GridLampImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> images;
    private WindowManager wm;
    private int width, height;
    private int thisWidth, thisHeight;

    public GridLampImageAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
        initData();
    }

    public void initData() {
        thisImageSize(R.mipmap.image_1);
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

        ImageView image_lamp = null;

        if (convertView == null) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.grid_item_lampimage, parent, false);
            image_lamp = inflate.findViewById(R.id.image_lamp);
            ViewGroup.LayoutParams layoutParams = image_lamp.getLayoutParams();
            // The size is set only on inflation; recycled views keep it.
            layoutParams.width = thisWidth;
            layoutParams.height = thisHeight;
            image_lamp.setLayoutParams(layoutParams);
        } else {
            // The cast relies on getView returning image_lamp itself rather than the inflated
            // root.
            image_lamp = (ImageView) convertView;
        }

        GlideImgManager.loadImage(context, images.get(position), image_lamp);

        return image_lamp;
    }

    public void thisImageSize(int id) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A third of the display width, so three cells fill one row.
        width = wm.getDefaultDisplay().getWidth() / 3;
        height = wm.getDefaultDisplay().getHeight();

        InputStream input = context.getResources().openRawResource(id);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }

        float tempHeight = bitmap.getHeight();
        float tempWidth = bitmap.getWidth();
        // tempWidth is a float, so the ratio keeps its fraction: on a screen 1080 pixels wide,
        // width is 360, and a 400 by 300 bitmap gives 360 / 400 * 300 = 270.
        thisHeight = (int) (width / tempWidth * tempHeight);
        thisWidth = width;
    }
}
