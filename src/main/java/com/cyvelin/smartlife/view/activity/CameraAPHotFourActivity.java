/*
 * Runs the final step of adding a camera over its own hotspot. It reads the home Wi-Fi and device
 * details passed by startIntent. Each time it resumes while the phone is on a network whose name
 * starts with GW_AP, it takes the device id from that name and sends the Wi-Fi settings to the
 * camera over UDP port 8899. Replies arrive on myhandler, which stops sending and listening on an
 * empty device id, result 100 or result 255. Meanwhile a progress bar counts up once a second
 * through UpdateProgressHandler, and the confirm button asks CameraAPHotFourPresenter to add the
 * camera to the given room.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.CameraAPHotFourPresenter;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.view.iview.ICameraAPHotFourView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TitleLayout;
import com.p2p.core.utils.MyUtils;
import com.p2p.core.utils.UDPApHander;

/**
 * 摄像机添加热点连接 确认添加
 */

public class CameraAPHotFourActivity extends BaseActivity implements ICameraAPHotFourView {

    private String wifi_name,wifi_pd,device_name,device_pd;
    private int wifi_type,roomId;
    private TitleLayout titleLayout;
    private BGAProgressBar ap_hot_progress;
    private TextView  text_confirm,ap_hot_add;
    private Tools tools;

    /**
     * Message code posted by the progress loop; UpdateProgressHandler acts only on 1.
     */
    private int WHAT_UPDATE = 1;
    private int WHAT_STOP = 1;

    /**
     * Set by isCameraWifi from the current Wi-Fi name; it stays null until the phone has been seen
     * on a GW_AP network.
     */
    private String deviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ap_hot_four);
        ActivityCollector.getActivityCollector().addCameraAPActivity(this);
        // Extras are read before the presenter and views use them; getIntentData expects the
        // extras bundle that startIntent always fills.
        getIntentData();
        setPresenter(new CameraAPHotFourPresenter(this,this));
        initView();
        // Starts the once-a-second progress loop from the bar's current value.
        updateProgress();
        initLinstern();
    }

    @Override
    public CameraAPHotFourPresenter getPresenter() {
        return (CameraAPHotFourPresenter)super.getPresenter();
    }

    public void initView(){
        tools = new Tools();
        titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setTitle(getResources().getString(R.string.ap_connect));
        ap_hot_progress = (BGAProgressBar) findViewById(R.id.ap_hot_progress);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        ap_hot_add = (TextView) findViewById(R.id.ap_hot_add);
        ap_hot_add.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
    }

    public void initLinstern(){
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs deviceId to have been filled by isCameraWifi with decimal digits; a null
                // or non-numeric id shows the hotspot error toast and adds nothing.
                int id;
                try {
                    id = Integer.parseInt(deviceId);
                } catch (NumberFormatException e) {
                    Toast.makeText(CameraAPHotFourActivity.this, R.string.connect_camera_hot_wifi_err, Toast.LENGTH_SHORT).show();
                    return;
                }
                getPresenter().addCamera(device_name,id,device_pd,roomId);
            }
        });
        ap_hot_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MAlertDialog.Builder(CameraAPHotFourActivity.this)
                        .setTitle(R.string.connect_camera_hot_wifi_err)
                        .setMessage(R.string.connect_camera_hot_wifi_err_msg)
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so returning from the system Wi-Fi settings onto the
        // camera hotspot triggers the send.
        if(isCameraWifi())
            sendWifiData();
    }

    @Override
    protected void onDestroy() {
        UDPApHander.getInstance(this).stopSend();
        UDPApHander.getInstance(this).StopListen();
        myhandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void sendWifiData(){
        // Packs the device id, home Wi-Fi name, password and type, and the device password into
        // one command.
        byte[] cmd = MyUtils.getApSendWifi(deviceId, wifi_name, wifi_pd, wifi_type, device_pd);
        try {
            // The listener is started and the handler attached before sending, so the camera's
            // reply has somewhere to go.
            UDPApHander.getInstance(this).startListner(8899);
            UDPApHander.getInstance(this).setHandler(myhandler);
            UDPApHander.getInstance(this).send(cmd, 8899, MyUtils.getAPDeviceIp(this), deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // A missing result key reads as 0, which the check below ignores.
            int what = b.getInt("result");
            String id = b.getString("deviceId");
            // Without a device id in the reply, an error toast is shown and the exchange stops.
            if (isNullOrEmpty(id)) {
                Toast.makeText(CameraAPHotFourActivity.this, "连接出错", Toast.LENGTH_SHORT).show();
                UDPApHander.getInstance(CameraAPHotFourActivity.this).stopSend();
                UDPApHander.getInstance(CameraAPHotFourActivity.this).StopListen();
                return;
            }
            if (what!=0) {
                // Result 100 marks the app to reconnect and ends the exchange; 255 shows a
                // not-supported toast and ends it; any other value leaves sending and listening
                // running.
                switch (what) {
                    case 100:
                        MyApplication.app.setShouldReconnect(true);
                        UDPApHander.getInstance(CameraAPHotFourActivity.this).stopSend();
                        UDPApHander.getInstance(CameraAPHotFourActivity.this).StopListen();
                        break;
                    case 255:
                        Toast.makeText(CameraAPHotFourActivity.this, "设备不支持", Toast.LENGTH_SHORT).show();
                        UDPApHander.getInstance(CameraAPHotFourActivity.this).stopSend();
                        UDPApHander.getInstance(CameraAPHotFourActivity.this).StopListen();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private boolean isNullOrEmpty(@Nullable String paramString) {
        // An id made only of whitespace counts as empty.
        return (paramString == null) || (paramString.trim().equals(""));
    }

    public boolean isCameraWifi(){
        String curistWifiName = tools.getCurWifiName(this);
        // Strips any double quotes around the name before the prefix test.
        curistWifiName = curistWifiName.replace("\"","");
        boolean isCamerWifi =  curistWifiName.startsWith("GW_AP");
        if(isCamerWifi) {
            // Drops the first six characters, one more than the five-character prefix; for
            // example, GW_AP_123 gives 123.
            deviceId = curistWifiName.substring(6,curistWifiName.length());
        }
        return isCamerWifi;
    }


    private UpdateProgressHandler mHandler = new UpdateProgressHandler();

    class UpdateProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    updateProgress();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Adds one to the bar each call and posts the next tick a second later while the new value is
     * below or equal to the maximum; the call after the one that reaches the maximum posts nothing
     * and ends the loop.
     */
    private void updateProgress() {
        int values = ap_hot_progress.getProgress();

        values = values+1;

        if (values < ap_hot_progress.getMax()) {
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
        } else if (values == ap_hot_progress.getMax()) {
            mHandler.sendEmptyMessageDelayed(WHAT_STOP, 1000);
        }
        ap_hot_progress.setProgress(values);
    }


    /**
     * Lets the presenter show or hide the loading view without knowing about BaseActivity.
     */
    @Override
    public void ishowLoading(boolean isLoading) {
        if(isLoading)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void ishowToast(String value) {
        showToast(value);
    }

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


    /**
     * The extra keys here must match those read in getIntentData.
     */
    public static void startIntent(Context context,String wifi_name,String wifi_pd,int wifi_type,String device_pd,String device_name,int roomId){
        Intent intent = new Intent(context,CameraAPHotFourActivity.class);
        intent.putExtra("wifi_name",wifi_name);
        intent.putExtra("wifi_pd",wifi_pd);
        intent.putExtra("wifi_type",wifi_type);
        intent.putExtra("device_pd",device_pd);
        intent.putExtra("device_name",device_name);
        intent.putExtra("roomId",roomId);
        context.startActivity(intent);
    }
}
