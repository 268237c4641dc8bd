/*
 * Quick-matches an infrared remote to the current remote-control center. Tapping a device-type
 * checkbox records a type id, turns on match mode and, if the center is online, asks it over MQTT
 * to capture a signal. A learn event then arrives through EventBus, and the presenter looks up
 * candidate codes, which come back through bindListView as a selectable list. Tapping a candidate
 * sends its code through the center for testing. The confirm button opens a naming dialog whose
 * name, room and chosen candidate go to the presenter's addFastIR. The fields sYkMatchModel,
 * matchTid, roomIndex, isMatch and doAdd carry state between these steps.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YkMatchModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.presenter.IRFastMatchPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IIRFastMatchView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view that IRFastMatchPresenter reports to, and as the one click listener shared by
 * the five type checkboxes.
 */
public class IRFastMatchActivity extends BaseActivity implements IIRFastMatchView, View.OnClickListener {

    private IRTitleLayout titleLayout;
    private ListView list_dev;
    private TextView text_confirm;
    private TextView text_null;
    private CheckBox tv_checkbox;
    private CheckBox air_checkbox;
    private CheckBox fan_checkbox;
    private CheckBox tv_box_checkbox;
    private CheckBox projector_checkbox;

    /**
     * Candidate chosen in the list; it is null until an item is tapped and is cleared when a new
     * list is bound, and the confirm button refuses to open the dialog while it is null or has no
     * code.
     */
    private YkMatchModel sYkMatchModel;
    /**
     * Set only by bindListView; the item click handler reads it, so the list must be bound before
     * any row can be tapped.
     */
    private ArrayList<YkMatchModel> list;
    private ListAdapter adapter;
    /**
     * Position in the room spinner; it is turned into a room id only when the dialog is confirmed.
     */
    private int roomIndex;
    /**
     * Type id set by onClick for the last tapped box; it stays 0 until one is tapped and is passed
     * both to getID and to addFastIR.
     */
    private int matchTid;
    //空调1  电视2  tv_box3  风扇5  投影8
    private ArrayList<CheckBox> views = new ArrayList<>();
    /**
     * Set true by any checkbox tap and never cleared here, so learn events become lookups only
     * after matching has begun.
     */
    private boolean isMatch = false;

    /**
     * Gate for the dialog's positive button: it is true only when the latest duplicate-name check
     * found no clash for the current name and room.
     */
    private boolean doAdd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irfastmatch);
        // The activity is passed twice, as the presenter's context and as the view it calls back.
        setPresenter(new IRFastMatchPresenter(this, this));

        // Pairs with the unregister in onDestroy, so learn events stop arriving once the screen is
        // destroyed.
        EventBus.getDefault().register(this);
        initView();
        initListern();
    }

    @Override
    public IRFastMatchPresenter getPresenter() {
        return (IRFastMatchPresenter) super.getPresenter();
    }

    public void initView() {
        titleLayout = (IRTitleLayout) findViewById(R.id.title);
        titleLayout.setTitle(getResources().getString(R.string.type_fast_match));
        list_dev = (ListView) findViewById(R.id.list_dev);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        text_null = (TextView) findViewById(R.id.text_null);
        tv_checkbox = (CheckBox) findViewById(R.id.tv_checkbox);
        air_checkbox = (CheckBox) findViewById(R.id.air_checkbox);
        fan_checkbox = (CheckBox) findViewById(R.id.fan_checkbox);
        tv_box_checkbox = (CheckBox) findViewById(R.id.tv_box_checkbox);
        projector_checkbox = (CheckBox) findViewById(R.id.projector_checkbox);
        tv_checkbox.setOnClickListener(this);
        air_checkbox.setOnClickListener(this);
        fan_checkbox.setOnClickListener(this);
        tv_box_checkbox.setOnClickListener(this);
        projector_checkbox.setOnClickListener(this);
        // changeCheck walks this whole list, so every type box must be added here for the boxes to
        // stay mutually exclusive.
        views.add(tv_checkbox);
        views.add(air_checkbox);
        views.add(fan_checkbox);
        views.add(tv_box_checkbox);
        views.add(projector_checkbox);
    }

    public void initListern() {

        list_dev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every flag is cleared first, so only the tapped row shows as checked after
                // notifyDataSetChanged redraws the list.
                for (YkMatchModel mo : list)
                    mo.setSeletct(0);

                sYkMatchModel = list.get(position);
                sYkMatchModel.setSeletct(1);
                adapter.notifyDataSetChanged();

                // A candidate with no code can still be selected but sends nothing;
                // "".equals(null) is false, so a null code also reaches this return through the
                // second test.
                if ("".equals(sYkMatchModel.getCode()) || sYkMatchModel.getCode() == null) {
                    return;
                } else {
                    // Sends the candidate's code through the current center so the user can see
                    // whether the real device responds.
                    MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(), sYkMatchModel.getCode());
                }
            }
        });

        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断是否选择了选择需要添加的品牌
                if (sYkMatchModel == null || sYkMatchModel.getCode() == null || "".equals(sYkMatchModel.getCode())) {
                    showToast(R.string.ir_match_brand);
                    return;
                }

                // Cleared before each dialog so an earlier result cannot allow adding; the setText
                // below fires the watcher and recomputes it for the default name.
                doAdd = false;

                MAlertDialog.Builder builder = new MAlertDialog.Builder(IRFastMatchActivity.this);
                builder.setTitle("为设备命名");

                LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.dialog_ir_add, null);
                final EditText etYKName = (EditText) linearLayout.findViewById(R.id.etYKName);
                etYKName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String name = s.toString();
                        // Re-evaluated on every keystroke; a true result from haveSameYKInRoom
                        // blocks adding until the name or the room changes.
                        doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(IRFastMatchActivity.this, name, roomIndex, etYKName);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                //筛选房间
                ArrayList<String> roomNames = FamilyManager.getFamilyManager().getRoomNames();
                // With no rooms, the spinner shows one placeholder entry, and roomIndex can then
                // only be 0.
                if (roomNames == null) {
                    roomNames = new ArrayList<String>();
                    roomNames.add("暂无房间");
                }
                final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(IRFastMatchActivity.this);
                spinnerAdapter.setInfos(roomNames);
                Spinner spDeviceRoom = (Spinner) linearLayout.findViewById(R.id.spDeviceRoom);
                spDeviceRoom.setAdapter(spinnerAdapter);

                //遥控设备名称 默认设备类型名称
                etYKName.setText(YKManager.getykManager().getTypeByTid(matchTid));

                spDeviceRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Changing the room reruns the duplicate check, since one name can clash
                        // in one room and not in another.
                        roomIndex = position;
                        doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(IRFastMatchActivity.this, etYKName.getText().toString(), roomIndex, etYKName);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                builder.setContentView(linearLayout);
                // The same Tools instance later hides the keyboard when the dialog is confirmed.
                final Tools tools = new Tools();
                tools.setEditTextInhibitInputSpeChat(IRFastMatchActivity.this, etYKName);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Returns before dismissing or sending anything while the name
                                // clashes or no check has yet passed.
                                if (!doAdd)
                                    return;

                                // The dialog is dismissed before the name is validated, so the
                                // empty-name, network and room failures below are reported only
                                // through toasts.
                                dialog.dismiss();

                                String ykName = etYKName.getText().toString().trim();
                                if ("".equals(ykName)) {
                                    showToast("请为遥控中心命名");
                                    return;
                                }

                                if (NetManager.getNetManager().isNetworkAvailable(IRFastMatchActivity.this)) {
                                    tools.hideInput(IRFastMatchActivity.this, etYKName);
                                    // A room id of 0 is treated as failure, and only a retry toast
                                    // is shown.
                                    int roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                    if (roomId != 0) {
                                        // Sends the center's uuid, the trimmed name, the type id
                                        // as text, the room id, and device_id joined directly to
                                        // m_keyfile with no separator.
                                        getPresenter().addFastIR(
                                                YKManager.getykManager().getCurrentDevice().getUuid(),
                                                ykName,
                                                ""+matchTid,
                                                roomId,
                                                sYkMatchModel.getDevice_id()+sYkMatchModel.getM_keyfile()
                                        );
                                    } else {
                                        showToast("请重试");
                                    }
                                } else {
                                    showToast("网络异常");
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        // Runs on the main thread because of ThreadMode.MAIN, so the toast and the presenter call
        // happen on the UI thread; other actions are ignored.
        if (eventMessage.getAction().equals("com.cyvelin.smartlifeREFRESH_YK_LEARN")) {
            // A missing "learn_code" defaults to "", which is not one of the status markers, so
            // with isMatch set it is passed to getID like a real code.
            String code = (String) eventMessage.get("learn_code", "");

            // Start and timeout markers report learning status rather than a captured code, so
            // they never trigger a lookup.
            if ("IR_LEARN_START".equals(code) || "IR_LEARN_TIMEOUT".equals(code)) {
                return;
            } else if (isMatch) {
                showLongToast(R.string.ir_match_data);
                // The learned code and the chosen type id go to the presenter, whose candidates
                // return later through bindListView.
                getPresenter().getID(code, matchTid);
            }
        }
    }

    @Override
    public void ifinish() {
        this.finish();
    }

    /**
     * Adds no extras; the screen reads the center from YKManager, and onResume calls getOnline on
     * it, so a current device must be set before launch.
     */
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, IRFastMatchActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_checkbox:
                changeCheck(tv_checkbox);
                matchTid = 2;
                break;
            case R.id.air_checkbox:
                changeCheck(air_checkbox);
                matchTid = 1;
                break;
            case R.id.fan_checkbox:
                changeCheck(fan_checkbox);
                matchTid = 5;
                break;
            case R.id.tv_box_checkbox:
                changeCheck(tv_box_checkbox);
                matchTid = 3;
                break;
            case R.id.projector_checkbox:
                changeCheck(projector_checkbox);
                matchTid = 8;
                break;
        }
        // Set even when the center is offline, so a learn event arriving later would still be
        // looked up.
        isMatch = true;
        YKCenterModel device = YKManager.getykManager().getCurrentDevice();
        // The match request goes out only while the center reports online; otherwise only a toast
        // is shown.
        if (device.getOnline()) {
            MqttManager.getMqttManager().YKMatch(device);
        } else {
            showToast(R.string.remote_offline);
        }
    }

    /**
     * Sets every box explicitly, which overrides the box's own toggle: a tapped box ends checked
     * even if the tap had just unchecked it.
     */
    private void changeCheck(CheckBox checkBox) {
        for (CheckBox mCheck : views) {
            if (mCheck.equals(checkBox)) {
                mCheck.setChecked(true);
            } else {
                mCheck.setChecked(false);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the center's name when it is online and the offline string otherwise;
        // the listener below applies the same rule to live updates.
        if (YKManager.getykManager().getCurrentDevice().getOnline()) {
            titleLayout.setTitle(YKManager.getykManager().getCurrentDevice().getName());
            titleLayout.setOnline(true);
        } else {
            titleLayout.setTitle(getResources().getString(R.string.remote_offline));
            titleLayout.setOnline(false);
        }

        // The reconnect and the state listener are set up on every resume, not only on the first.
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel ykCenterModel) {
                // Updates for other centers are ignored; only one whose id equals the current
                // center's changes the title.
                if (ykCenterModel.getId().equals(YKManager.getykManager().getCurrentDevice().getId())) {
                    if (ykCenterModel.getOnline()) {
                        titleLayout.setTitle(YKManager.getykManager().getCurrentDevice().getName());
                        titleLayout.setOnline(true);
                    } else {
                        titleLayout.setTitle(getResources().getString(R.string.remote_offline));
                        titleLayout.setOnline(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
    }

    @Override
    public void ishowToast(String message) {
        showToast(message);
    }

    @Override
    public void ishowLoading(boolean isLoading) {
        if (isLoading)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void bindListView(ArrayList<YkMatchModel> ykMatchModels) {

        // The list reference is kept for the row click handler, and a fresh adapter is built on
        // every call.
        list = ykMatchModels;
        sYkMatchModel = null;
        LogUtil.d("bindListView       " + ykMatchModels.size());
        adapter = new ListAdapter(list, R.layout.match_item, this) {
            @Override
            public void convert(ViewHolder holder, Object obj) {

                YkMatchModel ymm = (YkMatchModel) obj;
                TextView match_name = (TextView) holder.getView(R.id.match_name);
                match_name.setText(ymm.getName());
                CheckBox match_checkbox = (CheckBox) holder.getView(R.id.match_checkbox);
                // Any non-zero flag shows as checked; the click handler only ever sets 0 or 1.
                if (ymm.getSeletct() == 0)
                    match_checkbox.setChecked(false);
                else
                    match_checkbox.setChecked(true);

            }
        };

        list_dev.setAdapter(adapter);

        // An empty result shows the text_null view in place of the list.
        if (ykMatchModels.size() > 0)
            text_null.setVisibility(View.GONE);
        else
            text_null.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
