/*
 * Turns the ImageView's drawable into a bitmap and paints it through a BitmapShader into a circle
 * that fills the shorter side of the padded content area. The paint and matrix fields are reused
 * on every draw, and only the shader is rebuilt each time.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture cropped to a centred circle (head portraits, album art).
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable or a content area padded down to zero, nothing at all is drawn, because
        // super.onDraw is never called.
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The bitmap's shorter side is scaled to the diameter so the circle is always covered; for
        // example, a 200x100 bitmap in a circle of radius 50 gets scale 1.0, and the circle clips
        // the longer side.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Moves the scaled bitmap so its centre sits on the circle centre, which crops the same
        // amount from both ends of the longer side.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is held at 1 or more because
        // createBitmap rejects sizes of zero or less.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
