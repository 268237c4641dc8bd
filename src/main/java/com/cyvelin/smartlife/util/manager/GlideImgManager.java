/*
 * Static wrappers that load an image from a path string, a File, a resource ID or a Bitmap into an
 * ImageView through Glide, scoped to the given Context.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class GlideImgManager {

    public static void loadImage(Context context, String path, int error, int load, ImageView view){
        Glide.with(context)
                .load(path)
                .placeholder(load)
                .error(error)
                .into(view);
    }

    public static void loadImage(Context context, File file, ImageView view){
        Glide.with(context)
                .load(file)
                .into(view);
    }

    public static void loadImage(Context context, int id, ImageView view){
        // Resource images are requested at 400 by 300 pixels rather than at the view's size.
        Glide.with(context)
                .load(id)
                .override(400,300)
                .into(view);
    }

    public static void loadImage(Context context, Bitmap bmp, ImageView view){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 压缩
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] array = baos.toByteArray();
        Glide.with(context).load(array).into(view);
    }
}
