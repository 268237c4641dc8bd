package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout the app's screens are built from.
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
