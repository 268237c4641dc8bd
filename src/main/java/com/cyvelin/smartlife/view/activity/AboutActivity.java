/*
 * Shows an about screen with a transparent title bar and a version label. onCreate inflates the
 * layout and binds the views in initUI, then getVersion reads the installed package's versionName
 * and passes it to setVersion, which writes the label.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.TitleLayout;

public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    private TitleLayout layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about2);
        // initUI must run before getVersion, because setVersion writes into tvVersion, which stays
        // null until it is bound here.
        initUI();
        getVersion();
    }

    private void initUI() {
        tvVersion = (TextView) findViewById(R.id.tvVersion);

        layout = (TitleLayout) findViewById(R.id.title);
        layout.setTransparent();
    }

    public void getVersion() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            setVersion(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers open this screen through this helper; it needs no extras.
     */
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    public void setVersion(String version) {
        tvVersion.setText("版本号："+ version);
    }
}
