/*
 * Control screen for a single curtain device. It opens, stops or closes the curtain, and can also
 * set its position with a seek bar. startIntent passes the MAC, type, room name, device name and
 * light index, and initData uses the MAC and index to look up the DeviceModel in the current
 * family. Tapping open, stop or close sends a one-step MqttOperation with value 1, 2 or 0 through
 * MqttManager, and releasing the seek bar sends operateCurtain with the new progress. old_view
 * remembers the last control used, so tapping the same button twice in a row sends nothing. The
 * left and right images are animated to show which way the curtain moves.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.MqttOperation;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

public class CurtainActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout title_cutain;
    private TextView text_curtainname;
    private ImageView imageView_left;
    private ImageView imageview_stop;
    private ImageView imageview_right;
    private PercentRelativeLayout layout_open;
    private PercentRelativeLayout layout_stop;
    private PercentRelativeLayout layout_close;
    private SeekBar curtain_position;

    private String roomName;
    private String device_name;
    private String mac;
    private String type;
    private int lightIndex;
    private Animation left_anim;
    private Animation right_anim;
    /**
     * Starts as a fresh View with no id, so the first button tap always differs from it and is
     * always sent.
     */
    private View old_view;
    private DeviceModel deviceModel;
    /**
     * Holds the two images whose animations are cleared before each new command; the stop image is
     * never animated.
     */
    private ArrayList<View> viewlist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain);
        // Must run before initView, which uses device_name, roomName and type.
        getIntentData();
        initView();
        initData();
    }

    public void initView(){
        title_cutain = (TitleLayout) findViewById(R.id.title_cutain);
        text_curtainname = (TextView) findViewById(R.id.text_curtainname);
        title_cutain.setTransparent();
        title_cutain.setTitle(device_name);
        text_curtainname.setText(roomName);
        imageView_left = (ImageView) findViewById(R.id.image_left);
        imageview_stop = (ImageView) findViewById(R.id.image_stop);
        imageview_right = (ImageView) findViewById(R.id.image_right);
        layout_open = (PercentRelativeLayout) findViewById(R.id.layout_open);
        layout_stop = (PercentRelativeLayout) findViewById(R.id.layout_stop);
        layout_close = (PercentRelativeLayout) findViewById(R.id.layout_close);
        curtain_position = (SeekBar) findViewById(R.id.curtain_position);
        // Curtains of type "curtain_no_pos" hide the position bar, so only the three buttons
        // remain. The type extra must be non-null for this check.
        if (type.equals("curtain_no_pos")) {
            curtain_position.setVisibility(View.GONE);
        }
        layout_open.setOnClickListener(this);
        layout_stop.setOnClickListener(this);
        layout_close.setOnClickListener(this);
        old_view = new View(this);
        viewlist=new ArrayList<>();
        viewlist.add(imageView_left);
        viewlist.add(imageview_right);
    }

    public void initData() {
        // The device is found by MAC and light index; lightIndex falls back to 0 when the extra is
        // missing.
        deviceModel = FamilyManager.getFamilyManager().getCurrentFamily().getDevice(mac,lightIndex);
        curtain_position.setProgress(deviceModel.getCurtainPosition());
        curtain_position.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recording the seek bar as the last control means the next button tap, even a
                // repeat of the previous one, is sent again.
                old_view = seekBar;
                clearAnimation(viewlist);
                // Case 2 hides both curtain images and the stop icon, because a position move
                // shows no direction.
                changeAnimation(2);
                // Sends the progress the bar holds when the touch is released, not the values
                // reported while dragging.
                MqttManager.getMqttManager().operateCurtain(deviceModel.getGateway().getUuid(),deviceModel.getMac(),deviceModel.getType(),curtain_position.getProgress());
            }
        });
    }

    public static void startIntent(Context context,String mac,String type,String roomName,String deviceName,int lightIndex){
        Intent intent=new Intent(context, CurtainActivity.class);
        intent.putExtra("mac",mac);
        intent.putExtra("type",type);
        intent.putExtra("roomName",roomName);
        intent.putExtra("device_name",deviceName);
        intent.putExtra("lightIndex",lightIndex);
        context.startActivity(intent);
    }

    public void getIntentData(){
        mac=getIntent().getStringExtra("mac");
        type=getIntent().getStringExtra("type");
        roomName=getIntent().getStringExtra("roomName");
        device_name=getIntent().getStringExtra("device_name");
        // 0 is the default when no index was passed.
        lightIndex=getIntent().getIntExtra("lightIndex",0);
    }
    @Override
    public void onClick(View view) {
        // View ids are compared, so a second tap on the same layout is ignored until some other
        // control is used.
        if (old_view.getId()!=view.getId()) {
            MqttOperation mqttOperation = null;
            clearAnimation(viewlist);
            switch (view.getId()) {
                case R.id.layout_open:
                    changeAnimation(1);
                    mqttOperation=MqttManager.getMqttManager().getMqttOperation(deviceModel);
                    // Value 1 is the open command; stop uses 2 and close uses 0, matching the
                    // changeAnimation cases chosen for open and close.
                    mqttOperation.setValue(1);
                    break;
                case R.id.layout_stop:
                    // Stop shows only the stop icon and hides both moving images.
                    imageview_right.setVisibility(View.GONE);
                    imageView_left.setVisibility(View.GONE);
                    imageview_stop.setVisibility(View.VISIBLE);
                    mqttOperation=MqttManager.getMqttManager().getMqttOperation(deviceModel);
                    mqttOperation.setValue(2);
                    break;
                case R.id.layout_close:
                    changeAnimation(0);
                    mqttOperation=MqttManager.getMqttManager().getMqttOperation(deviceModel);
                    mqttOperation.setValue(0);
                    break;
            }
            // The single operation built in the switch is wrapped in an array for
            // MqttManager.operate.
            MqttManager.getMqttManager().operate(deviceModel,new MqttOperation[]{mqttOperation});
        }
        // Updated even when the command was skipped, so the stored view is always the last one
        // tapped.
        old_view = view;
    }

    /**
     * 0 is close, 1 is open and 2 is a seek-bar move. Each case sets which images are visible, and
     * the moving cases start the matching slide animations.
     */
    private void changeAnimation(int i) {
        switch (i) {
            case 0:
                imageview_right.setVisibility(View.VISIBLE);
                imageView_left.setVisibility(View.VISIBLE);
                // For closing, the two views swap images and animations. The left view shows
                // curtain_right and slides right, and the right view shows curtain_left and slides
                // left.
                imageView_left.setImageResource(R.mipmap.curtain_right);
                imageview_right.setImageResource(R.mipmap.curtain_left);
                imageview_stop.setVisibility(View.GONE);
                leftAnimation(imageview_right);
                rightAnimation(imageView_left);
                break;
            case 1:
                imageview_right.setVisibility(View.VISIBLE);
                imageView_left.setVisibility(View.VISIBLE);
                imageView_left.setImageResource(R.mipmap.curtain_left);
                imageview_right.setImageResource(R.mipmap.curtain_right);
                imageview_stop.setVisibility(View.GONE);
                leftAnimation(imageView_left);
                rightAnimation(imageview_right);
                break;
            case 2:
                imageview_right.setVisibility(View.GONE);
                imageView_left.setVisibility(View.GONE);
                imageview_stop.setVisibility(View.GONE);
                break;
        }
    }
 
    public void leftAnimation(View imageView_left) {
        // The animation is loaded again on every call and kept in the field, so the field always
        // holds the latest one.
        left_anim = AnimationUtils.loadAnimation(this, R.anim.anim_curtainleft);
        imageView_left.startAnimation(left_anim);
    }

    public void rightAnimation(View imageview_right) {
        right_anim = AnimationUtils.loadAnimation(this, R.anim.anim_curtainright);
        imageview_right.startAnimation(right_anim);
    }
    /**
     * Stops any slide still running on the curtain images before a new command changes them.
     */
    public void clearAnimation( ArrayList<View> viewlist){
        for (View imageView: viewlist) {
            imageView.clearAnimation();
        }
    }
}
