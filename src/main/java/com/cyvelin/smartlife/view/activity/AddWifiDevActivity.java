/*
 * Final step of adding a Wi-Fi device: it shows the device and lets the user name it, while
 * AddWifiDevPresenter fills the screen and handles confirm. startIntent stores mac, dev_type and
 * uuid as extras, and the view getters read them and the typed name back for the presenter.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.AddWifiDevPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddWifiDevView;
import com.cyvelin.smartlife.widget.TitleLayout;

/**
 * wifi设备保存界面
 */
public class AddWifiDevActivity extends BaseActivity implements IAddWifiDevView,View.OnClickListener{

    private TitleLayout titleLayout;
    private ImageView imageView_dev;
    private TextView textView_devtype;
    private EditText editText_devname;
    private TextView textView_confirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addwifidev);

        setPresenter(new AddWifiDevPresenter(this,this));
        initView();
        initData();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        imageView_dev = (ImageView) findViewById(R.id.image_dev);
        textView_devtype = (TextView) findViewById(R.id.text_devtype);
        editText_devname = (EditText) findViewById(R.id.edit_devname);
        textView_confirm = (TextView) findViewById(R.id.text_confirm);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.add_dev));
        // Called after the views are found and the title is set, so the presenter can fill them.
        getPresenter().initData();
        textView_confirm.setOnClickListener(this);
    }

    @Override
    public AddWifiDevPresenter getPresenter() {
        return (AddWifiDevPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View view)
    {
        // Only the confirm button is registered, and its click is handed straight to the
        // presenter.
        getPresenter().onClick(view);

    }

    public static void startIntent(Context context, String mac, String devType,String uuid){
        Intent intent = new Intent(context,AddWifiDevActivity.class);
        intent.putExtra("mac",mac);
        intent.putExtra("dev_type",devType);
        intent.putExtra("uuid",uuid);
        context.startActivity(intent);
    }

    @Override
    public String getDevName() {
        // Returns the typed text as is, which may be empty.
        return this.editText_devname.getText().toString();//获取输入名字
    }

    @Override
    public String getDevMac() {
        // Read from the launching intent on every call; returns null if the screen was started
        // without this extra.
        return getIntent().getStringExtra("mac");
    }

    @Override
    public String getDevUuid() {
        return getIntent().getStringExtra("uuid");
    }

    @Override
    public String getDevType() {
        return getIntent().getStringExtra("dev_type");
    }
}
