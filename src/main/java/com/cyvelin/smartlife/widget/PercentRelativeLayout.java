package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout the app's screens are built from.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
