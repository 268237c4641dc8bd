package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvelin.smartlife.R;

/**
 * Title bar of the infrared matching screen: back arrow, title and the model search field
 * (R.id.match_search). The title hides while the search is open.
 */
public class IRMatchTitleLayout extends TitleLayout {

    public IRMatchTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.widget_irmatch_title_layout);
    }

    public void setTitleShow(boolean show) {
        textTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
