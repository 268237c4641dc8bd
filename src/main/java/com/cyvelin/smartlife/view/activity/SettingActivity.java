/*
 * Settings screen with a vibrate switch stored through SPManager and an entry that clears the
 * local database. The clear runs on a worker thread and reports success to mhandler after a
 * further two-second pause. Meanwhile a one-second TimerTask counts up and reports failure once 30
 * ticks have passed. Whichever message arrives first hides the loading view and cancels the task.
 * The Timer lasts for the whole activity and is cancelled in onDestroy.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private Switch setting_open_cb;
    private LinearLayout setting_clear;
    private TitleLayout layout;
    private MtimerTask tt;
    /**
     * Ticks counted by MtimerTask since the last clear started; set back to 0 on each clear.
     */
    private int time = 0;
    /**
     * Created on the main thread, so messages from the worker and timer threads are handled there.
     * what 0 means the clear finished, and 1 means the 30-tick limit was reached.
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    // Cancelling the task stops further timeout ticks, but the Timer itself stays
                    // usable for the next clear.
                    if(tt != null){
                        tt.cancel();
                    }
                    // Posts the room refresh event only after a successful clear.
                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_ROOM"));
                    showToast("清除成功");
                    break;
                case 1:
                    hideLoading();
                    if(tt != null){
                        tt.cancel();
                    }
                    showToast("清除失败");
                    break;
                default:
                    break;
            }
        }
    };
    Timer timer = new Timer();
    /**
     * Runs on the Timer's thread once a second. From tick 30 onward it posts message 1 on every
     * tick until the handler cancels it, so the first timeout reaches the handler about 30 s after
     * the click.
     */
    class MtimerTask extends TimerTask {
        @Override
        public void run() {
            time++;
            if (time >= 30) {
                Message message = new Message();
                message.what = 1;
                mhandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    public void initView() {
        layout = (TitleLayout) this.findViewById(R.id.title);
        layout.setTitle(getResources().getString(R.string.settings));
        setting_open_cb = (Switch) findViewById(R.id.setting_open_cb);
        setting_clear = (LinearLayout) findViewById(R.id.setting_clear);
        // The switch starts in the stored vibrate state. The listener is attached afterwards, so
        // this initial setChecked does not write the preference back.
        boolean mode = SPManager.getSPManager().getVibrateMode(this);
        if(mode){
            setting_open_cb.setChecked(true);
        }else{
            setting_open_cb.setChecked(false);
        }
        setting_clear.setOnClickListener(this);
        setting_open_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SPManager.getSPManager().changeVibrateMode(SettingActivity.this,isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_clear:
                /**
                 * 清除数据库
                 */
                time = 0;
                showLoading();
               try{
                    if(tt != null){
                        tt.cancel();
                    }
                    tt = new MtimerTask();
                   // First tick after 1 s, then every second, so failure is reported about 30 s
                   // after this click unless the clear finishes first.
                   timer.schedule(tt,1000, 1000);
               }catch (Exception e){
                   e.printStackTrace();
               }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The clear runs off the main thread. Success is posted only after it
                        // returns and a further 2 s sleep, and an interrupt during that sleep
                        // means message 0 is never sent.
                        DaoHelper.getHelper().clearSqlite(SettingActivity.this);
                        try {
                            Thread.sleep(2000);
                            Message message = new Message();
                            message.what = 0;
                            mhandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
    }

    public static void startIntent(Context context){
        Intent intent = new Intent(context,SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // purge drops cancelled tasks, then cancel stops the timer so no further ticks are
        // scheduled after the screen is gone.
        if(timer !=null){
            timer.purge();
            timer.cancel();
        }
    }
}
