/*
 * Drives an infrared-remote air conditioner. The buttons and the temperature dial update a set of
 * c_ state fields: power, mode code, temperature offset, wind speed, wind direction and the last
 * key pressed. getAirIndex then folds these fields into one code number, whose layout depends on
 * the remote's key-sequence type, and passes it to the presenter to send. switchMode handles mode
 * cycling and the dial display together. The launch extras supply the name, room, model id, key
 * sequence and device id, and onResume asks the presenter for the online state, which comes back
 * through ishowOnline.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.AirConditionPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAirConditionView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.TempControlView;

public class AirConditionActivity extends BaseActivity implements IAirConditionView,View.OnClickListener {
    private TempControlView meter;
    /**
     * MODE_* values only track the screen state. The code actually sent uses c_mode, where auto is
     * 0, cold 1, dry 2, wind 3 and hot 4.
     */
    private final int MODE_AUTO=1;
    private final int MODE_COLD=2;
    private final int MODE_DRY=3;
    private final int MODE_HOT=4;
    private final int MODE_WIND=5;
    private final int MODE_CLOSE=6;
    private int current_mode=MODE_CLOSE;
    /**
     * Displayed temperature in degrees. It only changes in cold or hot mode, and switchMode puts
     * it back on the dial when either mode is entered again.
     */
    private int number=24;

    /**
     * c_onoff is 0 for on and 1 for off. c_temp is the offset from 16 degrees, within 0..14, so
     * the initial 8 means 24. c_key names the last key: 0 power, 1 mode, 2 temperature, 3 wind
     * speed, 4 wind direction.
     */
    private int c_onoff=0;
    private int c_mode=1;
    private int c_temp=8;
    private int c_wind=0;
    private int c_winddir=0;
    private int c_key=0;
    /**
     * Direction of the last temperature step, 0 for up and 1 for down. Only the type-14 encoding
     * reads it.
     */
    private int temp_f=0;
    private String modelid;
    private String name;
    private String room;
    private String key_squency;
    private TextView air_room_name;
    private IRTitleLayout layout;
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air);
        setPresenter(new AirConditionPresenter(this,this));
        name = getIntent().getStringExtra("name");
        room=getIntent().getStringExtra("room");
        modelid=getIntent().getStringExtra("modelid");
        // key_squency must hold a decimal number, because getAirIndex parses it with
        // Integer.parseInt on every command.
        key_squency=getIntent().getStringExtra("key_squency");
        id=getIntent().getStringExtra("id");
        initView();
    }

    @Override
    public AirConditionPresenter getPresenter() {
        return (AirConditionPresenter) super.getPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().refreshYKOnline(id);//检测是否在线
    }

    public void initView() {
        meter = (TempControlView)findViewById(R.id.meter);
        air_room_name=(TextView)findViewById(R.id.air_room_name);
        layout=(IRTitleLayout)findViewById(R.id.title);
        air_room_name.setText(room);
        layout.setTitle(name);
        layout.setTransparent();
        meter.setAngleRate(3);
        // The dial spans 16 to 30 degrees and starts at 16, which matches the display shown after
        // power-off.
        meter.setTemp(16, 30, 16);

        meter.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void change(int temp) {
                // Fires repeatedly while dragging, so it only tracks the displayed value. Outside
                // cold and hot modes the drag is ignored.
                if (current_mode==MODE_COLD||current_mode==MODE_HOT)
                    number=temp;
            }
        });
        meter.setOnTempChangeCompleteListener(new TempControlView.OnTempChangeCompleteListener() {
            @Override
            public void changeComplete(int temp) {
                if (current_mode==MODE_COLD||current_mode==MODE_HOT) {
                    // Converts degrees to the offset, for example 26 gives 10. temp_f follows the
                    // direction the dial moved, so a type-14 remote receives the matching key.
                    temp_f=(temp-16<c_temp)?1:0;
                    c_temp=temp-16;
                    c_key=2;
                    // Sends at once, because completing a drag does not pass through onClick.
                    getAirIndex();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.air_reduce:
                // Moves the dial, number and c_temp together. c_temp is held within 0..14 so the
                // encoded temperature stays inside its slot.
                if (current_mode==MODE_COLD||current_mode==MODE_HOT) {
                    meter.duceTemp();
                    number=Math.max(16,number-1);
                    c_temp--;
                    if (c_temp<0)
                        c_temp=0;
                    c_key=2;
                    temp_f=1;
                }else
                    showToast("温度只能在制冷和制热的状态下调节");
                break;
            case R.id.air_add:
                if (current_mode==MODE_COLD||current_mode==MODE_HOT) {
                    meter.addTemp();
                    number++;
                    c_temp++;
                    if (c_temp>14)
                        c_temp=14;
                    c_key=2;
                    temp_f=0;
                }else
                    showToast("温度只能在制冷和制热的状态下调节");
                break;
            case R.id.air_partten:
                // Each press cycles auto, cold, dry, wind, hot and back to auto. From the off
                // state it goes to auto.
                switch (current_mode) {
                    case MODE_AUTO:
                        switchMode(MODE_COLD);
                        break;
                    case MODE_COLD:
                        switchMode(MODE_DRY);

                        break;
                    case MODE_DRY:
                        switchMode(MODE_WIND);

                        break;
                    case MODE_WIND:
                        switchMode(MODE_HOT);

                        break;
                    case MODE_HOT:
                        switchMode(MODE_AUTO);
                        break;
                    case MODE_CLOSE:
                        switchMode(MODE_AUTO);
                        break;
                }
                break;
            case R.id.wind_updown:
                // Both swing buttons share one counter over 0..4, so a press of either one
                // advances the same direction code.
                c_winddir++;
                c_winddir%=5;
                c_key=4;
                break;
            case R.id.wind_leftright:
                c_winddir++;
                c_winddir%=5;
                c_key=4;
                break;
            case R.id.wind_speed:
                // Wind speed cycles over 0..3.
                c_wind++;
                c_wind%=4;
                c_key=3;
                break;
            case R.id.air_open:
                // Power-on always shows cold mode at 24 degrees on the dial and sends the power
                // key with c_onoff 0.
                current_mode=MODE_COLD;
                meter.setStatu(getResources().getString(R.string.air_cold));
                meter.setTemp(24);
                number=24;
                c_mode=1;
                c_temp=8;
                c_onoff=0;
                c_key=0;
                break;
            case R.id.air_close:
                current_mode=MODE_CLOSE;
                meter.setTemp(16);
                meter.setStatu("------");
                c_onoff=1;
                c_key=0;
                break;
        }
        // Runs after every click, including temperature presses refused with a toast, and sends
        // the current state.
        getAirIndex();
    }

    private void switchMode(int mode) {
        // A mode that is already active leaves everything unchanged, including c_key. Cold and hot
        // restore number on the dial, while the other modes show 18.
        if (current_mode!=mode) {
            switch (mode) {
                case MODE_AUTO:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_auto));
                    current_mode = MODE_AUTO;
                    c_mode=0;
                    break;
                case MODE_COLD:
                    meter.setTemp(number);
                    meter.setStatu(getResources().getString(R.string.air_cold));
                    current_mode = MODE_COLD;
                    c_mode=1;
                    break;
                case MODE_DRY:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_dry));
                    current_mode = MODE_DRY;
                    c_mode=2;
                    break;
                case MODE_HOT:
                    meter.setTemp(number);
                    meter.setStatu(getResources().getString(R.string.air_hot));
                    current_mode = MODE_HOT;
                    c_mode=4;
                    break;
                case MODE_WIND:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_wind));
                    current_mode = MODE_WIND;
                    c_mode=3;
                    break;
            }
            c_key=1;
        }
    }


    public void getAirIndex() {
        int RType=Integer.parseInt(key_squency);

        int ett=1;
        Log.d("JSHouse","getAirIndex   RType: "+RType+"  c_onoff: "+c_onoff+"  c_mode: "+c_mode+"  c_temp: "+c_temp+"  c_wind: "+c_wind+"  c_winddir: "+c_winddir+"  c_key: "+c_key);

        // Type 14 sends a single key code: power 0 or 1, mode 3 upward, temperature 7 or 8, wind
        // 9..12 and direction 13..17. Type 15000 packs every field, for example on, cold, 24
        // degrees and the temperature key give 1+1500+800+2=2303. Type 3000 leaves out the key, so
        // the same state gives 1+300+160=461. Any other type sends 1.
        switch (RType) {
            case 14:
                switch (c_key) {
                    case 0:
                        ett = c_onoff;
                        break;
                    case 1:
                        ett = c_mode + 3;
                        break;
                    case 2:
                        ett = (temp_f==0)?7:8;
                        break;
                    case 3:
                        ett = c_wind + 9;
                        break;
                    case 4:
                        ett = c_winddir + 13;
                        break;
                }
                break;
            case 15000:
                ett = 1 + c_onoff * 7500 + c_mode * 1500 + c_temp * 100 + c_wind * 25 + c_winddir * 5 + c_key;
                break;
            case 3000:
                ett =1+c_onoff*1500+c_mode*300+c_temp*20+c_wind*5+c_winddir;
                break;
        }

        // The code travels as a decimal string together with the device id and the model id.
        getPresenter().sendAirCMD(this,id,modelid,""+ett);
    }

    /**
     * The extra keys here must match the ones read in onCreate.
     */
    public static void startIntent(Context context, String name, String room, String modelid, String key_squency, String id){
        Intent intent=new Intent(context,AirConditionActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("room", room);
        intent.putExtra("modelid", modelid);
        intent.putExtra("key_squency", key_squency);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void ishowOnline(boolean isOnline) {
        layout.setOnline(isOnline);
        if (isOnline){
            showToast(getResources().getString(R.string.remote_online));
        }else{
            showToast(getResources().getString(R.string.remote_offline));
        }
    }

    @Override
    public void ishowToast(String msg) {
        showToast(msg);
    }

    @Override
    public boolean igetView() {
        return this!=null;
    }
}
