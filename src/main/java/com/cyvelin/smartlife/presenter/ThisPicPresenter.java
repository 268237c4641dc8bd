/*
 * Loads a raw image resource and shrinks it in three stages: a quarter-size decode, a sample-size
 * decode that fits the picture to roughly 500 by 800, and repeated JPEG re-encoding until the data
 * is at most 100 KB. comp drives the first two stages and hands its bitmap to compressImage for
 * the last, and the Context given to the constructor supplies the resources.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvelin.smartlife.view.BasePresenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThisPicPresenter extends BasePresenter {
    private Context context;

    public ThisPicPresenter(Context context) {
        this.context = context;
    }


    /**
     * Returns the reduced bitmap for the raw resource id. The intermediate JPEG bytes in baos are
     * decoded twice, first for bounds only and then with the chosen sample size.
     */
    public Bitmap comp(int id) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inSampleSize = 4;//设置缩放比例

        // The stream is closed in the finally block even when decoding throws.
        InputStream raw = this.context.getResources().openRawResource(id);
        Bitmap image;
        try {
            image = BitmapFactory.decodeStream(raw, null, newOpts);
        } finally {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding at quality 100 gives a byte size to test; if it is over 1024 KB, the same
        // bitmap is encoded again at quality 50.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts2 = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts2.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight, and the
        // returned bitmap is not used.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts2);

        newOpts2.inJustDecodeBounds = false;
        int w = newOpts2.outWidth;
        int h = newOpts2.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 500f;//这里设置宽度为500f
        int be = 1;//be=1表示不缩放
        // Example: 2000 by 1000 gives be = (int)(2000 / 500) = 4, and 600 by 1200 gives (int)(1200
        // / 800) = 1. A square image matches neither branch and keeps be = 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts2.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts2.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts2.inSampleSize = be;//设置缩放比例

        // A fresh stream is needed because the bounds pass already consumed the previous one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts2);

        // The first decoded bitmap is freed once the resampled copy exists.
        if (!image.isRecycled() && image != null) {
            image.recycle();
        }
        return compressImage(bitmap);
    }

    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Each pass encodes at the quality held before the decrement, so passes run at 100, 90, 80
        // and so on until the output is 100 KB or less. The first check uses the quality-100
        // encoding made above.
        while (baos.toByteArray().length / 1024 > 100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        int j = baos.toByteArray().length;
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The bitmap is rebuilt from the final JPEG bytes, so its pixels carry the compression
        // loss.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        int i = bitmap.getByteCount();
        return bitmap;
    }

}
