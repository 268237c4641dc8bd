/*
 * Middle step of sound-wave setup: passes the SSID and password from the first screen on to
 * CameraWaveThreeActivity unchanged and initializes SoundWaveManager. Its teardown happens in
 * CameraWaveThreeActivity.onDestroy. It also offers an underlined help link that opens an
 * informational dialog. Nothing here validates the Wi-Fi values; they are forwarded exactly as
 * received in the intent extras.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TitleLayout;
import com.jwkj.soundwave.SoundWaveManager;

public class CameraWaveTwoActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private TextView camera_notip, text_confirm;
    public String wifi_ssid;
    public String wifi_pass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_wave_two);
        // Initialized before the next screen can be launched, because CameraWaveThreeActivity
        // sends through the sound-wave library and releases it with SoundWaveManager.onDestroy.
        SoundWaveManager.init(this);
        wifi_ssid = getIntent().getStringExtra("wifi_ssid");
        wifi_pass = getIntent().getStringExtra("wifi_pass");
        initView();
        initLinstern();
    }
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        camera_notip = (TextView) findViewById(R.id.camera_notip);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        titleLayout.setTitle(getResources().getString(R.string.wave_connect));
        // 下划线文字
        camera_notip.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void initLinstern() {
        camera_notip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons of this dialog only close it; neither one changes state or
                // navigates.
                View view = LayoutInflater.from(CameraWaveTwoActivity.this).inflate(R.layout.dialog_no_listen, null);
                MAlertDialog.Builder builder = new MAlertDialog.Builder(CameraWaveTwoActivity.this);
                builder.setTitle(R.string.no_tip);
                builder.setContentView(view);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        });
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are passed on under the same keys, wifi_ssid and wifi_pass, that
                // CameraWaveThreeActivity reads in onCreate.
                CameraWaveThreeActivity.startIntent(CameraWaveTwoActivity.this, wifi_ssid,wifi_pass);
            }
        });

    }
    /**
     * Callers must supply the values this screen later forwards; a null here reaches the
     * sound-wave sender's setWifiSet unchanged.
     */
    public static void startIntent(Context context,String wifi_ssid,String wifi_pass) {
        Intent intent = new Intent(context, CameraWaveTwoActivity.class);
        intent.putExtra("wifi_ssid",wifi_ssid);
        intent.putExtra("wifi_pass",wifi_pass);
        context.startActivity(intent);
    }
}
