/*
 * Shows the first screen of the camera hotspot setup. The confirm button moves on to
 * CameraAPHotTowActivity, and the underlined hint opens a dialog built from dialog_no_listen with
 * confirm and cancel buttons. Like the other hotspot steps, the activity adds itself to
 * ActivityCollector's camera-AP list.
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
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TitleLayout;

/**
 * 摄像机 AP 热点 添加 连接说明
 */

public class CameraAPHotOneActivity extends BaseActivity{

    private TextView  camera_notip,text_confirm;
    private TitleLayout titleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ap_hot_one);
        // Joins the camera-AP list kept by ActivityCollector, as every hotspot step does.
        ActivityCollector.getActivityCollector().addCameraAPActivity(this);
        initView();
        initLinstern();
    }

    public void initView(){
        titleLayout = (TitleLayout) findViewById(R.id.title);
        camera_notip = (TextView) findViewById(R.id.camera_notip);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        titleLayout.setTitle(getResources().getString(R.string.ap_connect));
        // Sets underline plus anti-alias as the paint's whole flag set, so the hint reads as a
        // link.
        camera_notip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
    }
    public void initLinstern(){
        camera_notip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated without a parent because the builder takes the view through
                // setContentView.
                View view = LayoutInflater.from(CameraAPHotOneActivity.this).inflate(R.layout.dialog_no_listen,null);

                MAlertDialog.Builder builder = new MAlertDialog.Builder(CameraAPHotOneActivity.this);
                builder.setTitle(R.string.no_tip);
                builder.setContentView(view);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel,null);
                builder.create().show();

            }
        });
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next step without extras; later steps receive the Wi-Fi details
                // through their own startIntent.
                CameraAPHotTowActivity.startIntent(CameraAPHotOneActivity.this);
            }
        });
    }

    public static void startIntent(Context context){
        Intent intent = new Intent(context,CameraAPHotOneActivity.class);
        context.startActivity(intent);
    }

}
