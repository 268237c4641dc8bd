/*
 * The room tab's way in to adding a camera: one row for each way the app can add one, by the
 * camera's ID (CameraConnectionActivity), through the camera's hotspot (CameraAPHotOneActivity)
 * or by sound wave (CameraWaveOneActivity).
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.TitleLayout;

public class AddCameraActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout titleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcamera);
        titleLayout = (TitleLayout) findViewById(R.id.title_addcamera);
        titleLayout.setTitle(getString(R.string.add_camera));
        // All three rows report to onClick, which tells them apart by view id.
        findViewById(R.id.layout_camera_by_id).setOnClickListener(this);
        findViewById(R.id.layout_camera_ap).setOnClickListener(this);
        findViewById(R.id.layout_camera_wave).setOnClickListener(this);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AddCameraActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values works only because they are compile-time constants in an
        // application module.
        switch (v.getId()) {
            case R.id.layout_camera_by_id:
                CameraConnectionActivity.startIntent(this);
                break;
            case R.id.layout_camera_ap:
                CameraAPHotOneActivity.startIntent(this);
                break;
            case R.id.layout_camera_wave:
                CameraWaveOneActivity.startIntent(this);
                break;
        }
        // finish runs after every click, so the chosen flow takes this chooser's place on the back
        // stack, and Back from that flow skips over it.
        finish();
    }
}
