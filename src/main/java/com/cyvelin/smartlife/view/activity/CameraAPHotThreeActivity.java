/*
 * Checks which Wi-Fi the phone is on during the camera hotspot setup. Each resume shows the
 * current network name and sets the button to 下一步 when the name starts with GW_AP, or to 设置WIFI
 * otherwise. The button's text decides what a tap does: either go on to CameraAPHotFourActivity
 * with the Wi-Fi and device details from the intent, or open the system Wi-Fi picker. Coming back
 * from the picker resumes the activity, which runs the check again.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.widget.TitleLayout;

/**
 * 摄像机 AP 热点 添加 设置WIFI
 */

public class CameraAPHotThreeActivity extends BaseActivity {

    private String wifi_name,wifi_pd,device_name,device_pd;
    private int wifi_type,roomId;
    private TitleLayout titleLayout;
    private TextView ap_hot_now_wifi, text_confirm;
    private Tools tools;

    private String deviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ap_hot_three);
        ActivityCollector.getActivityCollector().addCameraAPActivity(this);
        initView();
        getIntentData();
        initLinstern();
    }

    public void initView(){
        tools = new Tools();
        titleLayout = (TitleLayout) findViewById(R.id.title);
        ap_hot_now_wifi = (TextView) findViewById(R.id.ap_hot_now_wifi);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        ap_hot_now_wifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        titleLayout.setTitle(getResources().getString(R.string.ap_connect));

    }

    public void initLinstern(){
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as state, set in onResume from the Wi-Fi check, so comparing
                // it tells whether the camera hotspot is already joined.
                if("下一步".equals(text_confirm.getText().toString().trim())) {
                    CameraAPHotFourActivity.startIntent(CameraAPHotThreeActivity.this,wifi_name,wifi_pd,wifi_type,device_pd,device_name,roomId);
                }else{
                    text_confirm.setText("下一步");
                    // Reconnection is turned off while the user switches to the camera hotspot;
                    // the next step turns it back on when the camera answers with result 100.
                    MyApplication.app.setShouldReconnect(false);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // System action that opens the Wi-Fi network picker.
                    intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    CameraAPHotThreeActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String curistWifiName = tools.getCurWifiName(this);
        // Strips any double quotes so the label shows the bare network name.
        curistWifiName = curistWifiName.replace("\"","");
        ap_hot_now_wifi.setText("当前WIFI：" + curistWifiName);
        if(isCameraWifi()) {
            text_confirm.setText("下一步");
        }else
        {
            text_confirm.setText("设置WIFI");
        }
    }

    public boolean isCameraWifi(){
        String curistWifiName = tools.getCurWifiName(this);
        curistWifiName = curistWifiName.replace("\"","");
        boolean isCamerWifi =  curistWifiName.startsWith("GW_AP");
        if(isCamerWifi) {
            // Drops the first six characters, one more than the five-character prefix.
            deviceId = curistWifiName.substring(6,curistWifiName.length());
        }
        return isCamerWifi;
    }

    /**
     * Reads the extras put by startIntent; this step only forwards them to
     * CameraAPHotFourActivity.
     */
    public void getIntentData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        wifi_name = bundle.getString("wifi_name");
        wifi_pd = bundle.getString("wifi_pd");
        device_name = bundle.getString("device_name");
        device_pd = bundle.getString("device_pd");
        wifi_type = bundle.getInt("wifi_type");
        roomId = bundle.getInt("roomId");
    }

    public static void startIntent(Context context,String wifi_name,String wifi_pd,int wifi_type,String device_pd,String device_name,int roomId){
        Intent intent = new Intent(context,CameraAPHotThreeActivity.class);
        intent.putExtra("wifi_name",wifi_name);
        intent.putExtra("wifi_pd",wifi_pd);
        intent.putExtra("wifi_type",wifi_type);
        intent.putExtra("device_pd",device_pd);
        intent.putExtra("device_name",device_name);
        intent.putExtra("roomId",roomId);
        context.startActivity(intent);
    }
}
