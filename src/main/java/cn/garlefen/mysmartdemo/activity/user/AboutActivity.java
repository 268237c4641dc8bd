/*
 * Static screen: it only supplies the layout that BaseActivity inflates in onCreate.
 */
package cn.garlefen.mysmartdemo.activity.user;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }
}
