/*
 * Shows a list of devices with per-row switches, two mode icons and an "opened" percentage. Every
 * click and switch change is passed to SecurityPresenter, which fills the list through
 * bindListData and updateListView and the percentage through setTextOpened. The presenter joins
 * the EventBus in initData and leaves it in onDestroy, so its events can update the screen while
 * it is open.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SecurityAdapter;
import com.cyvelin.smartlife.presenter.SecurityPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ISecurityView;

import java.util.ArrayList;

public class SecurityActivity extends BaseActivity implements ISecurityView, View.OnClickListener,SecurityAdapter.ICheckedChangeListener {

    private ImageView imageView_back, imageView_more, imageView_disarming, imageView_deployment;
    private TextView textView_title, textView_opened,textView_null;
    private ListView listView_dev;
    private SecurityAdapter adapter;
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Set before initView and initData because initData calls into the presenter.
        setPresenter(new SecurityPresenter(this, this));
        initView();
        initData();
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(R.id.image_back);
        textView_title = (TextView) findViewById(R.id.text_title);
        imageView_more = (ImageView) findViewById(R.id.image_more);
        imageView_disarming = (ImageView) findViewById(R.id.image_disarming);
        imageView_deployment = (ImageView) findViewById(R.id.image_deployment);
        textView_opened = (TextView) findViewById(R.id.text_opened);
        listView_dev = (ListView) findViewById(R.id.list_security);
        textView_null = (TextView) findViewById(R.id.text_null);
    }

    public void initData() {
        textView_title.setText(getString(R.string.protection));
        imageView_disarming.setOnClickListener(this);
        imageView_deployment.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        imageView_more.setOnClickListener(this);
        // Click listeners are attached first; only then does the presenter load data and register
        // on the EventBus.
        getPresenter().initData();
        getPresenter().registerEventBus();
    }

    @Override
    public SecurityPresenter getPresenter() {
        return (SecurityPresenter) super.getPresenter();
    }

    @Override
    public void bindListData(ArrayList<Object> list) {
        if (list.size() <= 0) {
            textView_null.setVisibility(View.VISIBLE);
        } else {
            textView_null.setVisibility(View.GONE);
        }
        adapter = new SecurityAdapter(this);
        adapter.setInfos(list);
        adapter.setCheckedChangeListener(this);
        listView_dev.setAdapter(adapter);

    }

    @Override
    public void updateListView(ArrayList<Object> list) {
        if (list.size() <= 0) {
            textView_null.setVisibility(View.VISIBLE);
        } else {
            textView_null.setVisibility(View.GONE);
        }
        adapter.setInfos(list);
    }

    @Override
    public void setTextOpened(String percent) {

        // percent is shown as given: "50" becomes the opened label, two spaces, then "50%".
        textView_opened.setText(getString(R.string.opened) + "  " + percent + "%");
    }

    public static void startIntent(Context context){
        Intent intent = new Intent(context,SecurityActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // All four icons land here, and the presenter tells them apart by the view passed.
        getPresenter().onClick(v);
    }

    @Override
    public void setSwitchCheckChaneListener(CompoundButton switch_open, boolean isChecked, Object info, int pos) {
        // Row switch callbacks carry the switch, its new state, the row's item and its position,
        // all passed on unchanged.
        getPresenter().setSwitchCheckChaneListener(switch_open,isChecked,info,pos);
    }

    @Override
    public void setImageOnClickListener(View view, int position) {
        getPresenter().setImageOnClickListener(view,position);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in initData.
        getPresenter().unregisterEventBus();
    }
}
