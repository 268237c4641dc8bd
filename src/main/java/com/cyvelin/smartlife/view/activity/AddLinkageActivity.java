/*
 * Screen for composing a linkage: trigger devices as conditions, either a device or scenes as the
 * action, an optional time window, and a weekly repeat pattern. The chosen type string from the
 * launching intent drives labels and which chooser opens for the action. Picks come back through
 * onActivityResult, which reads the pending linkage held on the current family in FamilyManager
 * and rebuilds the two lists. The presenter saves, calling back through the view interface for the
 * name, times, time-limit flag and repeat string. The activity and presenter share state only
 * through that FamilyManager object and these getters.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListLinkageExecuteAdapter;
import com.cyvelin.smartlife.model.BaseDeviceModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.AddLinkagePresenter;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddLinkageView;
import com.cyvelin.smartlife.widget.ExpandListView;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class AddLinkageActivity extends BaseActivity implements IAddLinkageView,View.OnClickListener,CheckBox.OnCheckedChangeListener,AdapterView.OnItemClickListener {
    /**
     * Linkage kind from the intent's "type" extra; the code acts on "linkage_dev" and
     * "linkage_scene". The presenter gets it in its constructor.
     */
    public String add_type = "";
    /**
     * Holds whichever list adapter was bound last, condition or execute, since both bind methods
     * overwrite it.
     */
    public ListLinkageExecuteAdapter adapter;

    private ImageView imageView_back;
    private TextView textView_save;
    private PercentRelativeLayout layout_term;
    private TextView textView_null;
    private PercentRelativeLayout layout_execute;
    private TextView textView_null1;
    private ExpandListView list_execute;
    private ExpandListView list_condition;
    private CheckBox checkBox_allday;
    private TextView textView_start;
    private TextView textView_end;
    private TextView textView_setstart;
    private TextView textView_setend;
    private CheckBox checkBox_monday;
    private CheckBox checkBox_tuesday;
    private CheckBox checkBox_wednesday;
    private CheckBox checkBox_thursday;
    private CheckBox checkBox_friday;
    private CheckBox checkBox_saturday;
    private CheckBox checkBox_sunday;
    private EditText editText_linkagename;
    /**
     * Shared by both bind methods and the scene result path, so they always hold the lists most
     * recently bound to either list.
     */
    private ArrayList<String> names;
    private ArrayList<Integer> image_ids;
    /**
     * Last picked start and end times, kept apart from the text views so that unchecking all-day
     * can restore them; "--:--" until a time is picked.
     */
    private String startTime = "--:--";
    private String endTime = "--:--";
    private int time_limit = 1;//0表示全天，1有时间限制
    private TextView textView_execute;
    /**
     * Condition devices in adapter order; the condition list's switch callback indexes this by row
     * position.
     */
    private ArrayList<BaseDeviceModel> term_infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlinkage);

        // Must run before the presenter is built, because the presenter takes add_type at
        // construction.
        getIntentData();

        setPresenter(new AddLinkagePresenter(this,this,add_type));
        initView();
        initData();
    }

    public void initView(){
        imageView_back = (ImageView) findViewById(R.id.image_back);
        textView_save = (TextView) findViewById(R.id.text_save);
        layout_term = (PercentRelativeLayout) findViewById(R.id.layout_term);
        textView_null = (TextView) findViewById(R.id.text_null);
        layout_execute = (PercentRelativeLayout) findViewById(R.id.layout_execute);
        textView_null1 = (TextView) findViewById(R.id.text_null1);
        list_execute = (ExpandListView) findViewById(R.id.list_execute);
        list_condition = (ExpandListView) findViewById(R.id.list_condition);
        checkBox_allday = (CheckBox) findViewById(R.id.checkbox_allday);
        textView_start = (TextView) findViewById(R.id.text_start);
        textView_end = (TextView) findViewById(R.id.text_end);
        textView_setstart = (TextView) findViewById(R.id.text_setstart);
        textView_setend = (TextView) findViewById(R.id.text_setend);
        checkBox_monday = (CheckBox) findViewById(R.id.checkbox_monday);
        checkBox_tuesday = (CheckBox) findViewById(R.id.checkbox_tuesday);
        checkBox_wednesday = (CheckBox) findViewById(R.id.checkbox_wednesday);
        checkBox_thursday = (CheckBox) findViewById(R.id.checkbox_thursday);
        checkBox_friday = (CheckBox) findViewById(R.id.checkbox_friday);
        checkBox_saturday = (CheckBox) findViewById(R.id.checkbox_saturday);
        checkBox_sunday = (CheckBox) findViewById(R.id.checkbox_sunday);
        editText_linkagename = (EditText) findViewById(R.id.edit_linkagename);
        textView_setend = (TextView) findViewById(R.id.text_setend);
        textView_execute = (TextView) findViewById(R.id.text_execute);

        // The linkage name field is passed to this helper before any typing can happen.
        Tools tools = new Tools();
        tools.setEditTextInhibitInputSpeChat(this,editText_linkagename);
    }

    /**
     * Wires listeners, then clears selection flags left on shared family models so the choosers
     * open with nothing checked.
     */
    public void initData(){
        imageView_back.setOnClickListener(this);
        textView_save.setOnClickListener(this);
        layout_term.setOnClickListener(this);
        layout_execute.setOnClickListener(this);
        checkBox_allday.setOnCheckedChangeListener(this);
        checkBox_sunday.setOnCheckedChangeListener(this);
        checkBox_monday.setOnCheckedChangeListener(this);
        checkBox_tuesday.setOnCheckedChangeListener(this);
        checkBox_wednesday.setOnCheckedChangeListener(this);
        checkBox_thursday.setOnCheckedChangeListener(this);
        checkBox_friday.setOnCheckedChangeListener(this);
        checkBox_saturday.setOnCheckedChangeListener(this);
        textView_setend.setOnClickListener(this);
        textView_setstart.setOnClickListener(this);

        setTypeName();

        // Every scene of the current family is unchecked.
        for (SceneModel sceneModel : FamilyManager.getFamilyManager().getCurrentFamily().getScenes()){
            sceneModel.setSceneischeck(false);
        }

        // Only devices whose gateway UUID matches the pending linkage's gateway are unchecked;
        // devices on other gateways keep their flag.
        GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getGatewayModel();
        for (GatewayModel gatewayModel1 : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()){
            for (DeviceModel deviceModel : gatewayModel1.getDevices()){
                if (deviceModel.getGateway().getUuid().equals(gatewayModel.getUuid())){
                    deviceModel.setIschecked(false);
                }
            }
        }

    }

    @Override
    public AddLinkagePresenter getPresenter() {
        return (AddLinkagePresenter)super.getPresenter();
    }

    /**
     * Sets the action-section label from add_type; any other value leaves the layout's text, and a
     * null add_type would throw on the switch.
     */
    public void setTypeName(){
        switch (add_type){
            case "linkage_dev":
                textView_execute.setText(getString(R.string.choose_execute_dev));
                break;
            case "linkage_scene":
                textView_execute.setText(getString(R.string.choose_execute_scene));
                break;
        }
    }

    /**
     * 赋值最终判断重复的字符串
     */
    private String constractDays(String repeat, boolean flag) {
        return flag ? repeat+"1" : repeat+"0";
    }

    @Override
    public void ifinish() {
        finish();
    }

    /**
     * 获取循环设置参数
     */
    @Override
    public String getRepeat(){
        String repeatdays = "";
        repeatdays = constractDays(repeatdays,checkBox_sunday.isChecked());
        repeatdays = constractDays(repeatdays,checkBox_monday.isChecked());
        repeatdays = constractDays(repeatdays,checkBox_tuesday.isChecked());
        repeatdays = constractDays(repeatdays,checkBox_wednesday.isChecked());
        repeatdays = constractDays(repeatdays,checkBox_thursday.isChecked());
        repeatdays = constractDays(repeatdays,checkBox_friday.isChecked());
        repeatdays = constractDays(repeatdays,checkBox_saturday.isChecked());
        return repeatdays;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.text_save:
                getPresenter().saveLinkage();
                break;
            case R.id.layout_term:
                // Conditions always open the device chooser in "term_dev" mode with empty
                // preselection lists; the result arrives with the same "choose_type" in
                // onActivityResult.
                ChooseDevActivity.startIntent(this,"term_dev",new ArrayList<>(),new ArrayList<>(),"");
                break;
            case R.id.layout_execute:
                // The action chooser depends on add_type: devices in "execute_dev" mode, or the
                // scene chooser.
                switch (add_type){
                    case "linkage_dev":
                        ChooseDevActivity.startIntent(this,"execute_dev",new ArrayList<>(),new ArrayList<>(),"");
                        break;
                    case "linkage_scene":
                        ChooseSceneActivity.startIntent(this,"");
                        break;
                }
                break;
            case R.id.text_setstart:
                showDailogStarTime();
                break;
            case R.id.text_setend:
                showDailogEndTime();
                break;
        }
    }

    /**
     * Opens a picker preset to the current hour and minute; seconds and milliseconds from the
     * callback are ignored.
     */
    public void showDailogStarTime(){
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute,int second, int millisecond) {
                // Zero-pads to two digits, so hour 9 and minute 5 give "09:05".
                String starthour = hourOfDay<10?("0"+hourOfDay):(""+hourOfDay);
                String startminute = minute<10?("0"+minute):(""+minute);
                // Saved in startTime as well as shown, so toggling all-day off later restores this
                // value.
                startTime = starthour+":"+startminute;
                textView_start.setText(starthour+":"+startminute);
                // The action label changes from "设置" to "修改" once a time has been set; later picks
                // leave it as is.
                if("设置".equals(textView_setstart.getText().toString())){
                    textView_setstart.setText("修改");
                }
            }
        },calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
        tpd.setTitle("设置联动开始时间");
        tpd.vibrate(false);
        tpd.show(getFragmentManager(),"Timepickerdialog");
    }

    /**
     * Same as the start picker but writes endTime, textView_end and textView_setend.
     */
    public void showDailogEndTime(){
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute,int second, int millisecond) {
                String starthour = hourOfDay<10?("0"+hourOfDay):(""+hourOfDay);
                String startminute = minute<10?("0"+minute):(""+minute);
                endTime = starthour+":"+startminute;
                textView_end.setText(starthour+":"+startminute);
                if("设置".equals(textView_setend.getText().toString())){
                    textView_setend.setText("修改");
                }
            }
        },calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
        tpd.setTitle("设置联动结束时间");
        tpd.vibrate(false);
        tpd.show(getFragmentManager(),"Timepickerdialog");
    }

    @Override
    public void ishowToast(String string) {
        showToast(string);
    }

    /**
     * Handles only RESULT_OK. Code 5 carries a "choose_type" extra that must be present, since
     * switching on a null string throws; code 6 carries no extra and reads the chosen scenes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<Integer> imageIdList = new ArrayList<>();

        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 5:
                    switch (data.getStringExtra("choose_type")){
                        case "execute_dev":
                            // A single action device from the pending linkage; its icon comes from
                            // type, light index and current value.
                            DeviceModel deviceModel = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getDeviceModel();
                            int image_id = GetLocalImageManager.getManager().getDevImageId(deviceModel.getType(),deviceModel.getLightIndex(),deviceModel.getValue());
                            nameList.add(deviceModel.getName());
                            imageIdList.add(image_id);
                            bindListData(nameList,imageIdList,true);
                            break;
                        case "term_dev":
                            // A new copy of the condition list, so term_infos indexes line up with
                            // the rows bound below.
                            term_infos = new ArrayList<>();
                            term_infos.addAll(FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getConditionDev());
                            for (BaseDeviceModel baseDeviceModel : term_infos){
                                // Each condition is reset to 0 before its icon is looked up, so
                                // every row starts and is drawn in the off state until its switch
                                // is flipped.
                                baseDeviceModel.setValue(0);
                                nameList.add(baseDeviceModel.getDeviceModel().getName());
                                int img_id = GetLocalImageManager.getManager().getDevImageId(baseDeviceModel.getDeviceModel().getType(),baseDeviceModel.getDeviceModel().getLightIndex(),baseDeviceModel.getValue());
                                imageIdList.add(img_id);
                            }
                            bindTermDevData(nameList,imageIdList,true);
                            break;
                    }
                    break;
                case 6:
                    // Fresh lists, so the scene rows replace any previous action rows rather than
                    // adding to them.
                    initExecuteArray();
                    for (SceneModel sceneModel : FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getAddSceneModelList()){
                        names.add(sceneModel.getName());
                        // The scene picture value is turned into a string before the image lookup.
                        image_ids.add(GetLocalImageManager.getManager().getSceneImage(""+sceneModel.getPic()));
                    }

                    // canCheck is false here, so the switch callback in bindListData writes
                    // nothing for scene rows.
                    bindListData(names,image_ids,false);
                    break;
            }
        }
    }

    public void initExecuteArray(){
            names = new ArrayList<>();
            image_ids = new ArrayList<>();

    }

    /**
     * 0 means all day, 1 means the start and end fields apply; starts at 1.
     */
    @Override
    public int getTimeLimit() {
        return time_limit;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the all-day box is handled; weekday boxes fall through and are read later by
        // getRepeat.
        switch (buttonView.getId()){
            case R.id.checkbox_allday:
                if (isChecked){
                    time_limit = 0;//全天
                    // The time fields show "全天" while checked, which getStartTime and getEndTime
                    // then return.
                    setStartTimeText("全天");
                    setEndTimeText("全天");
                }else{
                    time_limit = 1;
                    setStartTimeText(startTime);
                    setEndTimeText(endTime);
                }
                break;
        }
    }

    public void getIntentData(){
        // Throws if the intent has no extras; startIntent always adds "type", so launches through
        // it meet this.
        add_type = getIntent().getExtras().getString("type");
    }

    public static void startIntent(Context context, String add_type){
        Intent intent = new Intent(context,AddLinkageActivity.class);
        intent.putExtra("type",add_type);
        context.startActivity(intent);
    }

    @Override
    public void setTextTermDevNullVis(int vis) {
        textView_null.setVisibility(vis);
    }

    @Override
    public void bindTermDevData(ArrayList<String> names, ArrayList<Integer> image_ids,final boolean canCheck) {
        this.names = names;
        this.image_ids = image_ids;

        if (this.names.size() > 0){
            textView_null.setVisibility(View.GONE);
        }else{
            textView_null.setVisibility(View.VISIBLE);
        }

        adapter = new ListLinkageExecuteAdapter(AddLinkageActivity.this,this.names,this.image_ids,canCheck);
        list_condition.setAdapter(adapter);
        adapter.setOnSwitchChange(new ListLinkageExecuteAdapter.onSwitchChange() {
            @Override
            public void onSwitchChange(int position, boolean isChecked) {
                term_infos.get(position).setValue(isChecked?1:0);
            }
        });
    }

    @Override
    public void bindListData(ArrayList<String> names, ArrayList<Integer> image_ids, final boolean canCheck) {
        this.names = names;
        this.image_ids = image_ids;

        if (this.names.size() > 0){
            textView_null1.setVisibility(View.GONE);
        }else{
            textView_null1.setVisibility(View.VISIBLE);
        }

        adapter = new ListLinkageExecuteAdapter(AddLinkageActivity.this,this.names,this.image_ids,canCheck);
        list_execute.setAdapter(adapter);
        adapter.setOnSwitchChange(new ListLinkageExecuteAdapter.onSwitchChange() {
            @Override
            public void onSwitchChange(int position, boolean isChecked) {
                if (canCheck){
                    FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().setDev_value((isChecked?1:0));
                }
            }
        });
    }

    @Override
    public String getEditName() {
        return editText_linkagename.getText().toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item clicks go straight to the presenter with all arguments unchanged.
        getPresenter().onItemClick(parent,view,position,id);
    }

    @Override
    public void setStartTimeText(String string) {
        textView_start.setText(string);
    }

    @Override
    public void setEndTimeText(String string) {
        textView_end.setText(string);
    }

    /**
     * Reads the displayed text, not startTime, so it returns "--:--" before any pick, "全天" in
     * all-day mode, or an "HH:mm" value.
     */
    @Override
    public String getStartTime() {
        return textView_start.getText().toString();
    }

    /**
     * Same rule as getStartTime, applied to the end field.
     */
    @Override
    public String getEndTime() {
        return textView_end.getText().toString();
    }
}
