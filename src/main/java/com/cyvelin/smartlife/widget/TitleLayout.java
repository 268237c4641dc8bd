/*
 * Inflates a title layout into this RelativeLayout, gives it the title background colour and a 48
 * dp minimum height, and wires the back image to finish the hosting Activity. setTitle writes to
 * the text view found at construction.
 */
package com.cyvelin.smartlife.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

/**
 * The screens' title bar: a back arrow that finishes the activity and a centred title.
 */
public class TitleLayout extends RelativeLayout {
    /**
     * Protected so that subclasses can reach the title view.
     */
    protected TextView textTitle;

    public TitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.widget_title_layout);
    }

    /**
     * Subclasses pass their own layout, which must contain widget_title_text and image_back:
     * image_back is used without a null check, and setTitle relies on the text view.
     */
    protected TitleLayout(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layout, this);
        setBackgroundColor(getResources().getColor(R.color.widget_title_bg));
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        textTitle = (TextView) findViewById(R.id.widget_title_text);
        findViewById(R.id.image_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // The view's context may be a wrapper around the Activity, so base contexts are
                // unwrapped until an Activity turns up. Activity is itself a ContextWrapper, hence
                // the second test. With no Activity in the chain, the tap does nothing.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    /** Colours the bar's background. */
    public void setTitleLinear(int color) {
        setBackgroundColor(color);
    }

    /** Lets the screen's own background show through the bar. */
    public void setTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
    }
}
