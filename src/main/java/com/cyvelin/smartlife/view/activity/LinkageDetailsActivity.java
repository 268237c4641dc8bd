/*
 * Shows one linkage as read-only text. The id from the intent is looked up on the current family,
 * and the model it finds fills the views for name, trigger conditions, target device or scenes,
 * time span, days and a one-line summary. onCreate runs view setup, the lookup and the binding in
 * that order, and skips binding when the lookup gives null.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseDeviceModel;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.LinkageModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.TitleLayout;

/**
 * Description:联动详情
 */

public class LinkageDetailsActivity extends BaseActivity {

    private String activity_type = "";

    /**
     * Set by getIntentData. When it is null, bindData never runs and the views keep their layout
     * text.
     */
    private LinkageModel info;//联动详情的info

    private TitleLayout titleLayout;
    private TextView textView_linkagename, //联动名称
            textView_codtion,   //触发条件
            textView_equipment,  //控制设备
            textView_failuretime,  //联动时段
            textView_failuredate,  //联动日期
            textView_allstr,   //联动说明
            textView_type; //设备or场景


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkagedetails);
        initView();
        initData();
        // Needs a current family on FamilyManager, since the lookup is made on it.
        getIntentData();
        if (info != null) {
            bindData();
        }
    }

    public void initView() {
        textView_linkagename = (TextView) findViewById(R.id.text_linkagename);
        textView_codtion = (TextView) findViewById(R.id.text_condition);
        textView_equipment = (TextView) findViewById(R.id.text_equipment);
        textView_failuretime = (TextView) findViewById(R.id.text_failuretime);
        textView_failuredate = (TextView) findViewById(R.id.text_failuredate);
        textView_allstr = (TextView) findViewById(R.id.text_allstr);
        textView_type = (TextView) findViewById(R.id.text_type);
        titleLayout = (TitleLayout) findViewById(R.id.title_linkagedetails);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.linkage_details));
    }

    public void getIntentData() {
        // Falls back to -1 when the extra is missing, for example when the screen is not started
        // through startIntent.
        int linkage_id = getIntent().getIntExtra("linkage_id", -1);

        info = FamilyManager.getFamilyManager().getCurrentFamily().getLinkageModelById(linkage_id);
    }

    public void bindData() {
        textView_linkagename.setText(info.getLinkage_name());

        String sensor_name = "";
        // Builds a comma-separated list of triggers. Door, gas, smoke and water types each map to
        // a fixed alarm string; any other device shows the open word when its value is 1 and the
        // close word otherwise, followed by its name.
        for (BaseDeviceModel deviceModel : info.getConditionDev()) {
            switch (deviceModel.getDeviceModel().getType()) {
                case "door":
                    sensor_name += getString(R.string.door_alarm);
                    break;
                case "gas":
                    sensor_name += getString(R.string.gas_alarm);
                    break;
                case "smoke":
                    sensor_name += getString(R.string.smoke_alarm);
                    break;
                case "water":
                    sensor_name += getString(R.string.water_overflow);
                    break;
                default:
                    if (deviceModel.getValue() == 1) {
                        sensor_name += getString(R.string.open_1) + deviceModel.getDeviceModel().getName();
                    } else {
                        sensor_name += getString(R.string.close_1) + deviceModel.getDeviceModel().getName();
                    }
                    break;
            }
            // Every entry gets a trailing comma and the last one is cut off below. For example, a
            // door sensor plus a switch named Lamp with value 1 gives the door_alarm text, a
            // comma, then the open_1 text followed by Lamp.
            sensor_name += ",";
        }
        // With no condition devices the string stays empty and the view keeps its layout text.
        if (sensor_name.length() > 0) {
            sensor_name = sensor_name.substring(0, sensor_name.length() - 1);
            textView_codtion.setText(sensor_name);
        }
        String dev_name = "";
        // A single target device takes priority over scenes. A value of 1 selects the open word;
        // any other value selects the close word.
        if (info.getDeviceModel() != null) {  //执行设备
            if (info.getDev_value() == 1) {
                dev_name = getString(R.string.open_1);
            } else {
                dev_name = getString(R.string.close_1);
            }
            textView_type.setText(R.string.actuating_equipment);
            textView_equipment.setText(dev_name + info.getDeviceModel().getName());
        } else if (info.getSceneModelList().size() > 0) {  //场景
            textView_type.setText(R.string.actuating_scene);
            for (Object sceneModel : info.getSceneModelList()) {
                dev_name += ((BaseSceneModel) sceneModel).getName() + ",";
            }
            // Same trailing-comma trim as for the conditions; the size check above ensures the
            // string is not empty here.
            textView_equipment.setText(dev_name.substring(0, dev_name.length() - 1));
        }
        // Read back from the view so the summary uses exactly what is shown, including layout text
        // when neither branch ran.
        dev_name = textView_equipment.getText().toString();

        textView_failuretime.setText(info.getStart_time() + "-" + info.getEnd_time());
        // getDays turns the day field into text, and the same call is repeated inside the summary
        // line.
        textView_failuredate.setText(GetLocalImageManager.getManager().getDays(info.getLinkage_day()));
        textView_allstr.setText(getString(R.string.tip) + getString(R.string.in) + "[" + GetLocalImageManager.getManager().getDays(info.getLinkage_day()) + "  " + info.getStart_time() + "-" + info.getEnd_time() + "]" + getString(R.string.time_period) + "," + dev_name);

    }

    /**
     * 启动intent
     *
     * @param context
     */
    public static void startIntent(Context context, int linkage_id) {
        Intent intent = new Intent(context, LinkageDetailsActivity.class);
        intent.putExtra("linkage_id", linkage_id);
        context.startActivity(intent);
    }
}
