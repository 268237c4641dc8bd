/*
 * Shows a camera alarm image with its room and camera name, or the alarm error text when no usable
 * image file is given. getData reads the file path, error code and camera id from an Intent. It
 * runs once on the starting Intent and again for each
 * "com.cyvelin.smartlifeGET_CAMERA_IMAGE_COMPLETE" broadcast, so a later image replaces the one
 * shown. The receiver is registered in initData and unregistered in onDestroy.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.presenter.ImagePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IImageView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.io.File;

public class ImageActivity extends BaseActivity implements IImageView {

    private ImageView ivImage;
    private TextView tvInfo, tvRoom, tvCamera, tvError;
    private TitleLayout titleLayout;

    /**
     * Handles only the image-complete action. For an ordered broadcast, abortBroadcast keeps the
     * event from reaching lower-priority receivers.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.cyvelin.smartlifeGET_CAMERA_IMAGE_COMPLETE":
                    getData(intent);
                    abortBroadcast();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new ImagePresenter(this,this));
        setContentView(R.layout.activity_image);
        initView();
        initData();
    }

    public void initView() {
        ivImage = (ImageView) findViewById(R.id.ivAlarm);
        tvRoom = (TextView) findViewById(R.id.tvRoomName);
        tvCamera = (TextView) findViewById(R.id.tvCameraName);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvError = (TextView) findViewById(R.id.tvError);
        titleLayout = (TitleLayout) findViewById(R.id.title);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.alarm_image));
        Intent intent = getIntent();
        getData(intent);
        registerBroadcast();
    }

    public void getData(Intent intent) {
        // The error text for the code (0 when none is sent) is shown first, and it is hidden only
        // if the image loads.
        int errorCode = intent.getIntExtra("errorCode", 0);
        String error = CameraManager.getCameraManager().getCameraAlarmErrorDesc(errorCode);

        tvInfo.setText(error);
        tvError.setVisibility(View.VISIBLE);

        String fileName = intent.getStringExtra("fileName");

        if (fileName != null) {
            File file = new File(fileName);
            // Only an existing file whose name ends in "jpg" is shown; for example "a.jpg" loads,
            // while a missing file or "a.png" leaves the error text visible.
            if (file.exists() && file.getName().endsWith("jpg")) {
                ivImage.setImageURI(Uri.fromFile(file));
                tvError.setVisibility(View.GONE);
                tvInfo.setText("");
                tvInfo.setVisibility(View.GONE);
            }
        }

        // The camera id defaults to 1. An unknown id leaves the room and camera labels unchanged.
        int id = intent.getIntExtra("id", 1);
        CameraModel camera = CameraManager.getCameraManager().getCamera(id);
        if (camera != null) {
            tvRoom.setText(camera.getRoom().getName());
            tvCamera.setText(camera.getName());
        }
    }

    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvelin.smartlifeGET_CAMERA_IMAGE_COMPLETE");
        // Priority 2 places this receiver ahead of lower-priority ones when the broadcast is
        // ordered.
        intentFilter.setPriority(2);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unregisterBroadcast() {
        unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered for the whole life of the activity, including while it is
        // in the background, and is removed only here.
        unregisterBroadcast();
    }

    /**
     * fileName must not be null, since its absolute path is read at once.
     */
    public static void startIntent(Context context, File fileName, String id) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("fileName", fileName.getAbsolutePath());
        // The id is passed as an int, as getData reads it; an image with no stored camera id
        // passes none, and getData falls back to 1.
        try {
            intent.putExtra("id", Integer.parseInt(id));
        } catch (NumberFormatException e) {
        }
        context.startActivity(intent);
    }

}
