/*
 * Entry screen for adding an infrared remote to a remote-control center (gateway). Tapping a
 * device category either opens brand selection with a type id (tid) or fast matching, or, for a
 * custom remote, starts a learn session over MQTT. A learn-start event arriving on the EventBus
 * then opens a dialog to name the remote and choose a room before AddIRPresenter adds it. The
 * gateway list and current device are shared through the YKManager singleton, and online state
 * comes from the MQTT controller listener. The flags iscanClick, iscanLearn, ismatch and doAdd
 * coordinate the click handler, the 3-second learn timeout and the naming dialog.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.presenter.AddIRPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddIRView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddIRActivity extends BaseActivity implements IAddIRView, View.OnClickListener {


    private IRTitleLayout titleLayout;

    private PercentRelativeLayout layout_air;
    private PercentRelativeLayout layout_tv_box;
    private PercentRelativeLayout layout_tv;
    private PercentRelativeLayout layout_project;
    private PercentRelativeLayout layout_fan;
    private PercentRelativeLayout layout_custom;
    private PercentRelativeLayout layout_match;

    private Spinner remote_sp;
    /**
     * tid persists between clicks and is read again when the naming dialog prefills its name, so
     * the dialog uses the category of the last tap.
     */
    private int tid;
    /**
     * Set to true when a learn-start event arrives; the 3-second timeout checks it to decide
     * whether to show its failure dialog.
     */
    public boolean iscanLearn = false;
    /**
     * True while fast matching is in progress, so learn-start events from that flow do not open
     * the naming dialog.
     */
    private boolean ismatch = false;

    /**
     * Blocks repeated custom-learn requests until a dialog button releases it.
     */
    private boolean iscanClick = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AddIRPresenter(this, this));
        setContentView(R.layout.activity_add_ir);
        initView();
        initData();
        getPresenter().initData();
        // Registration comes last, after the views exist, because events are handled on the main
        // thread and touch titleLayout.
        EventBus.getDefault().register(this);
    }

    @Override
    public AddIRPresenter getPresenter() {
        return (AddIRPresenter) super.getPresenter();
    }

    public void initView(){
        remote_sp = (Spinner) findViewById(R.id.remote_sp);
        titleLayout = (IRTitleLayout) findViewById(R.id.title);

        layout_air = (PercentRelativeLayout) findViewById(R.id.layout_air);
        layout_tv_box = (PercentRelativeLayout) findViewById(R.id.layout_tv_box);
        layout_tv = (PercentRelativeLayout) findViewById(R.id.layout_tv);
        layout_project = (PercentRelativeLayout) findViewById(R.id.layout_project);
        layout_fan = (PercentRelativeLayout) findViewById(R.id.layout_fan);
        layout_custom = (PercentRelativeLayout) findViewById(R.id.layout_custom);
        layout_match = (PercentRelativeLayout) findViewById(R.id.layout_match);

        layout_air.setOnClickListener(this);
        layout_tv_box.setOnClickListener(this);
        layout_tv.setOnClickListener(this);
        layout_project.setOnClickListener(this);
        layout_fan.setOnClickListener(this);
        layout_custom.setOnClickListener(this);
        layout_match.setOnClickListener(this);
    }

    public void initData(){
        // With at least one gateway, the first one becomes the current device by default, so later
        // calls to getCurrentDevice have a value before the user picks one.
        if (YKManager.getykManager().gizWifiDevices.size()>0){
            YKManager.getykManager().setCurrentDevice(YKManager.getykManager().gizWifiDevices.get(0));
            titleLayout.setTitle(getResources().getString(R.string.add_ir_title));
        }else {
            titleLayout.setTitle(getResources().getString(R.string.add_ir_title_no));
        }

    }

    @Override
    public void bindSpinner(ArrayList<String> remoteNames) {
        SpinnerAdapter adapter = new SpinnerAdapter(this);
        adapter.setInfos(remoteNames);
        remote_sp.setAdapter(adapter);
        remote_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as an index into gizWifiDevices, so
                // remoteNames must list gateways in the same order and count.
                if (YKManager.getykManager().gizWifiDevices.size()>0){
                    if (YKManager.getykManager().gizWifiDevices.get(position).getOnline()){
                        titleLayout.setOnline(true);
                    }else{
                        titleLayout.setOnline(false);
                    }
                    YKManager.getykManager().setCurrentDevice(YKManager.getykManager().gizWifiDevices.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void ishowToast(String str) {
        showToast(str);

    }

    @Override
    public void ishowLoading(boolean isshow) {
        if (isshow){
            showLoading();
        }else{
            hideLoading();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage.getAction().equals("com.cyvelin.smartlifeREFRESH_YK_LEARN")) { //刷新ui
            String data = (String) eventMessage.get("learn_code", "");
            // Only the learn-start signal is handled, and only outside fast matching. iscanLearn
            // is set first so the pending timeout does not also show its failure dialog. doAdd is
            // cleared until the name is validated.
            if ("IR_LEARN_START".equals(data)&&!ismatch) {
                iscanLearn = true;
                doAdd = false;
                //学习界面
                final MAlertDialog.Builder builder = new MAlertDialog.Builder(AddIRActivity.this);
                builder.setTitle("为设备命名");

                LinearLayout layout = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.dialog_ir_add, null);

                ArrayList<String> familyNames = FamilyManager.getFamilyManager().getRoomNames();
                // A null room list is replaced by a single "暂无房间" entry so the spinner still has
                // something to show.
                if (familyNames == null) {
                    familyNames = new ArrayList<>();
                    familyNames.add("暂无房间");
                }

                SpinnerAdapter adapter = new SpinnerAdapter(this);
                adapter.setInfos(familyNames);

                Spinner spinner = (Spinner) layout.findViewById(R.id.spDeviceRoom);
                spinner.setAdapter(adapter);

                final EditText etYKName = (EditText) layout.findViewById(R.id.etYKName);
                etYKName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit re-checks for a remote with the same name in the selected
                        // room; doAdd is true only when no duplicate is found.
                        doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(AddIRActivity.this,s.toString(),roomIndex,etYKName);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                String serverType = YKManager.getykManager().getTypeByTid(tid);
                // The prefill runs after the watcher is attached, so the name suggested for the
                // current tid is also checked for duplicates.
                etYKName.setText(serverType);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // roomIndex is a field shared with the confirm handler and persists
                        // between dialogs; here it follows the current spinner choice.
                        roomIndex = position;
                        doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(AddIRActivity.this,etYKName.getText().toString(),roomIndex,etYKName);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                builder.setContentView(layout);
                final Tools tools = new Tools();
                tools.setEditTextInhibitInputSpeChat(this,etYKName);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A duplicate or unchecked name returns before dismissing and before
                        // iscanClick is released, so the user has to change the name or room.
                        if (!doAdd)return;
                        dialog.dismiss();
                        iscanClick = true;
                        // The name is trimmed, so a name made only of spaces counts as empty and
                        // triggers the naming toast.
                        String ykName = etYKName.getText().toString().trim();
                        if (!"".equals(ykName)) {
                            if (NetManager.getNetManager().isNetworkAvailable(AddIRActivity.this)) {
                                tools.hideInput(AddIRActivity.this,etYKName);
                                int roomId = FamilyManager.getFamilyManager()
                                        .getCurrentFamily().getRoomIdByIndex(roomIndex);
                                // A room id of 0 is treated as a failed lookup: the user is asked
                                // to retry and nothing is sent.
                                if (roomId!=0){
                                    // The remote is added under the current gateway's uuid; tid is
                                    // sent as text, and "000000" is passed as a fixed last
                                    // argument.
                                    getPresenter().addIR(YKManager.getykManager().getCurrentDevice().getUuid(),
                                            ykName,tid+"",roomId,"000000");
                                }else{
                                    showToast("请重试");
                                }

                            } else {
                                showToast("网络异常");
                            }
                        } else {
                            showToast("请为遥控中心命名");
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling also releases iscanClick, so a new custom learn can start.
                        dialog.dismiss();
                        iscanClick = true;
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Room index chosen in the naming dialog; it is read again when the room id is resolved on
     * confirm.
     */
    public int roomIndex;
    /**
     * Result of the latest duplicate check; it gates the confirm button.
     */
    private boolean doAdd = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the fast-match screen ends match mode, so later learn events open the
        // naming dialog again.
        ismatch = false;
        if (YKManager.getykManager().gizWifiDevices.size()>0){
            // getCurrentDevice is expected to be set whenever the list is non-empty, either by
            // initData or by a spinner selection.
            if (YKManager.getykManager().getCurrentDevice().getOnline()){
                titleLayout.setOnline(true);
            }else{
                titleLayout.setOnline(false);
            }
            MqttManager.getMqttManager().reConnect();
            // The listener is replaced on every resume. Updates for other gateways are ignored by
            // the id check, and the title shows only the current device's state.
            MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
                @Override
                public void updateDeviceState(YKCenterModel model) {
                    if (model.getId().equals(YKManager.getykManager().getCurrentDevice().getId())){
                        if (model.getOnline()){
                            titleLayout.setOnline(true);
                        }else{
                            titleLayout.setOnline(false);
                        }
                    }
                }
            });
        }else{
            titleLayout.setOnline(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void startIntent(Context context){
        Intent intent = new Intent(context,AddIRActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void refrshOnline(boolean isonline) {
        titleLayout.setOnline(isonline);
    }


    /**
     * Time of the last accepted custom-learn tap, used for the 500 ms debounce.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // There is no default case, so a view id not listed keeps the previous tid.
        switch (v.getId()){
            case R.id.layout_air:
                tid =1;
                break;
            case R.id.layout_tv_box:
                tid =3;
                break;
            case R.id.layout_tv:
                tid =2;
                break;
            case R.id.layout_project:
                tid =8;
                break;
            case R.id.layout_fan:
                tid =5;
                break;
            case R.id.layout_custom:
                tid =0;
                break;
            case R.id.layout_match:
                tid =-2;
                break;
        }
        if (YKManager.getykManager().gizWifiDevices.size()>0){
            // Brand selection handles every concrete category. For example, tapping the fan sets
            // tid 5 and opens IRBrandActivity with 5.
            if (tid!=0&&tid!=-2){
                IRBrandActivity.startIntent(this,tid);
            }
            if (tid==-2){
                ismatch = true;
                IRFastMatchActivity.startIntent(this);
            }
            if (tid==0){
                // Two guards apply: iscanClick blocks taps while a learn attempt or its dialog is
                // pending, and the time check drops fast repeats. For example, taps at 1000 ms and
                // 1300 ms differ by 300, which is under 500, so the second is ignored.
                if (!iscanClick){
                    return;
                }
                if (System.currentTimeMillis()-lastClickTime<500){
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // iscanLearn is cleared so the timeout below reflects only this attempt.
                iscanClick = false;
                iscanLearn = false;
                showToast(R.string.ir_match_test);
                MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getCurrentDevice());
                // After 3000 ms with no learn-start event, a failure dialog appears. Both of its
                // buttons release iscanClick; on success, the naming dialog's buttons release it
                // instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!iscanLearn && !isFinishing()){
                            MAlertDialog.Builder builder = new MAlertDialog.Builder(AddIRActivity.this);
                            builder.setTitle(R.string.remind_msg)
                                    .setMessage(R.string.ir_match_test_sorry)
                                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            iscanClick = true;
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            iscanClick = true;
                                        }
                                    })
                                    .create().show();
                        }
                    }
                },3000);
            }
        }else{
            // With no gateway, no category proceeds; a tip dialog is shown whose buttons only
            // close it.
            MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
            builder.setTitle(R.string.remind_msg)
                    .setMessage(R.string.add_ir_tip)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }

    }
}
