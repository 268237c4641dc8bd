/*
 * Decodes an image file downsampled toward the screen size. A bounds-only decode fills outWidth
 * and outHeight without pixels, calclateSample compares them with the ScreenUtil screen size, and
 * a second decode reads the pixels at that ratio.
 */
package cn.garlefen.mysmartdemo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgUtil {
    /**
     *@return 采样比率
     */
    private static int calclateSample(BitmapFactory.Options options,int reqWidth,int reqHeight){
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int widthScale=outWidth/reqWidth;
        int heightScale=outHeight/reqHeight;
        // Takes the larger integer ratio: a 4000x3000 image on a 1080x1920 screen gives 3 and 1,
        // so 3. Images smaller than the screen give 0, which the decoder treats like 1.
        int sampleSize=widthScale>heightScale ? widthScale :heightScale;
        return sampleSize;
    }
    /**
     * 得到缩放后的图片
     * @param context
     * @param pathName
     */
    public static Bitmap sampleBitmap(Context context,String pathName){
        Context applicationContext = context.getApplicationContext();
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;//只解码出边框
        BitmapFactory.decodeFile(pathName,options);
        int sampleSize=calclateSample(options,ScreenUtil.getSrceenWidth(applicationContext)
                , ScreenUtil.getSrceenHeight(applicationContext));//获取缩放比率
        options.inSampleSize=sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName,options);
    }

}
