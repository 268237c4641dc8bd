/*
 * Screen that finishes itself from init, so it closes right after being created.
 */
package cn.garlefen.mysmartdemo.activity;

import cn.garlefen.mysmartdemo.R;

public class EmptyActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    protected void init() {
        finish();
    }
}
