/*
 * Lets the user type the password for the Wi-Fi network the phone is connected to, then starts a
 * remote-centre configuration through AddRemotePresenter. Progress and results travel as messages
 * through one main-thread Handler, whose message codes are ordinals of
 * AddRemotePresenter.HandlerKey. Starting configuration sends START_TIMER; the handler then starts
 * a one-second Timer that raises the displayed percentage and sends FAILED once 60 seconds have
 * passed. SUCCESSFUL or FAILED both run stopConfig, which restores the form and cancels the timer,
 * and then show a dialog.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.AddRemotePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddRemoteView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TitleLayout;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class AddRemoteCenterActivity extends BaseActivity implements IAddRemoteView {

    private TitleLayout titleLayout;

    private TextView now_wifi_name;

    private CheckBox switchpwd;
    private TextView text_confirm;
    private EditText edit_wifipwd;
    private TextView tvFinding;
    private LinearLayout wifill;
    private ImageView ivRadar;
    private RotateAnimation animation;
    /**
     * SSID of the current Wi-Fi connection, re-read in every onResume and passed to the presenter
     * when configuration starts.
     */
    private String workSSID;
    /**
     * Progress label shared between the timer thread, which writes it, and the handler, which
     * shows it on the main thread.
     */
    private String timerText;
    /**
     * Recreated in every onResume, so the presenter always gets a fresh instance.
     */
    private EspWifiAdminSimple mWifiAdmin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addremote);
        setPresenter(new AddRemotePresenter(this, this));
        initView();
        initData();
        initLinstern();
        // mHandler is a field initializer, so it is already set before onCreate runs. The
        // presenter is handed the same handler that drives the timer and the result dialogs.
        getPresenter().setHandler(mHandler);
    }

    @Override
    public AddRemotePresenter getPresenter() {
        return (AddRemotePresenter) super.getPresenter();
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
        titleLayout.setTitle(getString(R.string.add_remote));
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startConfigAirlink();
            }
        });

        // One full turn about the image centre. The angle stops at 359 so that the last frame does
        // not repeat the first.
        animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setRepeatCount(Animation.INFINITE); // 动画的重复次数
        animation.setDuration(2000); //设置动画持续周期
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir); //设置插值器
    }

    public void initLinstern() {
        switchpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    edit_wifipwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    edit_wifipwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    //提示信息
    public void showAlert(final String content) {
        // The outcome is recognised only by comparing the text with the success string resource.
        // On success, the EventBus message goes out before the dialog is shown, so listeners
        // refresh even if the dialog is cancelled.
        if (content.equals(getString(R.string.configuration_successful))) {
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_YK"));
        }
        MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind_msg));
        builder.setMessage(content);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (content.equals(getString(R.string.configuration_successful))) {

                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void startConfigAirlink() {//以下配网
        String wifiPassword = edit_wifipwd.getText().toString();
        // An empty password stops here with a toast; no timer is started and the form stays
        // enabled.
        if (TextUtils.isEmpty(wifiPassword)) {
            showToast(R.string.yk_wifi_psd);
            return;
        }

        getPresenter().networking(workSSID, wifiPassword, mWifiAdmin);
        // The timer is started through the handler rather than directly, so isStartTimer runs
        // later on the main thread.
        mHandler.sendEmptyMessage(AddRemotePresenter.HandlerKey.START_TIMER.ordinal());
        // The label is reset to 0% at once, so a percentage left from an earlier run is not shown.
        timerText = getResources().getString(R.string.finding_smart_tv, Integer.valueOf(0)) + "%)";
        mHandler.sendEmptyMessage(AddRemotePresenter.HandlerKey.TIMER_TEXT.ordinal());

        // Both inputs stay disabled until stopConfig re-enables them, so a second run cannot start
        // while one is active.
        text_confirm.setEnabled(false);
        edit_wifipwd.setEnabled(false);

        wifill.setVisibility(View.VISIBLE);
        ivRadar.startAnimation(animation);
    }


    /**
     * Seconds remaining. It counts down by one per tick, and can go below zero until the timer is
     * cancelled.
     */
    int secondleft = 60;
    private Timer t;

    /**
     * Runs on the main thread in response to START_TIMER. Each call resets the countdown and
     * replaces t with a new Timer. The first tick comes after one second, then one tick every
     * second.
     */
    public void isStartTimer() {
        secondleft = 60;
        t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                secondleft--;

                // Elapsed share of 60 seconds. After 1 tick, secondleft is 59, so percent =
                // (int)(1 × 1.666…) = 1. After 30 ticks it is 50, and after 60 ticks it is 100.
                int percent = (int) ((60 - secondleft) * (100.0 / 60.0));
                if (percent <= 100) {
                    timerText = getResources().getString(R.string.finding_smart_tv, Integer.valueOf(percent)) + "%)";
                    mHandler.sendEmptyMessage(AddRemotePresenter.HandlerKey.TIMER_TEXT.ordinal());
                } else {
                    Message message = new Message();
                    message.what = AddRemotePresenter.HandlerKey.FAILED.ordinal();
                    message.obj = "添加超时,请重置后，再次尝试";
                    mHandler.sendMessage(message);
                }
            }
        }, 1000, 1000);//1s执行一次
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an index into HandlerKey.values(), so every sender must put an
            // ordinal of that enum in it.
            AddRemotePresenter.HandlerKey key = AddRemotePresenter.HandlerKey.values()[msg.what];

            switch (key) {
                case TIMER_TEXT:
                    tvFinding.setText(timerText);
                    break;
                case START_TIMER:
                    isStartTimer();
                    break;
                case SUCCESSFUL:
                    // The form is restored and the timer stopped before the dialog is shown.
                    stopConfig(true);
                    showAlert(getString(R.string.configuration_successful));
                    break;
                case FAILED:
                    stopConfig(false);
                    // FAILED messages must carry the dialog text as a String in obj.
                    String obj = (String) msg.obj;
                    showAlert(obj);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mWifiAdmin = new EspWifiAdminSimple(this);
        // Reading the SSID here means a network change made while the activity was paused is
        // picked up before the next configuration.
        workSSID = mWifiAdmin.getWifiConnectedSsid();
        now_wifi_name.setText(workSSID);
    }

    /**
     * Shows timerText once more, so the last progress value stays visible. isRight does not change
     * what this method does.
     */
    protected void stopConfig(boolean isRight) {//结束配网
        wifill.setVisibility(View.GONE);
        text_confirm.setEnabled(true);
        edit_wifipwd.setEnabled(true);
        tvFinding.setText(timerText);
        // t stays null until the first START_TIMER, so stopping before any run does nothing to the
        // timer.
        if (t != null) {
            t.purge();
            t.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer thread from posting to the handler after the activity is
        // gone.
        if (t != null) {
            t.purge();
            t.cancel();
        }
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, AddRemoteCenterActivity.class));
    }

    /**
     * Wraps showLoading in runOnUiThread, so this can be called from a background thread.
     */
    @Override
    public void ishowLoading() {
        if (AddRemoteCenterActivity.this != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    @Override
    public void ihideLoading() {
        if (AddRemoteCenterActivity.this != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void ishowToast(String txt) {
        // Unlike the loading methods, calls showToast directly on the calling thread.
        if (AddRemoteCenterActivity.this != null) {
            showToast(txt);
        }
    }

    @Override
    public void ishowToast(int txt) {
        if (AddRemoteCenterActivity.this != null) {
            showToast(txt);
        }
    }


    @Override
    public void ifinish() {
        if (AddRemoteCenterActivity.this != null) {
            finish();
        }
    }
}
