/*
 * Runs a doorbell user's home screen. It takes the DoorBellUser from the launching intent, lists
 * that user's devices in a drop-down popup and picks a current device: the one whose name was
 * saved last time, or else the first device. The chosen device's online flag decides whether the
 * video-connect button or the offline banner is shown. init wires the views, broadcast receiver,
 * background service and both progress dialogs, then builds the list and makes the selection.
 * Status and call events arrive as broadcasts in MyReceiver, and adding or unbinding a device
 * comes back through onActivityResult, which logs in again and refills the shared device list.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.adapter.UserDoorBellsAdapter;
import cn.garlefen.mysmartdemo.adapter.base.CommonAdapter;
import cn.garlefen.mysmartdemo.adapter.base.HeaderAndFooterWrapper;
import cn.garlefen.mysmartdemo.adapter.base.MultiItemTypeAdapter;
import cn.garlefen.mysmartdemo.adapter.base.ViewHolder;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.control.ControlCenter;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.dialog.CommonProgressDialog;
import cn.garlefen.mysmartdemo.dialog.DialogFactory;
import cn.garlefen.mysmartdemo.dialog.OnChangePwdDialogListener;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.service.KeepBackLocalService;
import cn.garlefen.mysmartdemo.util.ScreenUtil;
import cn.garlefen.mysmartdemo.util.SharePreUtil;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.MyLinearLayoutManager;

import java.util.List;

import timber.log.Timber;

/**
 * 门铃的Activity
 */
public class DoorBellHomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        UserDoorBellsAdapter.OnDeviceUpdateListener {

    /**
     * View references looked up in init; none of them holds a value before init runs, and the
     * click handlers set up there read them later.
     */
    TextView tv_account;
    TextView tv_version;
    ImageButton ibtn_add;
    TextView tv_conncet_video;
    RelativeLayout rl_offline_msg;
    LinearLayout ll_home1;
    LinearLayout ll_door_bell_list, ll_user_list;
    ScrollView sv_home;
    ImageButton ibtn_add_device1;
    TextView tv_title;
    RelativeLayout rl_media, rl_params;
    RelativeLayout rl_pull_msg;
    SwipeRefreshLayout srl_refresh;
    RelativeLayout rl_more_setting;
    ImageView iv_drawer;
    /**
     * Device list that initDoorbellsData passes to the popup adapter; onActivityResult refills
     * this same list with clear and addAll instead of assigning a new one, then notifies the
     * wrapper.
     */
    private List<DoorBellBean> mDoorbells;
    /**
     * Device name of the selected doorbell, written under the key last_door_bell_no in onStop and
     * onDestroy and read back by initData to restore the selection.
     */
    private String lastDoorBellNo;
    /**
     * Selected device, set by initData, a popup tap, updateDevice or MyReceiver; initData sets it
     * to null only when the user's device count is zero.
     */
    private DoorBellBean mCurrentDoorBell;
    private SharePreUtil mSharePreUtil;
    /**
     * Blocking loading dialog shown during init; the login result broadcasts and logout's
     * callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog;
    private DoorBellControlCenter mControlCenter;
    /**
     * Wraps the device adapter so one refresh header view sits above the device rows; list change
     * notifications are sent through this wrapper.
     */
    private HeaderAndFooterWrapper<DoorBellBean> mHeaderAndFooterWrapper;
    private PopupWindow mVideoWindow, mBindUsersWindow;
    /**
     * Request code for the add screen; a RESULT_OK reply under this code or
     * UNBIND_DOORBELL_REQUEST makes onActivityResult log in again.
     */
    private static final int ADD_DOORBELL_REQUEST = 17;
    private MyReceiver mReceiver;
    private DoorBellUser mDoorBellUser;
    /**
     * Binder of KeepBackLocalService; it stays null until onServiceConnected, which is why
     * onActivityResult checks it before pushing a new user.
     */
    private KeepBackLocalService.MyBinder mBinder;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (KeepBackLocalService.MyBinder) service;
            // Hands the bound service the user read in init; a user reloaded later is passed on by
            // onActivityResult.
            mBinder.updateDoorbellUser(mDoorBellUser);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Fragment dialog shown while a video call is being set up; its cancel callback ends the call
     * attempt for the selected device.
     */
    private CommonProgressDialog mCommonProgressDialog;
    private static final int UNBIND_DOORBELL_REQUEST = 18;

    @Override
    public int getLayoutId() {
        return R.layout.activity_door_bell_home;
    }

    /**
     * Order matters here: mDoorBellUser must be read from the intent before the service intent and
     * the list setup use it, and mControlCenter is set before the receiver is registered, because
     * MyReceiver calls it.
     */
    @Override
    public void init() {
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ll_home1 = (LinearLayout) findViewById(R.id.ll_home1);
        sv_home = (ScrollView) findViewById(R.id.sv_home);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_door_bell_list = (LinearLayout) findViewById(R.id.ll_door_bell_list);
        ll_user_list = (LinearLayout) findViewById(R.id.ll_user_list);
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        rl_offline_msg = (RelativeLayout) findViewById(R.id.rl_offline_msg);
        tv_conncet_video = (TextView) findViewById(R.id.tv_conncet_video);
        ibtn_add = (ImageButton) findViewById(R.id.ibtn_add);
        ibtn_add_device1 = (ImageButton) findViewById(R.id.ibtn_add_device1);
        rl_params = (RelativeLayout) findViewById(R.id.rl_params);
        rl_media = (RelativeLayout) findViewById(R.id.rl_media);
        iv_drawer = (ImageView) findViewById(R.id.iv_drawer);
        rl_pull_msg = (RelativeLayout) findViewById(R.id.rl_pull_msg);
        rl_more_setting = (RelativeLayout) findViewById(R.id.rl_more_setting);
        rl_more_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(SettingActivity.class);
            }
        });
        // The drawer icon only closes this screen.
        iv_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both add buttons open the add screen with the current user; a RESULT_OK reply reloads
        // the user and the device list in onActivityResult.
        ibtn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoorBellHomeActivity.this, AddDoorBellActivity.class);
                intent.putExtra("doorbellUser", mDoorBellUser);
                startActivityForResult(intent, ADD_DOORBELL_REQUEST);
            }
        });
        ibtn_add_device1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoorBellHomeActivity.this, AddDoorBellActivity.class);
                intent.putExtra("doorbellUser", mDoorBellUser);
                startActivityForResult(intent, ADD_DOORBELL_REQUEST);
            }
        });
        ll_door_bell_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoorBellsWindow();
            }
        });
        ll_user_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindUsersWindow();
            }
        });

        tv_conncet_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });

        rl_params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the selected device, plus the user's id field under the key doorbellId; a
                // RESULT_OK reply under UNBIND_DOORBELL_REQUEST reloads the device list.
                Intent intent = new Intent(DoorBellHomeActivity.this, DoorBellParamsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("doorbell", mCurrentDoorBell);
                Timber.e("--------->" + mDoorBellUser.getUser_id() + "--->" + mDoorBellUser.getId());
                bundle.putInt("doorbellId", mDoorBellUser.getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, UNBIND_DOORBELL_REQUEST);
            }
        });

        rl_pull_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(PullMsgActivity.class);
            }
        });

        rl_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(MediaRecordActivity.class, "doorBell", mCurrentDoorBell);
            }
        });
        // The launching intent must carry a DoorBellUser under doorbellUser: getExtras returns
        // null when the intent has no extras, and the cast fails if the value is of another type.
        mDoorBellUser = (DoorBellUser) getIntent().getExtras().getSerializable("doorbellUser");
        mDoorbells = mDoorBellUser.getUserDevices();
        tv_account.setText(mDoorBellUser.getAccount());

        mSharePreUtil = SharePreUtil.getInstance(this);
        // Not cancelable, so it stays up until MyReceiver dismisses it on a login result
        // broadcast.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.show();
        try {
            // Flag 0 asks for basic package info; its versionName is shown as the app version, and
            // a lookup failure only leaves the label empty.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mControlCenter = DoorBellControlCenter.getInstance(this);

        mReceiver = new MyReceiver();
        // The filter lists the four actions that MyReceiver switches on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.garlefen.eagleking.login_result_msg");
        filter.addAction("cn.garlefen.eagleking.doorbell_login_result");
        filter.addAction("cn.garlefen.eagleking.user_info_event");
        filter.addAction("cn.garlefen.eagleking.video_call_event");
        // The receiver is unregistered in onDestroy. Registration and unregistration must stay
        // paired.
        // Not exported on Android 13 and later, so only this app's own events arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // startService keeps the service running apart from this binding, and bindService gives
        // this screen the binder; both use the same intent carrying the user.
        Intent intent = new Intent(this, KeepBackLocalService.class);
        intent.putExtra("doorbellUser", mDoorBellUser);
        startService(intent);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        srl_refresh.setOnRefreshListener(this);
        mCommonProgressDialog = new CommonProgressDialog();
        mCommonProgressDialog.setHintContent(getString(R.string.waiting));
        mCommonProgressDialog.setCancelable(false);
        // Cancelling the waiting dialog asks the control center to finish the call with the
        // selected device's anychat id.
        mCommonProgressDialog.setOnCommonProgressDialogListener(new CommonProgressDialog.OnCommonProgressDialogListener() {
            @Override
            public void cancel() {
                mControlCenter.finishVideoCall(mCurrentDoorBell.getDevice_anychat_id());
            }
        });
        // initDoorbellsData must run first so the popup and the wrapper exist; initData only
        // chooses the current device from mDoorbells and updates the title and buttons.
        initDoorbellsData();
        initData();
    }

    /**
     * Builds the device popup: a recycler showing UserDoorBellsAdapter rows inside a wrapper with
     * one header view, sized at 63 dp per row. Example: with 3 devices the height is 63 dp times
     * 4, one more row than there are devices; from 6 devices on, the height is capped at 63 dp
     * times 6.
     */
    private void initDoorbellsData() {
        UserDoorBellsAdapter rvAdapter = new UserDoorBellsAdapter(this, R.layout.rv_devices_item_item, mDoorbells);
        rvAdapter.setOnDeviceUpdateListener(this);
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(rvAdapter);
        View headerView = LayoutInflater.from(this).inflate(R.layout.rv_doorbell_refresh_head, null);
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        View mPopWindowView = LayoutInflater.from(this).inflate(R.layout.devices_item_layout, null);
        if (rvAdapter.getItemCount() > 5) {
            mVideoWindow = new PopupWindow(mPopWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(this, 63) * 6);
        } else {
            mVideoWindow = new PopupWindow(mPopWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(this, 63) * (rvAdapter.getItemCount() + 1));
        }
        mVideoWindow.setFocusable(true);
        // A background drawable together with focusable lets the popup be dismissed by a touch
        // outside it or by the back key.
        mVideoWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView rv = (RecyclerView) mPopWindowView.findViewById(R.id.rv_content);
        rv.setLayoutManager(new MyLinearLayoutManager(this));
        rv.setAdapter(mHeaderAndFooterWrapper);
        // The click position is used directly as an index into mDoorbells.
        rvAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The selection is saved to preferences right away, so it does not depend on
                // onStop running.
                mCurrentDoorBell = mDoorbells.get(position);
                lastDoorBellNo = mCurrentDoorBell.getDevice_name();
                mSharePreUtil.setString("last_door_bell_no", mCurrentDoorBell.getDevice_name());
                tv_title.setText(getString(R.string.current_device) + mCurrentDoorBell.getAlias());
                // An online flag of 1 shows the connect button and hides the offline banner; any
                // other value does the reverse.
                if (mCurrentDoorBell.getIsOnLine() == 1) {
                    tv_conncet_video.setVisibility(View.VISIBLE);
                    rl_offline_msg.setVisibility(View.GONE);
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_conncet_video.setVisibility(View.GONE);
                    rl_offline_msg.setVisibility(View.VISIBLE);
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                }
                mVideoWindow.dismiss();
            }
        });
        final SwipeRefreshLayout srl_refresh_devices = (SwipeRefreshLayout) mPopWindowView.findViewById(R.id.srl_refresh_devices);
        // Pull-to-refresh in the popup marks every device offline, redraws the list and starts the
        // service again with firstLogin set to false; online flags are set again when MyReceiver
        // handles a status event.
        srl_refresh_devices.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                for (DoorBellBean doorBellBean : mDoorbells) {
                    doorBellBean.setIsOnLine(0);

                }
                // mCurrentDoorBell can be a different object from the list entry, because
                // updateDevice may replace it, so it is cleared separately.
                mCurrentDoorBell.setIsOnLine(0);
                tv_conncet_video.setVisibility(View.GONE);
                rl_offline_msg.setVisibility(View.VISIBLE);
                tv_title.setTextColor(getResources().getColor(R.color.black_888888));
                mHeaderAndFooterWrapper.notifyDataSetChanged();
                Intent intent = new Intent(DoorBellHomeActivity.this, KeepBackLocalService.class);
                intent.putExtra("firstLogin", false);
                startService(intent);
                // The spinner is stopped at once; the refresh does not wait for the service to
                // report back.
                srl_refresh_devices.setRefreshing(false);
            }
        });
    }

    /**
     * Each time the screen returns to the foreground, it asks the control center to reload friend
     * data for the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        DoorBellControlCenter.getInstance(this).getFriendDatas(mDoorBellUser);
    }

    /**
     * Chooses the current device. With no devices it shows the empty home layout; otherwise it
     * looks up the saved name in mDoorbells and falls back to the first device when the name is
     * empty or not found. Example: with a saved name B and devices A, B, device B is selected;
     * with a saved name C, device A is selected.
     */
    private void initData() {
        // The branch follows the device count reported on the user, and the else branch reads
        // mDoorbells.get(0), so it expects the list to hold at least one entry when the count is
        // non-zero.
        if (mDoorBellUser.getDevice_count() == 0) {
            ll_home1.setVisibility(View.VISIBLE);
            srl_refresh.setVisibility(View.GONE);
            lastDoorBellNo = "";
            mCurrentDoorBell = null;
        } else {
            ll_home1.setVisibility(View.GONE);
            srl_refresh.setVisibility(View.VISIBLE);
            lastDoorBellNo = mSharePreUtil.getString("last_door_bell_no", "");
            Timber.e("------------->lastDoorBellNo:" + lastDoorBellNo);
            // Reset first, so a device from an earlier call is not kept when the saved name no
            // longer matches any entry.
            mCurrentDoorBell = null;
            if (!TextUtils.isEmpty(lastDoorBellNo)) {
                for (int i = 0; i < mDoorbells.size(); i++) {
                    if (lastDoorBellNo.equals(mDoorbells.get(i).getDevice_name())) {
                        mCurrentDoorBell = mDoorbells.get(i);
                        tv_title.setText(getString(R.string.current_device) + mCurrentDoorBell.getAlias());
                        if (mCurrentDoorBell.getIsOnLine() == 1) {
                            tv_conncet_video.setVisibility(View.VISIBLE);
                            rl_offline_msg.setVisibility(View.GONE);
                            tv_title.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            tv_conncet_video.setVisibility(View.GONE);
                            rl_offline_msg.setVisibility(View.VISIBLE);
                            tv_title.setTextColor(getResources().getColor(R.color.white));
                        }
                        break;
                    }
                }
            }
            Timber.e("-----mCurrentDoorBell:" + mCurrentDoorBell + "--->" + mDoorbells.get(0));
            if (mCurrentDoorBell == null) {
                mCurrentDoorBell = mDoorbells.get(0);
                tv_title.setText(getString(R.string.current_device) + mCurrentDoorBell.getAlias());
                if (mCurrentDoorBell.getIsOnLine() == 1) {
                    tv_conncet_video.setVisibility(View.VISIBLE);
                    rl_offline_msg.setVisibility(View.GONE);
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_conncet_video.setVisibility(View.GONE);
                    rl_offline_msg.setVisibility(View.VISIBLE);
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Saves the selected device name and closes the call dialog when the screen leaves view; with
     * no devices, lastDoorBellNo holds the empty string set by initData, so the saved name is
     * cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCurrentDoorBell != null)
            lastDoorBellNo = mCurrentDoorBell.getDevice_name();
        if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null &&
                mCommonProgressDialog.getDialog().isShowing()) {
            mCommonProgressDialog.dismiss();
        }
        SharePreUtil.getInstance(this).setString("last_door_bell_no", lastDoorBellNo);
    }

    /**
     * The main swipe sends a reboot command for the selected device through setDoorBellParams; the
     * spinner stops on either callback, and nothing else on screen changes.
     */
    @Override
    public void onRefresh() {
        DoorBellAction.getInstance(this).setDoorBellParams("command", mCurrentDoorBell.getDevice_name(), "reboot", new HttpCallBackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (srl_refresh != null && srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String errorCode) {
                if (srl_refresh != null && srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }

            }
        });
    }

    /**
     * Recomputes the height from the wrapper's count each time it opens, since the device list can
     * change after the popup was built. Example: a count of 4 gives 63 dp times 4, and any count
     * above 5 gives 63 dp times 6.
     */
    private void showDoorBellsWindow() {
        mVideoWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mHeaderAndFooterWrapper.getItemCount() > 5)

        {
            mVideoWindow.setHeight(ScreenUtil.dip2px(this, 63) * 6);
        } else

        {
            mVideoWindow.setHeight(ScreenUtil.dip2px(this, 63) * (mHeaderAndFooterWrapper.getItemCount()));
        }

        // The showAsDropDown overload that takes a gravity exists from API 19, so earlier versions
        // use the one without it; both shift the popup 16 dp to the right.
        if (

                Build.VERSION.SDK_INT >= 19)

        {
            mVideoWindow.showAsDropDown(ll_door_bell_list, ScreenUtil.dip2px(this, 16), 0, Gravity.CENTER);
        } else {
            mVideoWindow.showAsDropDown(ll_door_bell_list, ScreenUtil.dip2px(this, 16), 0);
        }

    }

    /**
     * Starts a video call with the selected device. It shows a toast and stops if there is no
     * device or it is offline, and it does nothing when the device id equals this client's own id
     * or the waiting dialog is already up. Otherwise it shows the waiting dialog and calls
     * startChat; the outcome comes back as video_call_event broadcasts.
     */
    private void connectDevice() {
        if (mCurrentDoorBell == null || mCurrentDoorBell.getIsOnLine() != 1) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.device_offline));
            return;
        }
        if (mCurrentDoorBell.getDevice_anychat_id() == DoorBellControlCenter.mSelfUserId)
            return;
        if (mCommonProgressDialog != null
                && mCommonProgressDialog.getDialog() != null
                && mCommonProgressDialog.getDialog().isShowing()) {
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the state is saved; the add
        // is lost if the activity is then recreated.
        beginTransaction.add(mCommonProgressDialog, "CommonProgressDialog");
        beginTransaction.commitAllowingStateLoss();
        mControlCenter.startChat(mCurrentDoorBell.getDevice_anychat_id());
    }

    /**
     * Shows the loading dialog; when the control center reports a login, it first sends the exit
     * request, and it releases ControlCenter whether that request succeeds or fails, dismissing
     * the dialog each time.
     */
    private void logout() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        if (DoorBellControlCenter.sIsAnychatLogin) {
            DoorBellAction.getInstance(this).exitLoginDoorBell(new HttpCallBackListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ControlCenter.release(DoorBellHomeActivity.this);
                }

                @Override
                public void onFailure(String errorCode) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ControlCenter.release(DoorBellHomeActivity.this);
                }
            });
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            ControlCenter.release(this);
        }
    }

    /**
     * Opens the factory's password dialog; on confirm it closes the dialog and sends the account
     * with the old and new passwords. On success it shows a toast and releases ControlCenter;
     * error code 002 shows the wrong-password message, and any other code shows the generic edit
     * error.
     */
    private void changePwd() {
        DialogFactory.getDialogFactory().create(this, 4)
                .setOnChangePwdDialogListener(new OnChangePwdDialogListener() {
                    @Override
                    public void onConfirm(String oldPwd, String newPwd) {
                        DialogFactory.getDialogFactory().dissmiss();
                        DoorBellAction.getInstance(getApplicationContext()).editPwd(mDoorBellUser.getAccount(), oldPwd, newPwd, new HttpCallBackListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.edit_succ));
                                ControlCenter.release(getApplicationContext());
                            }

                            @Override
                            public void onFailure(String errorCode) {
                                if ("002".equals(errorCode)) {
                                    ToastUtil.showToast(getApplicationContext(), getString(R.string.pwd_error));

                                } else {
                                    ToastUtil.showToast(getApplicationContext(), getString(R.string.edit_error));
                                }
                            }
                        });
                    }
                }).commit();
    }

    /**
     * Fetches the accounts bound to the selected device and shows them in a drop-down under the
     * user-list row; a null or empty result, or a failure, shows nothing. synchronized covers only
     * starting the request, because the callback runs later outside the lock.
     */
    private synchronized void showBindUsersWindow() {
        DoorBellAction.getInstance(this).getBindDoorBellUsers(mCurrentDoorBell.getDevice_name(), new HttpCallBackListener<List<String>>() {
            @Override
            public void onSuccess(List<String> bindDoorBellUsers) {
                // The reply can arrive after the screen has started closing, so no popup is shown
                // then.
                if (isFinishing() || getSupportFragmentManager() == null) //判断这个activity页面是否存在
                    return;
                if (bindDoorBellUsers == null || bindDoorBellUsers.size() == 0)
                    return;
                CommonAdapter<String> adapter = new CommonAdapter<String>(getApplicationContext(), R.layout.rv_bind_users_item, bindDoorBellUsers) {
                    @Override
                    protected void convert(ViewHolder holder, String user, int position) {
                        holder.setText(R.id.tv_account, user);
                    }
                };
                View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bind_users_item_layout, null);

                // The popup is created only once and later calls just swap its content view, so
                // its size comes from the first result: more than 5 accounts gives wrap width and
                // 718 pixels of height, otherwise full width and wrap height.
                if (mBindUsersWindow == null) {
                    if (bindDoorBellUsers.size() > 5) {
                        mBindUsersWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, 718);
                    } else {
                        mBindUsersWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    // 复用窗口时换上新的列表视图
                    mBindUsersWindow.setContentView(contentView);
                }
                mBindUsersWindow.setFocusable(true);
                mBindUsersWindow.setBackgroundDrawable(new BitmapDrawable());
                mBindUsersWindow.showAsDropDown(ll_user_list);
                // The adapter is attached to the recycler found in the new content view, after the
                // popup is already showing.
                RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_content);
                rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                rv.setAdapter(adapter);
            }

            @Override
            public void onFailure(String errorCode) {

            }
        });

    }

    /**
     * Saves the selection, closes both dialogs and undoes the receiver registration and service
     * binding made in init; unregisterReceiver and unbindService throw if those calls were never
     * made.
     */
    @Override
    public void onDestroy() {
        if (mCurrentDoorBell != null)
            lastDoorBellNo = mCurrentDoorBell.getDevice_name();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null &&
                mCommonProgressDialog.getDialog().isShowing()) {
            mCommonProgressDialog.dismiss();
        }
        unregisterReceiver(mReceiver);
        unbindService(mServiceConnection);
        // Written before super.onDestroy, so the last selected name is stored even when onStop did
        // not save it.
        SharePreUtil.getInstance(this).setString("last_door_bell_no", lastDoorBellNo);
        super.onDestroy();
    }


    /**
     * After a device is added or unbound, logs in again with the account and password kept in
     * preferences to get a fresh DoorBellUser. It hands that user to the service when bound,
     * refills mDoorbells, reloads friend data, picks the device again and redraws the list. A null
     * user or a failed login leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_DOORBELL_REQUEST || requestCode == UNBIND_DOORBELL_REQUEST) {
                String account = SharePreUtil.getInstance(this).getString("account", "");
                String pwd = SharePreUtil.getInstance(this).getString("pwd", "");
                DoorBellAction.getInstance(getApplicationContext()).loginDoorBell(account, pwd, new HttpCallBackListener<DoorBellUser>() {

                    @Override
                    public void onSuccess(DoorBellUser doorbellUser) {
                        if (doorbellUser == null) {
                            return;
                        }
                        mDoorBellUser = doorbellUser;
                        if (mBinder != null) {
                            mBinder.updateDoorbellUser(mDoorBellUser);
                        }
                        Timber.e("---------doorbell:" + doorbellUser);
                        mDoorbells.clear();
                        mDoorbells.addAll(mDoorBellUser.getUserDevices());
                        DoorBellControlCenter.getInstance(getApplicationContext()).getFriendDatas(mDoorBellUser);
                        // initData must run after the refill because it reads mDoorbells and the
                        // new device count.
                        initData();
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        Timber.e("------errorcode:" + errorCode);
                    }
                });

            }
        }
    }

    /**
     * Adapter callback: when the updated device has the selected device's name, the selection is
     * switched to the new object; updates for other devices are ignored.
     */
    @Override
    public void updateDevice(DoorBellBean device) {
        if (mCurrentDoorBell.getDevice_name().equals(device.getDevice_name())) {
            mCurrentDoorBell = device;
        }
    }

    /**
     * Handles the four registered broadcasts and does nothing once the activity is finishing.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || getSupportFragmentManager() == null) //判断这个activity页面是否存在
                return;
            switch (intent.getAction()) {

                // A login result only closes the loading dialog.
                case "cn.garlefen.eagleking.login_result_msg":// 定义登录用户结果返回消息
                    int dwErrorCode = intent.getIntExtra("dwErrorCode", 0);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case "cn.garlefen.eagleking.user_info_event":
                    String type = intent.getStringExtra("type");
                    //好友在线状态或好友用户信息变化
                    if ("type_anychat_friend_status".equals(type) || "type_anychat_user_info_update".equals(type)) {
                        // Reloads friend data and redraws the list. It then copies the online flag
                        // from the list entry whose anychat id matches the selected device, or
                        // falls back to the first device when none matches. Example: a selected id
                        // 7 found with flag 0 shows the offline banner.
                        mControlCenter.getFriendDatas(mDoorBellUser);
                        if (mHeaderAndFooterWrapper != null) {
                            mHeaderAndFooterWrapper.notifyDataSetChanged();
                        }
                        // A device count of zero ends the handler here, leaving no device to show.
                        if (mDoorBellUser.getDevice_count() == 0)
                            return;
                        boolean isContains = false;
                        for (DoorBellBean d : mDoorbells) {
                            if (d.getDevice_anychat_id() == mCurrentDoorBell.getDevice_anychat_id()) {
                                mCurrentDoorBell.setIsOnLine(d.getIsOnLine());
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            mCurrentDoorBell = mDoorbells.get(0);
                        }
                        tv_title.setText(getString(R.string.current_device) + mCurrentDoorBell.getAlias());
                        if (mCurrentDoorBell.getIsOnLine() == 1) {
                            tv_conncet_video.setVisibility(View.VISIBLE);
                            rl_offline_msg.setVisibility(View.GONE);
                            tv_title.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            tv_conncet_video.setVisibility(View.GONE);
                            rl_offline_msg.setVisibility(View.VISIBLE);
                            tv_title.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    break;

                case "cn.garlefen.eagleking.doorbell_login_result"://登录门铃结果
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case "cn.garlefen.eagleking.video_call_event"://视频呼叫消息
                    // While a call is in progress, every video event is ignored here.
                    if (DoorBellControlCenter.sIsCalling) {
                        return;
                    }
                    type = intent.getStringExtra("type");
                    // Each int extra defaults to 0 when it is missing, and for dwErrorCode that
                    // default takes the success path in the reply case.
                    int dwUserId = intent.getIntExtra("dwUserId", 0);
                    dwErrorCode = intent.getIntExtra("dwErrorCode", 0);
                    int dwFlags = intent.getIntExtra("dwFlags", 0);
                    int dwParam = intent.getIntExtra("dwParam", 0);
                    String userStr = intent.getStringExtra("userStr");
                    // The type extra picks the call stage: reply, start or finish; any other type
                    // does nothing.
                    switch (type) {
                        case "type_brac_videocall_event_reply"://请求连接得到回复
                            // The reply goes to the control center first. Code 0 changes the
                            // dialog text to connecting; 100104 closes the dialog and shows the
                            // device's text when userStr is non-empty, or else a refusal message;
                            // 100103 shows the busy message; any other code shows a connect
                            // failure.
                            mControlCenter.VideoCall_SessionReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
                            if (dwErrorCode == 0) {
                                Timber.e("------------请求得到猫眼回复");
                                if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null) {
                                    mCommonProgressDialog.setHintContent(getString(R.string.connecting));
                                }
                            } else if (dwErrorCode == 100104) {
                                Timber.i("----目标用户拒绝会话");
                                if (mCommonProgressDialog != null
                                        && mCommonProgressDialog.getDialog() != null
                                        && mCommonProgressDialog.getDialog().isShowing()) {
                                    mCommonProgressDialog.dismiss();
                                }
                                if (userStr != null && !userStr.contentEquals("")) {
                                    Timber.i("------设备端在用户绑定房间");
                                    ToastUtil.showToast(getApplicationContext(), userStr);
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), R.string.str_returncode_requestrefuse);
                                }
                            } else if (dwErrorCode == 100103) {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.device_busy));
                                if (mCommonProgressDialog != null
                                        && mCommonProgressDialog.getDialog() != null
                                        && mCommonProgressDialog.getDialog().isShowing()) {
                                    mCommonProgressDialog.dismiss();
                                }
                            } else {
                                ToastUtil.showToast(getApplicationContext(), R.string.connect_fail);
                                if (mCommonProgressDialog != null
                                        && mCommonProgressDialog.getDialog() != null
                                        && mCommonProgressDialog.getDialog().isShowing()) {
                                    mCommonProgressDialog.dismiss();
                                }
                            }
                            break;
                        case "type_brac_videocall_event_start"://开始进入视频通话窗口
                            Timber.e("--------->开始进入会话窗口");
                            // Passes the selected device and the call parameters to the control
                            // center, which the log text says enters the call window, then closes
                            // the waiting dialog.
                            mControlCenter.videoCall_SessionStart(DoorBellHomeActivity.this, mCurrentDoorBell, dwFlags, dwParam, userStr);
                            if (mCommonProgressDialog != null
                                    && mCommonProgressDialog.getDialog() != null
                                    && mCommonProgressDialog.getDialog().isShowing()) {
                                mCommonProgressDialog.dismiss();
                            }

                            break;
                        // A finish event only closes the waiting dialog if it is still showing.
                        case "type_brac_videocall_event_finish":// 结束猫眼窗口
                            if (mCommonProgressDialog != null
                                    && mCommonProgressDialog.getDialog() != null
                                    && mCommonProgressDialog.getDialog().isShowing()) {
                                mCommonProgressDialog.dismiss();
                            }
                            break;
                    }
                    break;
            }
        }
    }
}
