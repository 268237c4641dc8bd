/*
 * Shows the management menu: eight rows whose ids name family, room, gateway, device, camera,
 * remote, IR and Wi-Fi. This activity is the click listener for every row and hands the clicked
 * view to ManageAllPresenter, which acts on it. onCreate installs the presenter before finding
 * views, and views before attaching listeners.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.ManageAllPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IManageAllView;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;
import com.cyvelin.smartlife.widget.TitleLayout;

public class ManageAllActivity extends BaseActivity implements IManageAllView,View.OnClickListener {

	private TitleLayout titleLayout;
	private PercentRelativeLayout layout_family,layout_room,layout_gateway,layout_dev,layout_camera,layout_remote,layout_ir,layout_wifi;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manageall);
		setPresenter(new ManageAllPresenter(this, this));
		initView();
		initData();
	}

	public void initView() {
		titleLayout = findViewById(R.id.title_manageall);

		layout_family = findViewById(R.id.layout_family);
		layout_room = findViewById(R.id.layout_room);
		layout_gateway = findViewById(R.id.layout_gateway);
		layout_dev = findViewById(R.id.layout_dev);
		layout_camera = findViewById(R.id.layout_camera);
		layout_remote = findViewById(R.id.layout_remote);
		layout_ir = findViewById(R.id.layout_ir);
		layout_wifi = findViewById(R.id.layout_wifi);
	}

	/**
	 * Every row shares this activity as its listener, so all row taps arrive at onClick.
	 */
	public void initData() {
		titleLayout.setTitle(getString(R.string.manage_all));

		layout_family.setOnClickListener(this);
		layout_room.setOnClickListener(this);
		layout_gateway.setOnClickListener(this);
		layout_dev.setOnClickListener(this);
		layout_camera.setOnClickListener(this);
		layout_remote.setOnClickListener(this);
		layout_ir.setOnClickListener(this);
		layout_wifi.setOnClickListener(this);
	}

	@Override
	public ManageAllPresenter getPresenter(){
		return (ManageAllPresenter) super.getPresenter();
	}

	public static void startIntent(Context context){
		// Adds no extras and no FLAG_ACTIVITY_NEW_TASK, so the caller should pass an Activity
		// context.
		Intent intent = new Intent(context,ManageAllActivity.class);
		context.startActivity(intent);
	}

	public void onClick(View v) {
		// The presenter must tell the rows apart from the view it receives, since no filtering
		// happens here.
		getPresenter().onClick(v);
	}

}
