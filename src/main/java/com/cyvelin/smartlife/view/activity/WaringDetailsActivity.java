/*
 * Shows the details of one alarm, identified by the int id that startIntent puts in the extras
 * under "id". onCreate installs WaringDetailsPresenter before finding the views, and initData then
 * hands control straight to it. On the view side, the presenter reads the id through getThisId and
 * pushes the device, gateway, type name, title and alarm time back through bindData.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.presenter.WaringDetailsPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IWaringDetailsView;
import com.cyvelin.smartlife.widget.TitleLayout;

public class WaringDetailsActivity extends BaseActivity implements IWaringDetailsView {

    private TitleLayout titleLayout;
    private TextView textView_devname,textView_waringtime,textView_devtype,textView_withgateway,textView_withroom,textView_firmware;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waringdetails);
        setPresenter(new WaringDetailsPresenter(this,this));
        initView();
        initData();
    }

    public void initView() {
        titleLayout= (TitleLayout) findViewById(R.id.title_waringdetails);
        textView_devname= (TextView) findViewById(R.id.text_devname);
        textView_devtype= (TextView) findViewById(R.id.text_devtype);
        textView_withgateway= (TextView) findViewById(R.id.text_withgateway);
        textView_withroom= (TextView) findViewById(R.id.text_withroom);
        textView_firmware= (TextView) findViewById(R.id.text_firmware);
        textView_waringtime= (TextView) findViewById(R.id.text_waringtime);
    }

    public void initData() {
        getPresenter().initData();
    }

    @Override
    public WaringDetailsPresenter getPresenter() {
        return (WaringDetailsPresenter) super.getPresenter();
    }

    @Override
    public int getThisId() {
        // Read from the intent on every call rather than cached. Bundle.getInt gives 0 when "id"
        // is absent.
        return getIntent().getExtras().getInt("id");
    }

    public static void startIntent(Context context,int id){
        Intent intent=new Intent(context,WaringDetailsActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("id",id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void bindData(DeviceModel device, GatewayModel gateway, String type_name, String details_title, String waring_time) {
        // Every value shown comes from the presenter's arguments, so device, gateway and
        // device.getRoom() must all be non-null when this is called.
        titleLayout.setTitle(details_title);
        textView_devname.setText(device.getName());
        textView_devtype.setText(type_name);
        textView_withroom.setText(device.getRoom().getName());
        textView_withgateway.setText(gateway.getName());
        textView_waringtime.setText(waring_time);
    }
}
