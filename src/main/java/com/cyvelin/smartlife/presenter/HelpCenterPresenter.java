/*
 * Holds the context and help-center view for its screen and has no behaviour beyond storing them.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IHelpCenterView;

public class HelpCenterPresenter extends BasePresenter {
    private Context context;
    private IHelpCenterView iview;

    public HelpCenterPresenter(Context context, IHelpCenterView iview) {
        this.context = context;
        this.iview = iview;
    }
}
