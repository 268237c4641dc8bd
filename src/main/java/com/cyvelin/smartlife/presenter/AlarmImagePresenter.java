/*
 * Holds a context and an alarm-image view for a presenter that adds no behaviour beyond
 * BasePresenter.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAlarmImageView;

public class AlarmImagePresenter extends BasePresenter {

    private Context mContext;
    private IAlarmImageView iview;

    public AlarmImagePresenter(Context context, IAlarmImageView iview) {
        mContext = context;
        this.iview = iview;
    }
}
