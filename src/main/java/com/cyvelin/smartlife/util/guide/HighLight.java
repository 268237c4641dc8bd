/*
 * Builds a guide overlay: addHighLight records target view ids, hint layouts and shapes, and
 * show() measures each found view relative to the activity's content frame, asks the position
 * callback where its hint goes, inflates the hints into one HightLightView and adds it over the
 * content. That view paints a translucent dark layer, erases a padded rectangle or circle at each
 * found view, and on a tap inside a hole, or anywhere when click-all is on, removes itself and
 * runs the click callback. Border style and shadow are read when the overlay is built, so set them
 * before show().
 */
package com.cyvelin.smartlife.util.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * First-use guide: a dark overlay over the activity with holes around chosen views and a hint
 * layout placed beside each one. A click removes the overlay and calls the click callback.
 */
public class HighLight {

    public enum MyType {DASH_LINE, FULL_LINE}

    public enum MyShape {CIRCULAR, RECTANGULAR}

    /** Where the hint layout goes, in pixels inside the overlay; 0 means unset. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public interface OnPosCallback {
        /**
         * rightMargin and bottomMargin are the highlighted view's distance to the overlay's right
         * and bottom edges; rectF is its bounds in the overlay.
         */
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    /**
     * Per-target record; rectF stays null until show() finds the view, and onDraw and inHighLight
     * skip entries without it.
     */
    private static class ViewPosInfo {
        int viewId;
        int layoutId;
        OnPosCallback onPosCallback;
        MyShape shape;
        RectF rectF;
    }

    private final Activity activity;
    private final List<ViewPosInfo> posInfos = new ArrayList<>();
    /**
     * Defaults: touches outside the holes are swallowed and the border shadow is on; no border is
     * drawn unless setIsNeedBorder(true).
     */
    private boolean intercept = true;
    private boolean shadow = true;
    private boolean isNeedBorder;
    private boolean isClickAll;
    private MyType borderType = MyType.FULL_LINE;
    private OnClickCallback clickCallback;

    public HighLight(Activity activity) {
        this.activity = activity;
    }

    public HighLight setIntercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public HighLight setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public HighLight setIsNeedBorder(boolean isNeedBorder) {
        this.isNeedBorder = isNeedBorder;
        return this;
    }

    public HighLight setMyBroderType(MyType type) {
        this.borderType = type;
        return this;
    }

    public HighLight setIsClickAll(boolean isClickAll) {
        this.isClickAll = isClickAll;
        return this;
    }

    public HighLight setOnClickCallback(OnClickCallback callback) {
        this.clickCallback = callback;
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback) {
        return addHighLight(viewId, decorLayoutId, onPosCallback, MyShape.RECTANGULAR);
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, MyShape shape) {
        ViewPosInfo info = new ViewPosInfo();
        info.viewId = viewId;
        info.layoutId = decorLayoutId;
        info.onPosCallback = onPosCallback;
        info.shape = shape;
        posInfos.add(info);
        return this;
    }

    /**
     * Adds the overlay over the activity's content; views that cannot be found are skipped.
     */
    public void show() {
        // Overlay and targets share the content frame's coordinates, so this frame is both the
        // parent and the origin.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Without a content view there is nothing to attach to, so show() returns without doing
        // anything.
        if (content == null) {
            return;
        }
        HightLightView overlay = new HightLightView(activity);
        Rect parentRect = new Rect();
        content.getGlobalVisibleRect(parentRect);
        for (ViewPosInfo info : posInfos) {
            View view = activity.findViewById(info.viewId);
            if (view == null) {
                continue;
            }
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Global screen bounds minus the content's own global origin give bounds in overlay
            // coordinates, e.g. a view at screen (40, 300) under a content top of 80 ends at (40,
            // 220). The views must already be laid out, or their visible rects and the content
            // size are empty.
            rect.offset(-parentRect.left, -parentRect.top);
            info.rectF = new RectF(rect);
            MarginInfo marginInfo = new MarginInfo();
            if (info.onPosCallback != null) {
                // The callback gets the room left to the right of and below the view, so it can
                // place the hint beside it by filling marginInfo.
                info.onPosCallback.getPos(content.getWidth() - info.rectF.right,
                        content.getHeight() - info.rectF.bottom, info.rectF, marginInfo);
            }
            // The overlay is passed as parent only to build layout params; the hint is attached
            // below with the gravity-based params.
            View hint = LayoutInflater.from(activity).inflate(info.layoutId, overlay, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A left margin anchors the hint to the left edge, otherwise to the right; likewise
            // top before bottom.
            int horizontal = marginInfo.leftMargin != 0 ? Gravity.LEFT : Gravity.RIGHT;
            // Example: leftMargin 40, topMargin 0, bottomMargin 200 gives LEFT|BOTTOM, so the hint
            // sits 40 px from the left and 200 px above the bottom; margins are truncated to whole
            // pixels.
            int vertical = marginInfo.topMargin != 0 ? Gravity.TOP : Gravity.BOTTOM;
            lp.gravity = horizontal | vertical;
            lp.leftMargin = (int) marginInfo.leftMargin;
            lp.topMargin = (int) marginInfo.topMargin;
            lp.rightMargin = (int) marginInfo.rightMargin;
            lp.bottomMargin = (int) marginInfo.bottomMargin;
            overlay.addView(hint, lp);
        }
        // Added last, the overlay draws above the activity's views and receives touches before
        // them.
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class HightLightView extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holes reach this many pixels past each side of the target's bounds, while taps are still
         * tested against the unpadded bounds.
         */
        private static final int PADDING = 10;

        HightLightView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this turns it back on.
            setWillNotDraw(false);
            // A software layer gives the overlay its own bitmap, so the CLEAR paint erases the
            // dark fill to transparent there and the shadow layer can draw around the strokes.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(3);
            // Border style and shadow are fixed here, so changing them after show() leaves this
            // overlay as it is.
            if (borderType == MyType.DASH_LINE) {
                borderPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
            }
            if (shadow) {
                borderPaint.setShadowLayer(8, 0, 0, Color.WHITE);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Alpha 0xCC is 204 of 255, roughly an 80 percent dark cover, from which the holes are
            // cut.
            canvas.drawColor(0xCC000000);
            for (ViewPosInfo info : posInfos) {
                if (info.rectF == null) {
                    continue;
                }
                RectF r = new RectF(info.rectF);
                r.inset(-PADDING, -PADDING);
                if (info.shape == MyShape.CIRCULAR) {
                    // The circle spans the larger side: a 100x40 view padded to 120x60 gets radius
                    // 60, so the padded box's longer side fits across it.
                    float radius = Math.max(r.width(), r.height()) / 2;
                    canvas.drawCircle(r.centerX(), r.centerY(), radius, clearPaint);
                    if (isNeedBorder) canvas.drawCircle(r.centerX(), r.centerY(), radius, borderPaint);
                } else {
                    canvas.drawRoundRect(r, 12, 12, clearPaint);
                    if (isNeedBorder) canvas.drawRoundRect(r, 12, 12, borderPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The guide closes when the finger lifts, not on press; the cast holds because show()
            // attached the overlay to the content frame.
            if (event.getAction() == MotionEvent.ACTION_UP && (isClickAll || inHighLight(event.getX(), event.getY()))) {
                ((ViewGroup) getParent()).removeView(this);
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                return true;
            }
            // Claiming ACTION_DOWN is what lets the later ACTION_UP reach this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN && (isClickAll || inHighLight(event.getX(), event.getY()))) {
                return true;
            }
            // Intercepting keeps touches from reaching the views under the guide.
            return intercept;
        }

        private boolean inHighLight(float x, float y) {
            for (ViewPosInfo info : posInfos) {
                // Touch coordinates are in the overlay, which has the same origin as the stored
                // bounds.
                if (info.rectF != null && info.rectF.contains(x, y)) {
                    return true;
                }
            }
            return false;
        }
    }
}
