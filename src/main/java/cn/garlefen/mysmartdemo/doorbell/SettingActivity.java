/*
 * Settings screen with one switch for the "door_isalive" preference. init reads the stored value
 * to set the switch and its label. Every later change writes the value back, updates the label and
 * sends a broadcast with the action "cn.garlefen.eagleking_service_statu".
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.util.SharePreUtil;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity {

    private  Switch setting_open_cb;
    private RelativeLayout rl_back_setting;
    private TextView tv_title_setting,door_bell_alive;


    @Override
    public int getLayoutId() {
        return R.layout.doorbell_activity_setting;
    }

    @Override
    protected void init() {


        setting_open_cb = (Switch) findViewById(R.id.setting_open_cb);
        rl_back_setting = (RelativeLayout) findViewById(R.id.rl_back_setting);
        tv_title_setting = (TextView) findViewById(R.id.tv_title_setting);
        door_bell_alive = (TextView)findViewById(R.id.door_bell_alive);


        rl_back_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title_setting.setText("设置");
        final SharePreUtil  mSharePreUtil = SharePreUtil.getInstance(SettingActivity.this);
        // A missing key reads as false, so on first run the switch starts off with the "off"
        // label.
        boolean alive = mSharePreUtil.getBoolean("door_isalive", false);
        if (alive){
            setting_open_cb.setChecked(true);
            door_bell_alive.setText(getResources().getString(R.string.door_bell_alive_on));
        }else{
            setting_open_cb.setChecked(false);
            door_bell_alive.setText(getResources().getString(R.string.door_bell_alive_off));
        }
        // The listener is attached after the initial setChecked, so loading the stored state
        // neither writes it back nor sends a broadcast.
        setting_open_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the switch's new checked state; it is saved first so the preference already
                // holds the new value when the broadcast goes out.
                if (b){
                    mSharePreUtil.setBoolean("door_isalive",true);
                    door_bell_alive.setText(getResources().getString(R.string.door_bell_alive_on));
                }else{
                    mSharePreUtil.setBoolean("door_isalive",false);
                    door_bell_alive.setText(getResources().getString(R.string.door_bell_alive_off));
                }
                // The broadcast carries no extras; the new state exists only in the preference
                // written above.
                Intent intent = new Intent();
                intent.setAction("cn.garlefen.eagleking_service_statu");
                sendBroadcast(intent);
            }
        });
    }


}
