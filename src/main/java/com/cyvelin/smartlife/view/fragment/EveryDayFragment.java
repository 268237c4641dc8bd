/*
 * Shows the daily-management page of cards and turns each card tap into navigation to another
 * screen. onActivityCreated finds the six cards and registers this fragment as their click
 * listener, and onClick dispatches on the view id. The doorbell card instead logs in with the
 * account and password saved in shared preferences. It shows the host's loading indicator until a
 * login callback arrives, then opens the doorbell home screen with the returned user.
 */
package com.cyvelin.smartlife.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.control.ControlCenter;
import cn.garlefen.mysmartdemo.doorbell.DoorBellHomeActivity;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.SharePreUtil;
import cn.garlefen.mysmartdemo.util.ToastUtil;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.shengbike.ui.activity.JdDeviceListActivity;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.activity.BluetoothLightActivity;
import com.cyvelin.smartlife.view.activity.LinkageActivity;
import com.cyvelin.smartlife.view.activity.LockRecordActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.TimingActivity;

/**
 * 日常管理
 */
public class EveryDayFragment extends Fragment implements View.OnClickListener {
	private CardView cardView_lamp;
	private CardView cardView_timing;
	private CardView cardView_linkage;
	private CardView cardView_unlockingmes;
	private CardView card_doorbell;
	private CardView card_sbk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_everyday, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData sets listeners on the fields it fills.
		initView();
		initData();
	}

	public void initView() {
		cardView_lamp = (CardView) getView().findViewById(R.id.card_lamp);
		cardView_timing = (CardView) getView().findViewById(R.id.card_timing);
		cardView_linkage = (CardView) getView().findViewById(R.id.card_linkage);
		cardView_unlockingmes = (CardView) getView().findViewById(R.id.card_unlockingmes);
		card_doorbell = (CardView) getView().findViewById(R.id.card_doorbell);
		card_sbk = (CardView) getView().findViewById(R.id.card_sbk);
	}

	public void initData() {
		cardView_lamp.setOnClickListener(this);
		cardView_timing.setOnClickListener(this);
		cardView_linkage.setOnClickListener(this);
		cardView_unlockingmes.setOnClickListener(this);
		card_doorbell.setOnClickListener(this);
		card_sbk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_lamp:
			BluetoothLightActivity.startIntent(getActivity());
			break;
		case R.id.card_timing:
			TimingActivity.startIntent(getActivity());
			break;
		case R.id.card_linkage:
			LinkageActivity.startIntent(getActivity());
			break;
		case R.id.card_unlockingmes:
			// Lock records need a current family; without one a dialog is shown and no screen
			// starts.
			if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
				LockRecordActivity.startIntent(getActivity());
			} else {
				ToastMessge.getManager().showNotFamilyDialog(getContext());
			}
			break;
		case R.id.card_doorbell:
			intoMain();
			break;
		case R.id.card_sbk:
			Intent intent = new Intent(getActivity(), JdDeviceListActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The host is cast to MainActivity for the loading indicator, so this path needs that host.
	 */
	private void intoMain() { // 登陆可视对讲
		SharePreUtil sharePre = SharePreUtil.getInstance(getActivity());
		String account = sharePre.getString("account", "");
		String pwd = sharePre.getString("pwd", "");
		LogUtil.d("intoMaindoor", "intoMain:account: " + account);
		// Both the account and the password must be non-empty; otherwise the tap does nothing and
		// shows no message.
		if (!"".equals(account) && !"".equals(pwd)) {
			((MainActivity) getActivity()).showLoading();
			// Loading was shown just above, and each callback hides it again unless the fragment
			// has lost its activity by then.
			DoorBellAction.getInstance(getActivity()).loginDoorBell(account, pwd,
					new HttpCallBackListener<DoorBellUser>() {
						@Override
						public void onSuccess(DoorBellUser user) {
							// The callback reads getActivity() again when it arrives, after the
							// login request has finished; a fragment left meanwhile does nothing.
							MainActivity activity = (MainActivity) getActivity();
							if (activity == null) return;
							activity.hideLoading();
							// Marks the doorbell login as done in shared static state before
							// opening the doorbell screen.
							ControlCenter.sIsLogin = true;
							Intent intent = new Intent(getActivity(), DoorBellHomeActivity.class);
							Bundle bundle = new Bundle();
							// The user object is passed as a Serializable extra under the key
							// "doorbellUser".
							bundle.putSerializable("doorbellUser", user);
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						}

						@Override
						public void onFailure(String error) {
							MainActivity activity = (MainActivity) getActivity();
							if (activity == null) return;
							activity.hideLoading();
							LogUtil.d("intoMaindoor", "onFailure: " + error);
							// The toast text is the localized login error string followed directly
							// by the error text.
							ToastUtil.showToast(getActivity(),
									getString(R.string.login_error) + error);
						}
					});
		}
	}
}
