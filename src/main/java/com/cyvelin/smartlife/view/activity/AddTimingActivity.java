/*
 * Lets the user build a timer for either a device or a scene. The choice comes from the "add_type"
 * extra that startIntent puts on the intent, either "dev_timing" or "scene_timing". onCreate reads
 * that type first and hands it to AddTimingPresenter, then finds the views, wires the listeners
 * and sets the chooser label. Tapping the chooser opens a device or scene picker, and
 * onActivityResult looks the pick up in the current family and shows its icon and name. Save
 * passes an HH:mm time, a seven-digit repeat mask and the picked target to the presenter, then
 * closes the screen.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.AddTimingPresenter;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddTimingView;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;

/**
 * 添加定时界面
 */
public class AddTimingActivity extends BaseActivity implements IAddTimingView, View.OnClickListener {

    /**
     * Timer kind read from the intent. Every switch compares it to "dev_timing" or "scene_timing",
     * and any other value makes the chooser, save and label branches do nothing.
     */
    private String add_type = "";

    private TimePicker timePicker;
    private ImageView imageView_back;//返回按钮
    private TextView textView_save;//保存按钮

    private PercentLinearLayout layout_dev;//设备容器
    private PercentRelativeLayout layout_choosedev;//选择容器
    private ImageView imageView_dev;//设备图标
    private TextView textView_devname;//设备名称
    private TextView textView_null;//hint提示选择

    private Switch switch_onoff;//开关控制
    private CheckBox checkBox_monday;
    private CheckBox checkBox_tuesday;
    private CheckBox checkBox_wednesday;
    private CheckBox checkBox_thursday;
    private CheckBox checkBox_friday;
    private CheckBox checkBox_saturday;
    private CheckBox checkBox_sunday;

    private TextView textView_choosename;//选择场景或者设备名称

    /**
     * Set only from the device picker result and null until then; save checks it before adding a
     * device timer.
     */
    private DeviceModel deviceModel;//设备对象
    /**
     * Set only from the scene picker result; while null, save refuses to add a scene timer.
     */
    private SceneModel sceneModel;//场景对象

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtiming);

        // Must run before the presenter is built, because the presenter takes add_type in its
        // constructor.
        getIntentData();
        //手动设置mPresenter，并且声明初始化数据，布局，监听
        setPresenter(new AddTimingPresenter(this,this,add_type));
        initView();
        // Runs after initView because it attaches listeners to those views, and setAddTypeView
        // writes into textView_choosename.
        initLinstern();
    }

    /**
     * 初始化组件
     */
    public void initView() {
        timePicker = (TimePicker) findViewById(R.id.tpPicker);
        imageView_back = (ImageView)findViewById(R.id.image_back);
        textView_save = (TextView)findViewById(R.id.text_save);

        layout_choosedev = (PercentRelativeLayout) findViewById(R.id.layout_choosedev);
        layout_dev = (PercentLinearLayout) findViewById(R.id.layout_dev);
        textView_null = (TextView) findViewById(R.id.text_null);
        imageView_dev = (ImageView) findViewById(R.id.image_dev);
        textView_devname = (TextView) findViewById(R.id.text_devname);
        switch_onoff = (Switch) findViewById(R.id.switch_onoff);

        checkBox_monday = (CheckBox) findViewById(R.id.checkbox_monday);
        checkBox_tuesday = (CheckBox) findViewById(R.id.checkbox_tuesday);
        checkBox_wednesday = (CheckBox) findViewById(R.id.checkbox_wednesday);
        checkBox_thursday = (CheckBox) findViewById(R.id.checkbox_thursday);
        checkBox_friday = (CheckBox) findViewById(R.id.checkbox_friday);
        checkBox_saturday = (CheckBox) findViewById(R.id.checkbox_saturday);
        checkBox_sunday = (CheckBox) findViewById(R.id.checkbox_sunday);

        textView_choosename = (TextView) findViewById(R.id.text_choosename);//可设置文字的地方
    }

    /**
     * 初始化监听
     */
    public void initLinstern() {
        imageView_back.setOnClickListener(this);
        textView_save.setOnClickListener(this);
        layout_choosedev.setOnClickListener(this);//设备或者场景选择监听

        switch_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//开关监听
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                        // Only device timers carry an on/off value: checked
                                                        // stores 1 on the chosen device model and unchecked
                                                        // stores 0. Scene timers ignore the switch.
                                                        if (add_type.equals("dev_timing")) {
                                                            if (b) {
                                                                deviceModel.setValue(1);
                                                            } else {
                                                                deviceModel.setValue(0);
                                                            }
                                                        }
                                                    }
                                                });

        setAddTypeView();
    }

    /**
     * 寻找当前层mPresenter
     *
     * @return
     */
    @Override
    public AddTimingPresenter getPresenter() {
        return (AddTimingPresenter) super.getPresenter();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_save:
                switch (add_type) {
                    case "dev_timing"://添加设备定时
                        if (deviceModel == null) {
                            showToast("请先选择设备");//警告信息
                            return;
                        }
                        // Device timers send an empty scene name together with the device model.
                        getPresenter().addTimer(getTime(),getRepeat(),"",deviceModel);
                        break;
                    case "scene_timing"://添加场景定时
                        if (sceneModel == null) {
                            showToast("请先选择情景");//警告信息
                            return;
                        }
                        // Scene timers send the scene name and a null device.
                        getPresenter().addTimer(getTime(),getRepeat(),sceneModel.getName(),null);
                        break;
                }
                // Reached after either save branch, and also when add_type matches neither case,
                // so the screen closes. The early returns above keep it open so the user can pick
                // a target first.
                finish();
                break;
            case R.id.layout_choosedev://设备选择
                switch (add_type) {
                    case "dev_timing"://添加设备定时
                        // The pick comes back through onActivityResult with request code 5.
                        ChooseDevActivity.startIntent(this,"",null,null,"");
                        break;
                    case "scene_timing"://添加场景定时
                        ChooseSceneActivity.startIntent(this,"");
                        break;
                }
                break;

        }
    }

    /**
     * 选择设备或场景后返回数据处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            String mac;
            int lightIndex;
            switch (requestCode){
                // Request code 5 carries the chosen device's MAC and light index, with the index
                // defaulting to 0. Both are needed because getDevice finds a device by that pair.
                case 5://选择完设备后返回
                    mac = data.getStringExtra("choose_dev_mac");
                    lightIndex = data.getIntExtra("choose_dev_index",0);
                    deviceModel = FamilyManager.getFamilyManager().getCurrentFamily().getDevice(mac,lightIndex);//获取该设备

                    // A device not found in the current family shows the hint again and hides the
                    // device row. deviceModel stays null, so save still refuses.
                    if (deviceModel == null) {
                        setTextNullVis(View.VISIBLE);
                        setlayoutDevVis(View.GONE);
                        break;
                    }
                    // The icon is chosen from the value the device had when picked, before the
                    // next line resets it.
                    int image_resources = GetLocalImageManager.getManager().getDevImageId(deviceModel.getType(), deviceModel.getLightIndex(),deviceModel.getValue());
                    // A new device timer takes the switch's current state (checked 1, unchecked 0);
                    // toggling the switch changes this through its listener.
                    deviceModel.setValue(switch_onoff.isChecked() ? 1 : 0);//定时打开默认关闭
                    bindThisDev(deviceModel, image_resources);//绑定该设备
                    setTextNullVis(View.GONE);
                    setTextNullVis(View.GONE);
                    setlayoutDevVis(View.VISIBLE);
                    setSwitchVis(View.VISIBLE);
                    break;
                // Request code 6 carries the scene name, which is the key for the family's scene
                // lookup.
                case 6://选择完场景后返回
                    String scene_name = data.getStringExtra("choose_name");
                    sceneModel = FamilyManager.getFamilyManager().getCurrentFamily().getScene(scene_name);//获取该场景

                    if (sceneModel == null) {
                        setTextNullVis(View.VISIBLE);
                        setlayoutDevVis(View.GONE);
                        break;
                    }
                    int scene_image_resources = GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic()+"");
                    bindThisScene(sceneModel, scene_image_resources);//绑定该场景
                    setTextNullVis(View.GONE);
                    setlayoutDevVis(View.VISIBLE);
                    setSwitchVis(View.VISIBLE);
                    // Scene timers have no on/off choice, so the switch is shown checked and
                    // cannot be clicked.
                    setSwitchChoose(true);//默认打开
                    setSwitchClick(false);//点击事件禁止
                    break;
            }
        }
    }

    /**
     * 根据类型给页面加载相应的文字
     */
    public void setAddTypeView() {
        // Picks the chooser label from add_type; any other type leaves the label as the layout set
        // it.
        switch (add_type) {
            case "dev_timing"://添加设备定时
                setChoseText(getString(R.string.choose_dev));
                break;
            case "scene_timing"://添加场景定时
                setChoseText(getString(R.string.choose_scene));
                break;
        }
    }

    /**
     * 绑定该设备图片与名字
     * @param deviceModel
     */
    public void bindThisDev(DeviceModel deviceModel,int resource){
        imageView_dev.setImageResource(resource);//添加设备图片
        textView_devname.setText(deviceModel.getName());//添加设备名字

    }

    /**
     * 绑定该场景图片与名字
     * @param sceneModel
     */
    public void bindThisScene(SceneModel sceneModel,int resource){
        imageView_dev.setImageResource(resource);//添加场景图片
        textView_devname.setText(sceneModel.getName());//添加场景名字
    }
    /**
     * 设置添加设备-名称
     * @param s
     */
    public void setChoseText(String s){
        textView_choosename.setText(s);
    }

    /**
     * hint
     * @param i
     */
    public void setTextNullVis(int i){
        textView_null.setVisibility(i);
    }
    /**
     * 设备或者场景容器
     * @param i
     */
    public void setlayoutDevVis(int i){
        layout_dev.setVisibility(i);
    }

    /**
     * 开关
     * @param i
     */
    public void setSwitchVis(int i){
        switch_onoff.setVisibility(i);
    }

    /**
     * 得到days字符串
     * @param s
     * @param isCheck
     * @return
     */
    private String constractDays(String s, boolean isCheck) {

        // Appends one digit for one day, "1" when checked and "0" when not, so calls in sequence
        // build the mask left to right.
        if (isCheck) {
            s = s + "1";
        } else {
            s = s + "0";
        }

        return s;
    }

    /**
     * 获取时间字符串
     * @return
     */
    public String getTime() {

        // Pads to two digits: hour 7 and minute 5 give "07:05", while hour 13 and minute 30 stay
        // "13:30".
        String hourString = timePicker.getCurrentHour() + "";
        if (hourString.length() == 1) {
            hourString = "0" + hourString;
        }

        String minuteString = timePicker.getCurrentMinute() + "";
        if (minuteString.length() == 1) {
            minuteString = "0" + minuteString;
        }

        return hourString + ":" + minuteString;
    }

    /**
     * 获取repeat字段字符串
     * @return
     */
    public String getRepeat() {
        String s = "";


        // Order is fixed, Sunday first and Saturday last, always seven digits. For example, only
        // Monday and Friday checked gives "0100010", and no days checked gives "0000000".
        s = constractDays(s, checkBox_sunday.isChecked());
        s = constractDays(s, checkBox_monday.isChecked());
        s = constractDays(s, checkBox_tuesday.isChecked());
        s = constractDays(s, checkBox_wednesday.isChecked());
        s = constractDays(s, checkBox_thursday.isChecked());
        s = constractDays(s, checkBox_friday.isChecked());
        s = constractDays(s, checkBox_saturday.isChecked());

        return s;

    }



    /**
     * 获取数据
     */
    public void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // startIntent is the launcher that puts this extra on the intent.
        add_type = bundle.getString("add_type");//类型
    }

    public static void startIntent(Context context,String add_type){
        Intent intent = new Intent(context,AddTimingActivity.class);
        intent.putExtra("add_type",add_type);
        context.startActivity(intent);
    }

    /**
     * 短暂展示内容
     * @param mes
     */
    @Override
    public void ishowToast(String mes){
        showToast(mes);
    }

    /**
     * Used for scene timers to show the switch as on.
     */
    public void setSwitchChoose(Boolean isChoose){
        switch_onoff.setChecked(isChoose);
    }

    /**
     * Passing false makes the switch ignore taps while it stays visible.
     */
    public void setSwitchClick(Boolean b){
        switch_onoff.setClickable(b);
    }

}
