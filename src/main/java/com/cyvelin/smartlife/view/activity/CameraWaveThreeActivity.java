/*
 * Final step of sound-wave setup: plays the Wi-Fi credentials as sound until a camera answers over
 * UDP or a 120-second countdown runs out, then lets the user name the camera, pick a room and add
 * it. The shared flag IsNeedSendWave ties these parts together: while it is true the sender
 * restarts itself after each round and the timer keeps counting, and the first UDP reply or the
 * last tick clears it. After the dialog is confirmed, a random password is written to the camera
 * through P2PHandler. Only the completion event delivered by EventBus then calls the presenter's
 * addCamera, using the fields saved in editPassToHardware.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.CameraWaveThreePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.SettingListener;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ICameraWaveThreeView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TitleLayout;
import com.hdl.udpsenderlib.UDPResult;
import com.jwkj.soundwave.ResultCallback;
import com.jwkj.soundwave.SoundWaveManager;
import com.jwkj.soundwave.SoundWaveSender;
import com.jwkj.soundwave.bean.NearbyDevice;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraWaveThreeActivity extends BaseActivity implements ICameraWaveThreeView{
    private TitleLayout titleLayout;
    private TextView limit_time;
    private ImageView wave_image, wave_image_out;
    private Animation anim, animout;
    /**
     * Seconds left on the countdown; the timer thread decrements it and the handler reads it when
     * it redraws the label.
     */
    private volatile int lim_time = 120;
    private Timer timer = new Timer();
    /**
     * Gate for the add dialog's confirm button: true only after the duplicate check found the
     * typed name unused in the chosen room.
     */
    boolean doAdd = false;
     /**
      * Set true only in onCreate before sending starts; nothing sets it back to true afterwards,
      * so one instance of this screen makes a single attempt.
      */
     public volatile boolean IsNeedSendWave;
    public String wifi_ssid;
    public String wifi_pass;
    private String newPass;
    private String addCamera_cameraId;
    private String addCamera_cameraName;
    private String addCamera_cameraPass;
    private int addCamera_roomId;
    private int roomId;
    /**
     * cameraId, cameraName, roomId, isSample and newPass are filled by editPassToHardware and read
     * later by onEventMainThread, because the password-change result arrives as a separate event
     * that carries none of these values.
     */
    private String cameraId;
    private String cameraName;
    private boolean isSample;
    /**
     * Index of the selected spinner row; -1 means nothing has been selected yet and is passed on
     * as-is to the duplicate check and to getRoomIdByIndex.
     */
    private int roomIndex = -1;
    private boolean isAddCamera = false;
    private SettingListener settingListener;
    private MAlertDialog.Builder build;
    /**
     * Runs on the main thread so the timer task can reach the views: what 1 redraws the remaining
     * seconds, and what 2 ends the attempt and shows the failure dialog.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With lim_time at 87, the label reads the now_connect_wifi text, three
                    // spaces, then 87s.
                    limit_time.setText(getResources().getString(R.string.now_connect_wifi) + "   " + String.valueOf(lim_time) + "s");
                    break;
                case 2:
                    // 倒计时结束仍未收到摄像头的回应，提示联网失败
                    animout.cancel();
                    anim.cancel();
                    wave_image.clearAnimation();
                    wave_image_out.clearAnimation();
                    build = new MAlertDialog.Builder(CameraWaveThreeActivity.this);
                    build.setTitle("连接失败");
                    build.setMessage(R.string.connect_failed_reason1);
                    build.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Both buttons close the dialog and finish this screen; neither one
                            // retries here or switches to a wired setup.
                            finish();
                        }
                    });
                    build.setNegativeButton("使用有线连接", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    // The timeout can fire after the user has left this screen; showing a dialog
                    // on a finishing activity would fail, so it is skipped in that case.
                    if(!isFinishing()){
                        build.create().show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_wave_three);
        // Must be true before sendWave, because onStopSend relies on it to keep repeating the
        // sound.
        IsNeedSendWave = true;
        settingListener = new SettingListener();
        setPresenter(new CameraWaveThreePresenter(this,this));
        wifi_ssid = getIntent().getStringExtra("wifi_ssid");
        wifi_pass = getIntent().getStringExtra("wifi_pass");
        EventBus.getDefault().register(this);
       //初始化UI
        initView();
        // Sending starts at once while the first countdown tick comes one second later, so the
        // label first shows 119s.
        sendWave();
        timer.schedule(task, 1000, 1000);

    }
    public void initView(){
        titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setTitle(getResources().getString(R.string.wave_connect));
        wave_image = (ImageView) findViewById(R.id.iv_sound_wave);
        wave_image_out = (ImageView) findViewById(R.id.iv_sound_wave_out);
        limit_time = (TextView) findViewById(R.id.tv_time);
        anim = AnimationUtils.loadAnimation(this, R.anim.sound_wave_translate);
        animout = AnimationUtils.loadAnimation(this, R.anim.sound_wave_out_translate);
        wave_image.setAnimation(anim);
        wave_image_out.setAnimation(animout);
    }
    @Override
    public CameraWaveThreePresenter getPresenter() {
        return (CameraWaveThreePresenter)super.getPresenter();
    }
    /************************************************************************
     *  通过该函数进行发声波
     */
    public void sendWave() {
        // Each call sends one round; the callbacks decide whether another round follows.
        SoundWaveSender.getInstance().with(this)
                .setWifiSet(wifi_ssid, wifi_pass)//设置参数
                .send(new ResultCallback() {//开始调用发送声波
                    @Override
                    public void onStopSend() {//发送结束后的回调
                        // Loops by calling sendWave again from its own end callback until a camera
                        // answers or the countdown clears the flag.
                        if (IsNeedSendWave) {
                            sendWave();
                        } else {
                            SoundWaveSender.getInstance().stopSend();
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {//发送过程中出现错误的回调
                        // This handler stops sending but does not clear the flag, so the countdown
                        // keeps running toward its failure dialog.
                        SoundWaveSender.getInstance().stopSend();
                        super.onError(throwable);
                    }
                    @Override
                    public void onNext(UDPResult udpResult) {//成功回到UDP包的回调
                        // The payload bytes are parsed into device data, and the IP is then taken
                        // from the UDP packet itself rather than from the payload.
                        NearbyDevice deviceInfo = NearbyDevice.getDeviceInfoByByteArray(udpResult.getResultData());
                        deviceInfo.setIp(udpResult.getIp());
                        // Clearing the flag here also freezes the countdown, because the timer
                        // task does nothing once the flag is false, so the failure dialog cannot
                        // appear after success.
                        clearSendFlag();
                        SoundWaveSender.getInstance().stopSend();
                        showLongToast("摄像头已联网成功");
                        addCameraBynet(deviceInfo.getDeviceId());
                    }
                });
    }
    /**
     * 声波配网成功后弹出添加摄像头的对话框
     * @param devID 从sendWave()的UDPResult中获取的摄像头id
     */
    public void addCameraBynet(int devID) {
            // Starts false, so confirm does nothing until a name change or a room selection has
            // run the duplicate check and it passed.
            doAdd = false;
            final MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.layout_add_camera, null);
            ArrayList<String> room = FamilyManager.getFamilyManager().getRoomNames();
            // When there are no rooms, the spinner still gets one placeholder entry so that it is
            // never empty.
            if (room == null) {
                room = new ArrayList<>();
                room.add("暂无房间");
            }
            SpinnerAdapter adapter = new SpinnerAdapter(this);
            adapter.setInfos(room);
            final Spinner spinner = (Spinner) view.findViewById(R.id.spDeviceRoom);
            spinner.setAdapter(adapter);
            final EditText etCameraName = (EditText) view.findViewById(R.id.etCameraName);
            etCameraName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Rechecked on every keystroke against the current roomIndex.
                    doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(CameraWaveThreeActivity.this, s.toString(), roomIndex, etCameraName);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Reset because the field outlives each dialog; a value left over from an earlier
            // dialog would point the duplicate check at the wrong room.
            roomIndex = -1;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    roomIndex = position;
                    // Changing the room reruns the check with the name already typed, since a name
                    // that is unique in one room may clash in another.
                    doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(CameraWaveThreeActivity.this, etCameraName.getText().toString(), roomIndex, etCameraName);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            final EditText etCameraId = (EditText) view.findViewById(R.id.etCameraId);
            // The ID reported by the camera is filled in but stays editable, which is why confirm
            // validates it again.
            etCameraId.setText(""+devID);
            // 使Edittext不能输入特殊符号
            Tools t = new Tools();
            t.setEditTextInhibitInputSpeChat(this,etCameraName);
            builder.setTitle(R.string.add_camera).setContentView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // Returns without any feedback when doAdd is false, which includes the case
                    // where no text change or room selection has happened since the dialog opened.
                    if (!doAdd) {
                        return;
                    }
                    // 点击后，获取摄像头名字和ID
                    addCamera_cameraName = etCameraName.getText().toString().trim();
                    addCamera_cameraId = etCameraId.getText().toString().trim();
                    Tools t = new Tools();
                    // 判断摄像头的名称是否为空
                    if (!"".equals(addCamera_cameraName)) {
                        // 判断摄像头的ID是否为空
                        if (!"".equals(addCamera_cameraId)) {
                            // 判断输入的摄像头的ID是否为数字
                            if (t.isNumeric(addCamera_cameraId)) {
                                try {
                                    Integer.parseInt(addCamera_cameraId);
                                } catch (NumberFormatException e) {
                                    etCameraId.setError(CameraWaveThreeActivity.this.getString(R.string.camera_id_incorrect));
                                    return;
                                }
                                dialog.dismiss();
                                // A random password from Tools is kept in addCamera_cameraPass
                                // and, through editPassToHardware, in newPass, which is later sent
                                // to the server.
                                addCamera_cameraPass = t.getStringRandom();
                                addCamera_roomId = FamilyManager.getFamilyManager().getCurrentFamily()
                                        .getRoomIdByIndex(roomIndex);
                                isAddCamera = true;
                                // 同步摄像头密码到设备之后再添加摄像头到服务器
                                editPassToHardware(addCamera_cameraId, "123", addCamera_cameraPass, addCamera_roomId, addCamera_cameraName, false, true);

                            } else {
                                etCameraId.setError(CameraWaveThreeActivity.this.getString(R.string.camera_id_incorrect));
                            }
                        } else {
                            etCameraId.setError(getString(R.string.camera_id_empty));
                        }
                    } else {
                        etCameraName.setError(getString(R.string.camera_name_empty));
                    }
                }
            }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void editPassToHardware(final String cameraId, String oldPass, final String newPass, int roomId, String cameraName, boolean isSample, final boolean isAdd) {
        // The loading indicator covers the wait until the password-change event calls hideLoading.
        showLoading(6000);

        this.cameraId = cameraId;
        this.roomId = roomId;
        this.cameraName = cameraName;
        this.isSample = isSample;
        this.newPass = newPass;
        // Both passwords go through EntryPassword before sending; the plain new password is also
        // passed, twice, in the last arguments.
        final String old = P2PHandler.getInstance().EntryPassword(oldPass);
        final String newpass = P2PHandler.getInstance().EntryPassword(newPass);

        if (isAdd) {
            // For a newly networked camera the write waits 6000 ms, posted to a Handler on the
            // main thread, instead of running at once as in the else branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        P2PHandler.getInstance().setDevicePassword(String.valueOf(cameraId), old, newpass, newPass, newPass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },6000);

        } else {

            try {
                P2PHandler.getInstance().setDevicePassword(String.valueOf(cameraId), old, newpass, newPass, newPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Runs on the Timer's background thread once per second, so it only changes counters and posts
     * messages; all view updates happen in mHandler.
     */
    TimerTask task = new TimerTask(){
        public void run(){
            if (IsNeedSendWave) {
                // Starting from 120, ticks 1 to 119 show 119 down to 1; tick 120, at about 120 s,
                // finds 1, clears the flag and sends the failure message.
                if(lim_time>1){
                    lim_time--;
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }else if (clearSendFlag()) {
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };
    private synchronized boolean clearSendFlag() {
        if (!IsNeedSendWave) {
            return false;
        }
        IsNeedSendWave = false;
        return true;
    }
    @Override
    protected void onStop() {
        // Stops the sound when the screen is hidden; the flag is not cleared, so the countdown
        // keeps going in the background.
        SoundWaveSender.getInstance().with(this).stopSend();
        super.onStop();

    }
    @Override
    public void onDestroy() {
        if(build!=null){
            build.create().dismiss();
        }

        // Cancelling the Timer ends its thread, so no more ticks post to mHandler after this
        // screen is gone.
        if (task!=null){
            task.cancel();
        }
        if (timer!=null){
            timer.cancel();
        }
        SoundWaveSender.getInstance().stopSend();
        // Releases what CameraWaveTwoActivity set up with SoundWaveManager.init.
        SoundWaveManager.onDestroy(this);
        // Matches the register call in onCreate; without it the bus would keep a reference to this
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    public static void startIntent(Context context, String wifi_ssid,String wifi_pass) {
        Intent intent = new Intent(context, CameraWaveThreeActivity.class);
        intent.putExtra("wifi_ssid",wifi_ssid);
        intent.putExtra("wifi_pass",wifi_pass);
        context.startActivity(intent);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage.getAction().equals("com.cyvelin.smartlifeSET_CAMERA_PASSWORD_COMPLETE")) {
            // 0 is passed as the default value; any nonzero result is treated as a failed password
            // change, and the camera is not added.
            int reslut = (Integer) eventMessage.get("result", 0);
            LogUtil.d("reslut    " + reslut);
            LogUtil.d("isSample    " + isSample);
            // 修改密码失败时提示错误，成功时添加摄像头到服务器
            if (reslut != 0) {
               hideLoading();
               showToast(R.string.modifypass_error);
            } else {
                hideLoading();
                // isSample is always false on the path through addCameraBynet, so a successful
                // change leads to addCamera with the saved name, ID, new password and room.
                if (!isSample) {

                        getPresenter().addCamera(cameraName, Integer.valueOf(cameraId),newPass,roomId);

                }
            }
        }
    }
    @Override
    public void ishowToast(String msg){ showToast(msg); }

    @Override
    public void ishowLoading(boolean show) {
        if(show){
            showLoading();
        }else{
            hideLoading();
        }
    }
}
