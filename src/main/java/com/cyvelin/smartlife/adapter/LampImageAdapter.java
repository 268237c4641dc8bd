/*
 * Feeds a grid of image resource ids, supplied later through setImages. Every cell is a third of
 * the screen width, with a height that keeps the aspect ratio of the mipmap image_1. The
 * constructor computes this size once, and each newly inflated image view is resized before its
 * resource id goes to GlideImgManager. Until setImages is called the adapter reports no items,
 * which getItem and getView depend on because they read images directly.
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

public class LampImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> images;
    private WindowManager wm;
    private int width, height;
    private int thisWidth, thisHeight;

    public LampImageAdapter(Context context) {
        this.context = context;
        initData();
    }

    public void initData() {
        thisImageSize(R.mipmap.image_1);
    }

    @Override
    public int getCount() {
        // images is null until setImages is called, so the count is zero before then.
        return images == null ? 0 : images.size();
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

        InputStream in = context.getResources().openRawResource(id);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        float tempHeight = bitmap.getHeight();
        float tempWidth = bitmap.getWidth();
        // The float width keeps the fraction: on a screen 720 pixels wide, width is 240, and a 300
        // by 450 bitmap gives 240 / 300 * 450 = 360.
        thisHeight = (int) (width / tempWidth * tempHeight);
        thisWidth = width;
    }

    public ArrayList<Integer> getImages() {
        return images;
    }

    public void setImages(ArrayList<Integer> images) {
        // The list is held by reference, so later changes to it need another notifyDataSetChanged.
        this.images = images;
        notifyDataSetChanged();
    }
}
