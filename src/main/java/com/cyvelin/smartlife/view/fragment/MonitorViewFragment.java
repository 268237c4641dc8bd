/*
 * Shows the camera monitor screen and lets other code update it from any thread. Public methods
 * such as setContent or showViewWrapper post a message code, plus an optional string, to a
 * Handler. handleMessage then applies it to the matching view, skipping views that initUI has not
 * yet found. The fragment registers with EventBus in onActivityCreated and removes itself when a
 * kill event arrives. onResume and onStop flip ConstantManager.monitorVisible, and the refresh
 * button asks the host MainActivity's presenter to call the camera chosen with setCameraIndex.
 */
package com.cyvelin.smartlife.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.view.BaseCameraFragment;
import com.cyvelin.smartlife.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorViewFragment extends BaseCameraFragment implements View.OnClickListener {

	private RelativeLayout layout_title, layout_content, viewer;
	private TextView monitor_counter;
	private TextView video_hd, video_ld, video_sd;
	private ImageView voice_state;
	private ImageView btnPrtsc, btnMute, btnFullsc, btnVoice;
	private LinearLayout ctrl_panel;
	public ImageView btnRefresh;
	private MainActivity mainActivity;
	private View view, line;
	/**
	 * Camera passed to callToMonitor on refresh; it is 0 until setCameraIndex is called.
	 */
	private int camera_id;
	private boolean isSoundOpen;
	private boolean isSpeak;
	private Button btnVedio;

	public TextView tvContent;
	public TextView tvCurrentCamera;
	public ImageView viewWrapper;

	/**
	 * Message codes for handler; each must be distinct because handleMessage dispatches on
	 * msg.what.
	 */
	private final int SHOW_BTN_REFRESH = 1;
	private final int SET_CONTENT = 2;
	private final int SET_CAMERA_NAME = 3;
	private final int SHOW_VIEW_WRAPPER = 4;
	private final int HIDE_VIEW_WRAPPER = 5;

	public MonitorViewFragment() {
		this.isSoundOpen = true;
		this.isSpeak = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host is not a MainActivity, the ClassCastException is caught and printed and
		// mainActivity stays null.
		try {
			mainActivity = (MainActivity) activity;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// EventBus rejects a second registration of the same subscriber, so this check matters if
		// onActivityCreated runs again for this instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// initUI reads the view field set in onCreateView, which the lifecycle runs before this
		// method.
		initUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.camera_monitor, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh:
			// The button stays hidden while the call is made, until showBtnRefresh brings it back.
			btnRefresh.setVisibility(View.GONE);
			mainActivity.getPresenter().callToMonitor(camera_id);
			break;
		}
	}

	public void setCameraIndex(int cameraId) {
		this.camera_id = cameraId;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage event) {
		// A kill event unregisters from EventBus and removes the fragment. The fragment sits on the
		// back stack, so removing it does not reach onDestroy.
		if (event.getAction().equals("com.cyvelin.smartlifekill_viewMonitor")) {
			EventBus.getDefault().unregister(this);
			// getFragmentManager() is null once the fragment is detached, and
			// commitAllowingStateLoss lets the removal go ahead even after the host has saved its
			// state.
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	protected void onP2PViewSingleTap() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// monitorVisible stays true from resume until stop, so it is still true while the fragment
		// is paused.
		ConstantManager.monitorVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		ConstantManager.monitorVisible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Covers destruction without a kill event; after a kill event the fragment is already
		// unregistered.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getActivityInfo() {
		return 0;
	}

	@Override
	protected void onCaptureScreenResult(boolean result, int paramInt) {

	}

	@Override
	protected void onExit() {

	}

	@Override
	protected void onGoBack() {

	}

	@Override
	protected void onGoFront() {

	}

	@Override
	protected void onVideoPTS(long ts) {

	}

	/**
	 * Initialize the ui
	 */
	private void initUI() {
		monitor_counter = (TextView) view.findViewById(R.id.monitor_counter);
		video_hd = (TextView) view.findViewById(R.id.video_mode_hd);
		video_ld = (TextView) view.findViewById(R.id.video_mode_ld);
		video_sd = (TextView) view.findViewById(R.id.video_mode_sd);
		voice_state = (ImageView) view.findViewById(R.id.voice_state); // 不用
		btnPrtsc = (ImageView) view.findViewById(R.id.btnPrtsc); // 截图
		btnMute = (ImageView) view.findViewById(R.id.btnMute); // 静音按钮
		btnFullsc = (ImageView) view.findViewById(R.id.btnFullPtr); // 全屏按钮
		btnRefresh = (ImageView) view.findViewById(R.id.btnRefresh);
		btnVedio = (Button) view.findViewById(R.id.btn_video_mode);
		btnVoice = (ImageView) view.findViewById(R.id.send_voice); // 通话按钮
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvCurrentCamera = (TextView) view.findViewById(R.id.tvCurrentCamera);
		viewWrapper = (ImageView) view.findViewById(R.id.viewWrapper);

		// The counter starts as the visit-count label followed by 0. The next line hides the
		// host's btnLamp, so the host layout must contain that id.
		this.monitor_counter.setText(getString(R.string.visit_count) + String.valueOf(0));
		((Button) getActivity().findViewById(R.id.btnLamp)).setVisibility(View.GONE);
		this.layout_title = ((RelativeLayout) this.view.findViewById(R.id.layout_title));
		this.layout_content = ((RelativeLayout) this.view.findViewById(R.id.layout_content));
		this.viewer = ((RelativeLayout) this.view.findViewById(R.id.viewer));
		this.ctrl_panel = ((LinearLayout) this.view.findViewById(R.id.ctrl_panel));
		this.ctrl_panel.setVisibility(View.GONE);
		this.line = this.view.findViewById(R.id.line);
		btnRefresh.setOnClickListener(this);
		btnVedio.setOnClickListener(this);
		video_hd.setOnClickListener(this);
		video_ld.setOnClickListener(this);
		video_sd.setOnClickListener(this);

	}

	public void showBtnRefresh() {
		sendMessage(SHOW_BTN_REFRESH);
	}

	public void setContent(String content) {
		sendMessage(SET_CONTENT, content);
	}

	public void setCurrentCamera(String content) {
		sendMessage(SET_CAMERA_NAME, content);
	}

	public void showViewWrapper() {
		sendMessage(SHOW_VIEW_WRAPPER);
	}

	public void hideViewWrapper() {
		sendMessage(HIDE_VIEW_WRAPPER);
	}

	/**
	 * Both overloads go through handler, so a caller on any thread gets its view change applied on
	 * the handler's thread.
	 */
	private void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	private void sendMessage(int what, String content) {
		// Message.obtain reuses a pooled message, and the string goes in its data Bundle under
		// "content". Example: setContent("x") sends what=2 with content "x", and handleMessage
		// sets tvContent to x.
		Message msg = Message.obtain();
		msg.what = what;
		msg.getData().putString("content", content);
		handler.sendMessage(msg);
	}

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * the fragment, and that thread must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case null-checks its view because a message can be posted before initUI has
			// found the views.
			switch (msg.what) {
			case SHOW_BTN_REFRESH:
				if (btnRefresh != null) {
					btnRefresh.setVisibility(View.VISIBLE);
				}
				break;
			case SET_CONTENT:
				if (tvContent != null) {
					String content = msg.getData().getString("content");
					tvContent.setText(content);
				}
				break;
			case SET_CAMERA_NAME:
				if (tvCurrentCamera != null) {
					String content = msg.getData().getString("content");
					tvCurrentCamera.setText(content);
				}
				break;
			case SHOW_VIEW_WRAPPER:
				if (viewWrapper != null) {
					viewWrapper.setVisibility(View.VISIBLE);
				}
				break;
			case HIDE_VIEW_WRAPPER:
				if (viewWrapper != null) {
					viewWrapper.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

}
