/*
 * Configures a Wi-Fi device by sending the phone's current Wi-Fi name and an entered password to
 * AddWifiPresenter, showing a spinning radar and a percentage while it waits. UI updates go
 * through mHandler, whose message codes are AddWifiPresenter.HandlerKey ordinals, and the same
 * handler is given to the presenter. Pressing confirm starts networking, then posts START_TIMER,
 * which starts a one-second Timer. Each tick posts progress text, or after about a minute a FAILED
 * timeout. SUCCESSFUL or FAILED stops the timer, re-enables the inputs and shows a dialog, and
 * onResume refreshes the shown SSID.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.AddWifiPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddWifiView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TitleLayout;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class AddWifiActivity extends BaseActivity implements IAddWifiView {

    private TitleLayout titleLayout;
    private TextView now_wifi_name;
    private EditText edit_wifipwd;
    private CheckBox switchpwd;
    private TextView text_confirm;
    private TextView tvFinding;
    private ImageView ivRadar;
    private RotateAnimation animation;

    /**
     * Seconds remaining. It is reset to 60 on each timer start and decremented on the Timer
     * thread.
     */
    int secondleft = 60;
    private Timer timer;
    /**
     * Written on the Timer thread and read in handleMessage for TIMER_TEXT, so it is always set
     * before that message is sent.
     */
    private String timerText;//计时器的文本
    private LinearLayout wifill;

    /**
     * Recreated in onResume, so the network name reflects the connection whenever the screen comes
     * back to the front.
     */
    private EspWifiAdminSimple mWifiAdmin;

    private String workSSID;//连接wifi的名字

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addsocket);

        setPresenter(new AddWifiPresenter(this,this));
        initView();
        initData();
        initLinstern();
        // The presenter reports back through this handler, so its messages must use HandlerKey
        // ordinals as well.
        getPresenter().setHandler(mHandler);
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        now_wifi_name = (TextView) findViewById(R.id.now_wifi_name);
        switchpwd = (CheckBox) findViewById(R.id.switchpwd);
        edit_wifipwd = (EditText) findViewById(R.id.edit_wifipwd);
        tvFinding = (TextView) findViewById(R.id.tv_finding);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        wifill = (LinearLayout) findViewById(R.id.wifi_ll);
        ivRadar = (ImageView) findViewById(R.id.iv_radar);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.add_wifidev));

        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConfigAirlink();
            }
        });

        // init animation
        animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
    }

    @Override
    public AddWifiPresenter getPresenter() {
        return (AddWifiPresenter) super.getPresenter();
    }

    public void initLinstern() {
        switchpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    // 144+1 is the Android text input class with the visible-password variation,
                    // showing the password; 128+1 is the hidden-password variation that masks it.
                    edit_wifipwd.setInputType(144+1);
                }else{
                    edit_wifipwd.setInputType(128+1);
                }
            }
        });
    }

    /**
     * 开始空气连接
     */
    private void startConfigAirlink() {
        String password = this.edit_wifipwd.getText().toString();
        // An empty password stops here, before networking or the timer starts.
        if(TextUtils.isEmpty(password)){
            showToast(R.string.yk_wifi_psd);
            return;
        }
        getPresenter().networking(workSSID,password,mWifiAdmin);//开始网络设置

        // The timer is started by a message on the handler rather than directly, so isStartTimer
        // runs from handleMessage.
        mHandler.sendEmptyMessage(AddWifiPresenter.HandlerKey.START_TIMER.ordinal());//开始时间线程
        // Shows 0% right away; otherwise the text would wait a full second for the first tick.
        timerText = getResources().getString(R.string.finding_smart_tv, 0) + "%)";
        mHandler.sendEmptyMessage(AddWifiPresenter.HandlerKey.TIMER_TEXT.ordinal());//显示初始时间数字
        // Inputs stay disabled until stopConfig runs on success or failure.
        text_confirm.setEnabled(false);
        edit_wifipwd.setEnabled(false);
        wifill.setVisibility(View.VISIBLE);
        ivRadar.startAnimation(animation);
    }

    /**
     * 进行计时器
     */
    public void isStartTimer(){
        secondleft = 60;//初始时间
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                secondleft--;
                // Each tick adds about 1.67%. After 30 ticks secondleft is 30 and progress is
                // (int)(30*1.667) = 50; after 60 ticks it is exactly 100.
                int progress = (int) ((60 - secondleft) * 1.66666666666666667);
                if(progress <= 100){
                    timerText = getResources().getString(R.string.finding_smart_tv, progress) + "%)";
                    mHandler.sendEmptyMessage(AddWifiPresenter.HandlerKey.TIMER_TEXT.ordinal());//显示当前进度
                }
                else{
                    Message message = new Message();
                    message.what = AddWifiPresenter.HandlerKey.FAILED.ordinal();
                    message.obj ="添加超时,请重置后，再次尝试";
                    mHandler.sendMessage(message);//结束计时
                }
            }
        },1000,1000);
    }

    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what is used as an index into HandlerKey.values(), so every sender must use a
            // HandlerKey ordinal.
            AddWifiPresenter.HandlerKey key = AddWifiPresenter.HandlerKey.values()[msg.what];
            switch (key) {
                case SUCCESSFUL:
                    stopConfig(true);
                    showAlert(getString(R.string.configuration_successful));
                    break;
                case FAILED:
                    stopConfig(false);
                    showAlert((String) msg.obj);
                    break;
                case START_TIMER:
                    isStartTimer();
                    break;
                case TIMER_TEXT:
                    tvFinding.setText(timerText);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获得wifi信息
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWifiAdmin = new EspWifiAdminSimple(this);//使用esp的wifi连接
        workSSID = mWifiAdmin.getWifiConnectedSsid();
        now_wifi_name.setText(workSSID);
    }

    protected void stopConfig(boolean isSuccess){
        wifill.setVisibility(View.GONE);//让wifi容器隐藏
        text_confirm.setEnabled(true);
        edit_wifipwd.setEnabled(true);
        // The last progress or timeout text stays on screen after the radar container is hidden.
        tvFinding.setText(timerText);
        if(timer != null){
            // cancel stops further ticks, and purge drops cancelled tasks from the timer's queue.
            timer.purge();
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread from posting to the handler after the screen is gone.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context,AddWifiActivity.class));
    }

    /**
     * 在线程中展示加载动画
     */
    @Override
    public void ishowLoading() {
        if(this != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    /**
     * 在线程中隐藏加载动画
     */
    @Override
    public void ihideLoading() {
        if(this != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * 在指定界面中展示字符串
     * @param s
     */
    @Override
    public void ishowToast(String s) {
        if(this != null) {
            showToast(s);
        }
    }

    /**
     * 在指定界面中展示字符串-资源id
     * @param id
     */
    @Override
    public void ishowToast(int id) {
        if(this != null) {
            showToast(id);
        }
    }

    /**
     * 指定的界面finish
     */
    @Override
    public void ifinish() {
        if(this != null) {
            finish();
        }
    }


    public void showAlert(final String content){
        // Success is recognised by comparing the text with the success string. Only then is a
        // refresh event posted on the default EventBus for its subscribers.
        if(content.equals(getString(R.string.configuration_successful))) {
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_YK"));//通知刷新
        }
        MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind_msg));
        builder.setMessage(content);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                content.equals(getString(R.string.configuration_successful));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

}
