/*
 * Inflates a layout into a full-width popup at the bottom of the activity and wires its buttons.
 * Each button closes the popup before calling the caller's listener. The shared show helper
 * creates and displays each window, and the instance holds no state between calls.
 */
package cn.garlefen.mysmartdemo.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.garlefen.mysmartdemo.R;

/**
 * Bottom popups of the doorbell screens: choosing a single or dual camera doorbell, confirming a
 * delete.
 */
public class PopupWindowUtil {
    /**
     * Created on the first getInstance call. It holds nothing else, so every call returns the same
     * stateless helper.
     */
    private static PopupWindowUtil sPopupWindowUtil;

    public interface OnChooseCameraWindowListener {
        /**
         * 0 single camera, 1 dual camera, -1 cancelled.
         */
        void isDualCamera(int isDualCamera);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public static PopupWindowUtil getInstance() {
        if (sPopupWindowUtil == null) {
            synchronized (PopupWindowUtil.class) {
                if (sPopupWindowUtil == null)
                    sPopupWindowUtil = new PopupWindowUtil();
            }
        }
        return sPopupWindowUtil;
    }

    private PopupWindow show(Activity activity, View content) {
        // Spans the screen width and is as tall as its content.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // A background drawable together with focus lets a tap outside the popup or Back close it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Shown against the activity's root view, so the activity must already have a window.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return window;
    }

    public void showChooseCameraWindow(Activity activity, final OnChooseCameraWindowListener listener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.doorbell_popup_choose_camera, null);
        final PopupWindow window = show(activity, content);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                int id = v.getId();
                // Single camera gives 0, dual camera gives 1, and the cancel button, or any other
                // id, gives -1.
                int choice = id == R.id.tv_single_camera ? 0 : id == R.id.tv_dual_camera ? 1 : -1;
                if (listener != null)
                    listener.isDualCamera(choice);
            }
        };
        content.findViewById(R.id.tv_single_camera).setOnClickListener(click);
        content.findViewById(R.id.tv_dual_camera).setOnClickListener(click);
        content.findViewById(R.id.tv_cancel).setOnClickListener(click);
    }

    public void showDeleteWindow(Activity activity, final OnDeleteListener listener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.doorbell_popup_delete, null);
        final PopupWindow window = show(activity, content);
        content.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (listener != null)
                    listener.onDelete();
            }
        });
        content.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup, so the listener hears only a confirmed delete.
                window.dismiss();
            }
        });
    }
}
