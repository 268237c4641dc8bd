package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

/**
 * Title bar of the infrared remote screens: the TitleLayout plus the remote centre's online state.
 */
public class IRTitleLayout extends TitleLayout {
    private TextView textOnline;

    public IRTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textOnline = (TextView) findViewById(R.id.widget_title_online);
    }

    public void setOnline(boolean online) {
        textOnline.setVisibility(View.VISIBLE);
        textOnline.setText(online ? R.string.widget_online : R.string.widget_offline);
    }
}
