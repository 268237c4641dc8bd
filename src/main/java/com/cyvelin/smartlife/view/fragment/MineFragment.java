package com.cyvelin.smartlife.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.presenter.MinePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BaseFragment;
import com.cyvelin.smartlife.view.iview.IMineView;
import com.cyvelin.smartlife.widget.CircleImageView;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements IMineView, View.OnClickListener {
	private CircleImageView imageView_head;
	private TextView textView_name;
	private TextView textView_number;

	private PercentRelativeLayout layout_massage;
	private PercentRelativeLayout layout_protection;
	private PercentRelativeLayout layout_alarm;
	private PercentRelativeLayout layout_manageall;
	private PercentRelativeLayout layout_help;
	private PercentRelativeLayout layout_update;
	private PercentRelativeLayout layout_settings;
	private PercentRelativeLayout layout_about;

	private TextView alert_unread_count;
	private TextView msg_unread_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy; registering twice without unregistering
		// would make EventBus throw.
		EventBus.getDefault().register(this);
		initView();
		initData();
		// The presenter is created after the views exist, so view callbacks from it have targets.
		setPresenter(new MinePresenter(getActivity(), this));
	}

	public void initView() {

		imageView_head = (CircleImageView) getView().findViewById(R.id.image_head);
		textView_name = (TextView) getView().findViewById(R.id.text_name);
		textView_number = (TextView) getView().findViewById(R.id.text_number);

		layout_massage = (PercentRelativeLayout) getView().findViewById(R.id.layout_massage);
		layout_protection = (PercentRelativeLayout) getView().findViewById(R.id.layout_protection);
		layout_alarm = (PercentRelativeLayout) getView().findViewById(R.id.layout_alarm);
		layout_manageall = (PercentRelativeLayout) getView().findViewById(R.id.layout_manageall);
		layout_help = (PercentRelativeLayout) getView().findViewById(R.id.layout_help);
		layout_update = (PercentRelativeLayout) getView().findViewById(R.id.layout_update);
		layout_settings = (PercentRelativeLayout) getView().findViewById(R.id.layout_settings);
		layout_about = (PercentRelativeLayout) getView().findViewById(R.id.layout_about);

		alert_unread_count = (TextView) getView().findViewById(R.id.warn_unread_count);
		msg_unread_count = (TextView) getView().findViewById(R.id.msg_unread_count);

	}

	public void initData() {
		imageView_head.setOnClickListener(this);
		layout_massage.setOnClickListener(this);
		layout_protection.setOnClickListener(this);
		layout_alarm.setOnClickListener(this);
		layout_manageall.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		layout_update.setOnClickListener(this);
		layout_settings.setOnClickListener(this);
		layout_about.setOnClickListener(this);
	}

	@Override
	public MinePresenter getPresenter() {
		return (MinePresenter) super.getPresenter();
	}

	@Override
	public void bindUserMassge(UserModel userModel) {
		textView_name.setText(userModel.getName());
		textView_number.setText(userModel.getUsername());
	}

	/**
	 * Delivered on the main thread because it changes views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage msg) {

		String action = msg.getAction();
		switch (action) {
		case "com.cyvelin.smartlifeUPDATE_USER_MESSAGE":
			// A missing count reads as 0, which hides the badge.
			int count = (Integer) msg.get("count", 0);
			// Zero or negative counts hide the badge instead of showing "0".
			if (count <= 0) {
				msg_unread_count.setVisibility(View.GONE);
			} else {
				msg_unread_count.setVisibility(View.VISIBLE);
				msg_unread_count.setText(count + "");
			}
			break;
		case "com.cyvelin.smartlifeUPDATE_ALERT_MESSAGE":
			int count1 = (Integer) msg.get("count", 0);
			if (count1 <= 0) {
				alert_unread_count.setVisibility(View.GONE);
			} else {
				alert_unread_count.setVisibility(View.VISIBLE);
				alert_unread_count.setText(count1 + "");
			}
			break;

		}
	}

	@Override
	public void bindUserImage(Bitmap bitmap) {
		imageView_head.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View view) {
		// All clicks, including the head image, are routed to the presenter.
		getPresenter().onClick(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
