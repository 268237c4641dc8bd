/*
 * Minimal screen that inflates its layout and attaches a OnePresenter. It keeps no views or state
 * of its own, and getPresenter only narrows the base presenter to that type.
 */
package com.cyvelin.smartlife.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.OnePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IOneView;

public class OneActivity extends BaseActivity implements IOneView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one);
        setPresenter(new OnePresenter(this,this));
    }

    @Override
    public OnePresenter getPresenter() {
        return (OnePresenter) super.getPresenter();
    }
}
