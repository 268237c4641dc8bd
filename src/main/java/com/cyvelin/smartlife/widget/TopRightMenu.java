/*
 * Wraps a PopupWindow that is 170 dp wide, focusable and dismissed by an outside touch. The
 * chained setters only record options and items. showAsDropDown reads them all at that moment to
 * build a vertical list of inflated rows, apply the animation, position the window and, if asked,
 * dim the activity window. However the menu is dismissed, the dismiss listener restores the
 * window's alpha, and a row tap dismisses first and then reports the row's index in the item list.
 */
package com.cyvelin.smartlife.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.MenuItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu of MenuItemModel rows (icon + text) shown under a view, by default aligned to
 * its right edge. A tap closes the menu and reports the row's position.
 */
public class TopRightMenu {

    public interface OnMenuItemModelClickListener {
        void onMenuItemModelClick(int position);
    }

    private final Activity activity;
    private final PopupWindow popupWindow;
    /**
     * Accumulates across addMenuList calls, and rows are rebuilt from it on each show, so adding
     * the same list twice shows its rows twice.
     */
    private final List<MenuItemModel> items = new ArrayList<>();
    private OnMenuItemModelClickListener listener;
    private boolean showIcon = true;
    private boolean dimBackground;
    private boolean needAnimationStyle = true;
    private int animationStyle = R.style.TRM_ANIM_STYLE;
    private boolean left;

    public TopRightMenu(Activity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        // The width is fixed before any content is measured, which is what lets showAsDropDown
        // compute the right alignment.
        popupWindow.setWidth((int) (170 * activity.getResources().getDisplayMetrics().density));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
        // Runs however the menu closes, whether by an outside touch or a row tap, so a dimmed
        // activity window comes back to full opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * This and the other option setters only affect later calls to showAsDropDown.
     */
    public TopRightMenu showIcon(boolean show) {
        showIcon = show;
        return this;
    }

    public TopRightMenu dimBackground(boolean dim) {
        dimBackground = dim;
        return this;
    }

    public TopRightMenu needAnimationStyle(boolean need) {
        needAnimationStyle = need;
        return this;
    }

    public TopRightMenu setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public TopRightMenu addMenuList(List<MenuItemModel> list) {
        items.addAll(list);
        return this;
    }

    public TopRightMenu setOnMenuItemClickListener(OnMenuItemModelClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Aligns the menu with the left edge of the anchor instead of its right edge. */
    public TopRightMenu setLeft() {
        // No setter turns this back off, so later shows on this instance stay left-aligned.
        left = true;
        return this;
    }

    public TopRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < items.size(); i++) {
            View row = inflater.inflate(R.layout.widget_trm_item, content, false);
            ImageView icon = (ImageView) row.findViewById(R.id.widget_trm_icon);
            // Icon 0 means no icon: the image is hidden (GONE) so the text takes its place, the
            // same as when showIcon is false.
            if (showIcon && items.get(i).getIcon() != 0) {
                icon.setImageResource(items.get(i).getIcon());
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.widget_trm_text)).setText(items.get(i).getText());
            // A final copy of the loop index for the click listener.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener runs.
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onMenuItemModelClick(position);
                    }
                }
            });
            content.addView(row);
        }
        // Each show sets a new content view, replacing the previous one.
        popupWindow.setContentView(content);
        if (needAnimationStyle) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        if (!left) {
            // Moves the popup left so its right edge lines up with the anchor's: an anchor 100 px
            // wide and a popup of 340 px (170 dp at density 2) add -240 to xoff.
            xoff += anchor.getWidth() - popupWindow.getWidth();
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        if (dimBackground) {
            // Dimming comes after showing, and 0.7 applies to the whole activity window, not just
            // the part behind the popup.
            setBackgroundAlpha(0.7f);
        }
        return this;
    }

    /**
     * Writes the alpha into the activity window's layout attributes; 1 is fully opaque.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
