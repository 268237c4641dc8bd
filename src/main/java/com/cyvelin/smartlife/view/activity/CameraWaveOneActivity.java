/*
 * First step of sound-wave camera setup: shows the Wi-Fi network the phone is on, takes its
 * password, and hands the SSID and password to CameraWaveTwoActivity. The SSID is read in onResume
 * rather than onCreate, so the value sent on confirm is the network that was current when the
 * screen last came to the front. The confirm handler is the only way forward, and it requires a
 * non-blank password.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.TitleLayout;

public class CameraWaveOneActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private TextView now_wifi_name, text_confirm;
    private CheckBox switchpwd;
    private EditText edit_wifipwd;
    private String wifi_ssid;
    private Tools tools;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_wave_one);
        tools = new Tools();
        initView();
        initLinstern();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        now_wifi_name = (TextView) findViewById(R.id.now_wifi_name);
        switchpwd = (CheckBox) findViewById(R.id.switchpwd);
        edit_wifipwd = (EditText) findViewById(R.id.edit_wifipwd);
        text_confirm = (TextView) findViewById(R.id.text_confirm);

        titleLayout.setTitle(getResources().getString(R.string.wave_connect));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the label and wifi_ssid follow a network change made while the
        // app was in the background, for example after a visit to the system settings.
        wifi_ssid = tools.getCurWifiName(this);
        now_wifi_name.setText(wifi_ssid);
    }

    public void initLinstern() {
        switchpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type moves the caret, so the next line puts it back after
                    // the last character; for a 6-character password the selection becomes 6.
                    edit_wifipwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD| InputType.TYPE_CLASS_TEXT);
                    edit_wifipwd.setSelection(edit_wifipwd.getText().toString().length());
                } else {
                    edit_wifipwd.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
                    edit_wifipwd.setSelection(edit_wifipwd.getText().toString().length());
                }
            }
        });
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入的wifi密码
                String password = edit_wifipwd.getText().toString();
                if(TextUtils.isEmpty(password.trim())){
                    showToast(R.string.yk_wifi_psd);
                    return;
                }
                //提示不支持5G WIFI
                if (tools.is5GWIFI(CameraWaveOneActivity.this,password)) {
                    showToast(R.string.no_support_5G);
                }
                CameraWaveTwoActivity.startIntent(CameraWaveOneActivity.this, wifi_ssid,password);

            }
        });

    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, CameraWaveOneActivity.class);
        context.startActivity(intent);
    }
}
