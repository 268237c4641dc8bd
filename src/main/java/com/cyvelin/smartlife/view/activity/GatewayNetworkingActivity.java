/*
 * Lets the user pick a gateway from a spinner and tap a text button to open networking, while
 * GatewayNetworkingPresenter makes every decision. The presenter fills the spinner through
 * bindSpinnerData and sets the button's label and clickability through setOpenTextStr and
 * setOpenTextClick. Button taps and spinner selections are forwarded back to it unchanged.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.presenter.GatewayNetworkingPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IGatewayNetworkingView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

public class GatewayNetworkingActivity extends BaseActivity implements IGatewayNetworkingView, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private TitleLayout titleLayout;
    private Spinner spinner_gateway;
    private SpinnerAdapter adapter;
    private TextView textView_opennetworking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gatewaynetworking);
        // Installed before initData, which calls getPresenter().
        setPresenter(new GatewayNetworkingPresenter(this,this));
        initView();
        initData();
    }

    public void initView() {
        spinner_gateway = (Spinner) findViewById(R.id.spinner_gateway);
        textView_opennetworking = (TextView) findViewById(R.id.text_opennetworking);
        titleLayout = (TitleLayout) findViewById(R.id.title_networking);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.networking));
        // The listener is attached before the presenter loads, so a tap works as soon as setup
        // finishes.
        textView_opennetworking.setOnClickListener(this);
        getPresenter().initData();
    }

    @Override
    public GatewayNetworkingPresenter getPresenter() {
        return (GatewayNetworkingPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        getPresenter().onClick(v);
    }

    @Override
    public void setOpenTextStr(String str) {
        textView_opennetworking.setText(str);
    }

    /**
     * When false, the button stops producing clicks, so onClick never reaches the presenter until
     * it is set back to true.
     */
    @Override
    public void setOpenTextClick(boolean clickable) {
        textView_opennetworking.setClickable(clickable);
    }

    @Override
    public void bindSpinnerData(ArrayList<String> list) {
        // Each call builds a fresh adapter, dropping the previous spinner contents.
        adapter = new SpinnerAdapter(this);
        adapter.setInfos(list);
        spinner_gateway.setAdapter(adapter);
        // The listener is attached after the adapter, so reported positions index the list just
        // bound.
        spinner_gateway.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemSelected(parent, view, position, id);
    }

    /**
     * A cleared selection is ignored and the presenter is not told.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, GatewayNetworkingActivity.class);
        context.startActivity(intent);
    }
}
