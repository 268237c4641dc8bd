/*
 * Drives the camera-management screen: it builds a list of per-room camera groups for the view,
 * and when the user taps a camera it opens a menu of dialogs for moving, renaming, changing the
 * password, deleting, flipping the image, network and recording settings, firmware update and
 * setting the clock. Server-side changes run in AsyncTask subclasses that parse a JSON reply or
 * the "SERVER_EXCEPTION" marker and then update the in-memory model, the local database and the
 * view. Device commands go through P2PHandler, and their results come back either as broadcasts or
 * as EventBus messages. Call registerBroadcast before those results can arrive and
 * unregisterBroadcast to stop them. Many fields (the tapped camera, its id and password, the time
 * widgets, the update dialog) are shared between the click handlers and the later result
 * callbacks.
 */
package com.cyvelin.smartlife.presenter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.DateNumericAdapter;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.CameraInfo;
import com.cyvelin.smartlife.greendao.model.RoomInfo;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.Utils;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.fragment.NetControlFragment;
import com.cyvelin.smartlife.view.fragment.RecordVedioFragment;
import com.cyvelin.smartlife.view.iview.ICameraManageView;
import com.cyvelin.smartlife.widget.CircleProgressView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.OnWheelScrollListener;
import com.cyvelin.smartlife.widget.WheelView;
import com.p2p.core.P2PHandler;
import com.p2p.core.utils.DelayThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理逻辑
 */
public class CameraManagePresenter extends BasePresenter {

    /**
     * Used for inflating layouts, reading string resources, registering the receiver and every
     * database call. It is held for the presenter's whole life.
     */
    private Context context;
    /**
     * The only output channel: list binding, loading spinner, toasts and the empty-page switch all
     * go through it.
     */
    private ICameraManageView cameraManageView;
    /**
     * 摄像头列表
     */
    private List<Category> listCameras = new ArrayList<Category>();
    /**
     * 移动设备到其他房间
     */
    private int roomPosition = 0;
    /**
     * The plain new password from the last editPass call. It is kept until the device confirms the
     * change, then sent to the server by ModifyCameraPass and copied into the model.
     */
    private String init_new;
    /**
     * The camera most recently tapped in the list. The password-result handler, ModifyCameraPass
     * and MoveIr read this field rather than a copy, so they act on whichever camera was tapped
     * last.
     */
    private CameraModel cameraModel;
    /**
     * OnItemClick监听
     */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        // Opens the edit menu for the tapped camera, but only in a family the user owns. Each menu
        // button closes the menu and opens its own dialog or fragment.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In a family the user does not own, the else branch only shows a no-permission notice
            // and nothing else is set up.
            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()) {
                // The adapter item is cast straight to CameraModel, so every clickable row must
                // hold one.
                cameraModel = (CameraModel) parent.getAdapter().getItem(position);
                MAlertDialog.Builder builder = new MAlertDialog.Builder(context);
                final View menuView = LayoutInflater.from(context).inflate(R.layout.device_menu, null);
                Button btnMoveRoom = (Button) menuView.findViewById(R.id.btnMoveRoom);
                Button btnEdit = (Button) menuView.findViewById(R.id.btn_updatename);
                Button PwEdit = (Button) menuView.findViewById(R.id.btn_updatepass);
                Button btnDelete = (Button) menuView.findViewById(R.id.btn_delete);
                Button btnReverse = (Button) menuView.findViewById(R.id.btn_reverse);
                Button btnNetSet = (Button) menuView.findViewById(R.id.btn_net_set);
                Button btnRecord = (Button) menuView.findViewById(R.id.btn_record);
                Button btn_update_device = (Button) menuView.findViewById(R.id.btn_update_device);
                Button btn_update_time = (Button) menuView.findViewById(R.id.btn_update_time);
                builder.setContentView(menuView);
                builder.setTitle(context.getString(R.string.camera_manage));
                builder.setCanceledOnTouchOutside(true);
                // This local d shadows the field d that belongs to the firmware-update progress
                // dialog. Each button here dismisses the menu through this local.
                final MAlertDialog d = builder.create();
                d.setTitle(context.getString(R.string.edit_camera_title));
                d.show();
                // The id and password are copied into fields because the firmware-update dialogs
                // and the cancel button read them later, after this handler has returned.
                camera_id = String.valueOf(cameraModel.getCameraId());
                camera_pass = cameraModel.getPassword();
                //编辑摄像头菜单
                btnMoveRoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The move flow shows a spinner of the current family's room names. The
                        // chosen position is later used as an index into getRooms(), so the names
                        // and rooms must be in the same order.
                        d.dismiss();
                        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_select_family, null);
                        Spinner spinner = (Spinner) contentView.findViewById(R.id.spinnerFamily);
                        ArrayList<String> listName = FamilyManager.getFamilyManager().getRoomNames();
                        // With no room names, one placeholder entry is shown so the spinner is not
                        // empty.
                        if (listName == null) {
                            listName = new ArrayList<>();
                            listName.add("\u6682\u65e0\u623f\u95f4");
                        }
                        SpinnerAdapter arrayAdapter = new SpinnerAdapter(context);
                        arrayAdapter.setInfos(listName);
                        spinner.setAdapter(arrayAdapter);
                        // A camera that already has a room starts with that room selected. A
                        // camera with no room starts at the spinner's default position.
                        if (cameraModel.getRoom() != null) {
                            spinner.setSelection(FamilyManager.getFamilyManager().getRoomPositionById(cameraModel.getRoom().getId()));
                        }
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The choice is kept in the roomPosition field, because the OK
                                // handler below is a separate callback that needs it.
                                roomPosition = position;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        new MAlertDialog.Builder(context)
                                .setTitle(R.string.select_room)
                                .setContentView(contentView)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        RoomModel roomModel_old = cameraModel.getRoom();
                                        // newRoom is true when the camera has no room or the
                                        // selected position differs from its current room's
                                        // position. For example, a camera whose room is at
                                        // position 2, with position 2 still selected, makes the
                                        // handler return without doing anything.
                                        boolean newRoom = !(cameraModel.getRoom() != null && roomPosition == FamilyManager.getFamilyManager().getRoomPositionById(cameraModel.getRoom().getId()));
                                        if (!newRoom) return;
                                        RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(roomPosition);
                                        // 移动房间
                                        if (roomModel.addCamera(cameraModel)) {// 移动成功
                                            MoveCamera(cameraModel.getCameraId() + "", roomModel_old == null ? -1 : roomModel_old.getId(), roomModel.getId());
                                        } else {
                                            cameraManageView.ishowToast(context.getString(R.string.same_name_device_already));
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create().show();
                    }
                });
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        MAlertDialog.Builder cameraBuilder = new MAlertDialog.Builder(context);
                        // The rename dialog starts with the current name, and the cursor is placed
                        // after its last character.
                        View cameraView = LayoutInflater.from(context).inflate(R.layout.layout_edit_camera, null);
                        final EditText cameraname = (EditText) cameraView.findViewById(R.id.btn_editename);
                        cameraname.setText(cameraModel.getName());
                        cameraname.setSelection(cameraModel.getName().length());
                        cameraBuilder.setContentView(cameraView);
                        cameraBuilder.setTitle(context.getString(R.string.edit_camera_title));
                        new Tools().setEditTextInhibitInputSpeChat(cameraManageView.igetActivity(), cameraname);
                        cameraBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty or all-space field is rejected. The name is formatted
                                // and trimmed after this check.
                                if (!"".equals(cameraname.getText().toString().trim())) {
                                    // UpdateCamera gets the model itself, so on success it can set
                                    // the new name on the same object the list shows.
                                    new UpdateCamera(cameraModel.getCameraId(), GetLocalImageManager.getManager().format(cameraname.getText().toString()).trim(), cameraModel).execute();
                                    dialog.dismiss();
                                } else {
                                    cameraManageView.ishowToast(context.getString(R.string.camera_name_empty));
                                }
                            }
                        });
                        cameraBuilder.setNegativeButton(context.getString(R.string.cancel), null);
                        cameraBuilder.create().show();
                    }
                });
                //修改密码
                PwEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        MAlertDialog.Builder cameraBuilder = new MAlertDialog.Builder(context);
                        final View modifyview = LayoutInflater.from(context).inflate(R.layout.layout_modify_password, null);
                        cameraBuilder.setContentView(modifyview);
                        cameraBuilder.setTitle(context.getString(R.string.update_pass)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The three fields are looked up when OK is pressed, so they hold
                                // whatever the user has typed.
                                final EditText oldpass = (EditText) modifyview.findViewById(R.id.edit_oldpass);
                                final EditText enturepass = (EditText) modifyview.findViewById(R.id.edit_enturepass);
                                final EditText newpass = (EditText) modifyview.findViewById(R.id.edit_newpass);
                                // Checks are in order: the new password must have at least six
                                // characters, then match the confirmation (both trimmed). The
                                // error branches only mark the field with setError and don't call
                                // dismiss. The old password is not checked here.
                                if (newpass.getText().length() < 6) {
                                    newpass.setError(context.getString(R.string.password_length_incorrect));
                                } else if (newpass.getText().toString().trim().equals(enturepass.getText().toString().trim())) {
                                    dialog.dismiss();
                                    // A password that Tools judges too simple needs a second
                                    // confirmation. In both paths editPass gets the same trimmed
                                    // old and new values.
                                    if (new Tools().isSimplePass(newpass.getText().toString().trim())) {
                                        new MAlertDialog.Builder(context)
                                                .setTitle(R.string.pass_too_simple)
                                                .setMessage(R.string.pass_too_simple_desc)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        editPass(cameraModel, oldpass.getText().toString().trim(), newpass.getText().toString().trim());
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, null)
                                                .create()
                                                .show();
                                    } else {
                                        editPass(cameraModel, oldpass.getText().toString().trim(), newpass.getText().toString().trim());
                                    }
                                } else {
                                    enturepass.setError(context.getString(R.string.password_not_confirm));
                                }
                            }
                        });
                        cameraBuilder.setNegativeButton(R.string.cancel, null);
                        cameraBuilder.create().show();
                    }
                });
                //删除设备
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        MAlertDialog.Builder alertBuilder = new MAlertDialog.Builder(context);
                        alertBuilder.setTitle(context.getString(R.string.dialog_delete))
                                .setMessage(R.string.ensure_delete_camera)
                                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion runs only after this confirmation. The view and
                                        // database are updated in DeleteCamera.onPostExecute once
                                        // the server reports success.
                                        new DeleteCamera(cameraModel.getCameraId()).execute();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(context.getString(R.string.cancel), null);
                        alertBuilder.create().show();
                    }
                });
                btnReverse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        MAlertDialog.Builder alertBuilder = new MAlertDialog.Builder(context);
                        alertBuilder.setTitle(context.getString(R.string.dialog_reverse_image));
                        alertBuilder.setMessage(context.getString(R.string.dialog_ensure_reverse));
                        alertBuilder.setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // The model's flag is flipped before the command is sent,
                                        // then sent as 1 when set and 0 when cleared. The model is
                                        // not changed back on failure. Only the SET_IMAGE_REVERSE
                                        // broadcast produces a message to the user.
                                        cameraModel.setReserveImg(!cameraModel.getReserveImg());
                                        P2PHandler.getInstance().setImageReverse(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()), cameraModel.getReserveImg() ? 1 : 0);
                                    }
                                });
                        alertBuilder.setNegativeButton(context.getString(R.string.cancel), null);
                        alertBuilder.create().show();
                    }
                });
                //网络配置
                btnNetSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        //给碎片传值
                        Bundle bundle = new Bundle();
                        // The fragment receives the password already passed through EntryPassword,
                        // under "Camera_pass", and the numeric id under "Camera_id".
                        // RecordVedioFragment below uses the same keys.
                        bundle.putString("Camera_pass", P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
                        bundle.putInt("Camera_id", cameraModel.getCameraId());
                        fmcamera = cameraManageView.igetActivity().getFragmentManager();
                        ftx = fmcamera.beginTransaction();
                        NetControlFragment fragmentN = new NetControlFragment();
                        fragmentN.setArguments(bundle);
                        // The network fragment goes on the back stack under tag "net", so Back
                        // returns to this screen. The recording fragment below is not added to the
                        // back stack.
                        ftx.addToBackStack(null);
                        ftx.replace(R.id.setting_fragment, fragmentN, "net");
                        ftx.commit();
                    }
                });
                //录像配置管理
                btnRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // The list's adapter is removed before the recording fragment is placed in
                        // R.id.setting_fragment.
                        cameraManageView.getListView().setAdapter(null);
                        //给碎片传值
                        Bundle bundle = new Bundle();
                        bundle.putString("Camera_pass", P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
                        bundle.putInt("Camera_id", cameraModel.getCameraId());
                        bundle.putString("sub_type", cameraModel.getSubType() + "");
                        RecordVedioFragment fragmentN = new RecordVedioFragment();
                        fragmentN.setArguments(bundle);
                        fmcamera = cameraManageView.igetActivity().getFragmentManager();
                        ftx = fmcamera.beginTransaction();
                        ftx.replace(R.id.setting_fragment, fragmentN, "vedio");
                        ftx.commit();
                    }
                });
                //在线升级
                btn_update_device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // The loading spinner stays until a check-update broadcast hides it (ACK
                        // with 9999/9998, or one of the handled RET results).
                        cameraManageView.ishowLoading(true);
                        P2PHandler.getInstance().checkDeviceUpdate(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
                    }
                });
                //时间校正
                btn_update_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // The current device time and settings are requested before the dialog is
                        // built. The RET_GET_TIME broadcast writes into devcie_time and
                        // time_progress, which are assigned just below.
                        P2PHandler.getInstance().getDeviceTime(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
                        P2PHandler.getInstance().getNpcSettings(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
                        MAlertDialog.Builder time_builder = new MAlertDialog.Builder(context);
                        View timeView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_time, null);
                        time_builder.setContentView(timeView);
                        // These views are kept in fields because the receiver updates them when
                        // the device's time arrives or a set-time result comes back.
                        devcie_time = (TextView) timeView.findViewById(R.id.tv_device_time);
                        time_progress = (ProgressBar) timeView.findViewById(R.id.progressBar_time);
                        final Calendar calendar = Calendar.getInstance();
                        int cur_year = calendar.get(Calendar.YEAR);
                        Year = (WheelView) timeView.findViewById(R.id.date_year);
                        // The year wheel covers 2015 to 2100 and starts at the current year's
                        // offset; in 2024 that is item 9. Only year, month and day get
                        // scrollListener, so only they change the number of days.
                        DateNumericAdapter yearAdapter = new DateNumericAdapter(context, 2015, 2100);
                        Year.setViewAdapter(yearAdapter);
                        Year.setCurrentItem(cur_year - 2015);
                        Year.addScrollingListener(scrollListener);
                        Year.setCyclic(true);
                        // Calendar.MONTH counts from 0, so one is added and the item is month
                        // minus one. In March, MONTH is 2, cur_month is 3 and the wheel starts at
                        // item 2.
                        int cur_month = calendar.get(Calendar.MONTH) + 1;
                        Month = (WheelView) timeView.findViewById(R.id.date_month);
                        DateNumericAdapter monthAdapter = new DateNumericAdapter(context, 1, 12);
                        Month.setViewAdapter(monthAdapter);
                        Month.setCurrentItem(cur_month - 1);
                        Month.addScrollingListener(scrollListener);
                        Month.setCyclic(true);
                        int cur_day = calendar.get(Calendar.DAY_OF_MONTH);
                        Day = (WheelView) timeView.findViewById(R.id.date_day);
                        DateNumericAdapter dayAdapter = new DateNumericAdapter(context, 1, 31);
                        Day.setViewAdapter(dayAdapter);
                        // The day wheel starts with 31 entries, and item = day - 1; the 15th is
                        // item 14. updateTimeStatus narrows the range after year or month
                        // scrolling.
                        Day.setCurrentItem(cur_day - 1);
                        Day.addScrollingListener(scrollListener);
                        Day.setCyclic(true);
                        int cur_hour = calendar.get(Calendar.HOUR_OF_DAY);
                        Hour = (WheelView) timeView.findViewById(R.id.date_hour);
                        DateNumericAdapter hourAdapter = new DateNumericAdapter(context, 0, 23);
                        Hour.setViewAdapter(hourAdapter);
                        // Hour and minute adapters start at 0, so the current value is used as the
                        // item index directly.
                        Hour.setCurrentItem(cur_hour);
                        Hour.setCyclic(true);
                        int cur_min = calendar.get(Calendar.MINUTE);
                        Min = (WheelView) timeView.findViewById(R.id.date_min);
                        DateNumericAdapter minAdapter = new DateNumericAdapter(context, 0, 59);
                        Min.setViewAdapter(minAdapter);
                        Min.setCurrentItem(cur_min);
                        Min.setCyclic(true);
                        time_builder.setTitle(R.string.set_time);
                        time_builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress bar is shown until the RET_SET_TIME or
                                // ACK_RET_SET_TIME broadcast hides it.
                                time_progress.setVisibility(View.VISIBLE);
                                // DelayThread, with a delay argument of 0, reads the five wheel
                                // positions, builds the time string with Utils.convertDeviceTime
                                // and sends it with setDeviceTime. The string is kept in
                                // modify_time so the success broadcast can display it.
                                new DelayThread(0, new DelayThread.OnRunListener() {
                                    @Override
                                    public void run() {
                                        modify_time = new Utils().convertDeviceTime(Year.getCurrentItem() + 15, Month.getCurrentItem() + 1, Day.getCurrentItem() + 1, Hour.getCurrentItem(), Min.getCurrentItem());
                                        P2PHandler.getInstance().setDeviceTime(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()), modify_time);
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        });
                        time_builder.setNegativeButton(R.string.cancel, null);
                        time_builder.create().show();
                    }
                });
            } else {
                new MAlertDialog.Builder(context)
                        .setTitle(R.string.no_permission)
                        .setMessage(R.string.cant_edit_family)
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        }
    };
    //设置时间监听
    private boolean wheelScrolled = false;
    /**
     * Starting and finishing a scroll both call updateTimeStatus, so the day range follows the
     * selected year and month.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
            updateTimeStatus();
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateTimeStatus();
        }
    };
    /**
     * Assigned only when the set-time dialog is built. The receiver's time branches use it.
     */
    private ProgressBar time_progress;
    /**
     * Shows the device's reported time; after a set-time reply it shows modify_time on success or
     * is cleared on failure.
     */
    private TextView devcie_time;
    /**
     * 获取广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Turns each registered P2P result action into view updates. ACK actions report whether a
        // command reached the device (9999 shows the password-error message, 9998 the
        // network-error message), and RET actions carry the device's answer.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rebuilds listCameras in place, one Category per room of the current family, then
            // refreshes the view and the empty page. It is the same list object that was bound in
            // initCamera.
            if (action.equals("com.cyvelin.smartlifeGET_CAMERA_COMPLETE")) {// 获取摄像头完成
                cameraManageView.refreshDone();
                cameraManageView.ishowLoading(false);
                if (listCameras != null) {
                    listCameras.clear();
                }
                FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                if (familyModel != null) {
                    for (RoomModel roomModel : familyModel.getRooms()) {
                        Category category = new Category(roomModel.getName());
                        for (CameraModel cameraModel : roomModel.getCameras()) {
                            category.addItem(cameraModel);
                        }
                        listCameras.add(category);
                    }
                }
                cameraManageView.inotifyDataSetChanged();
                notifyEmpty();
            } else if (action.equals("com.RYD.jishismart.RET_GET_TIME")) {
                String time = intent.getStringExtra("time");
                devcie_time.setText(time);
                time_progress.setVisibility(View.GONE);
            } else if (action.equals("com.RYD.jishismart.ACK_RET_GET_TIME")) {
                int result = intent.getIntExtra("result", -1);
                // Only 9999 and 9998 are handled. Any other ACK result leaves the progress bar as
                // it is and waits for the RET broadcast.
                if (result == 9999) {
                    time_progress.setVisibility(View.GONE);
                    cameraManageView.ishowToast(context.getString(R.string.pass_error));
                } else if (result == 9998) {
                    time_progress.setVisibility(View.GONE);
                    cameraManageView.ishowToast(context.getString(R.string.internet_exception));
                }
            } else if (action.equals("com.RYD.jishismart.ACK_RET_SET_TIME")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    time_progress.setVisibility(View.GONE);
                    cameraManageView.ishowToast(context.getString(R.string.pass_error));
                } else if (result == 9998) {
                    time_progress.setVisibility(View.GONE);
                    cameraManageView.ishowToast(context.getString(R.string.internet_exception));
                }
            } else if (action.equals("com.RYD.jishismart.RET_SET_TIME")) {
                int result = intent.getIntExtra("result", -1);
                // 0 is success and shows the time that was sent. Any other value, including the -1
                // default when the extra is missing, clears the time text.
                if (result == 0) {// Modify Success
                    time_progress.setVisibility(View.GONE);
                    devcie_time.setText(modify_time);
                    cameraManageView.ishowToast(context.getString(R.string.edit_success));
                } else {// Modify Failed
                    time_progress.setVisibility(View.GONE);
                    devcie_time.setText("");
                    cameraManageView.ishowToast(context.getString(R.string.operator_error));
                }
            } else if (action.equals("com.RYD.jishismart.SET_IMAGE_REVERSE")) {
                cameraManageView.ishowToast(context.getString(R.string.camera_revesal));
            }
            // 检查版本
            else if (action.equals("com.RYD.jishismart.ACK_RET_CHECK_DEVICE_UPDATE")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.pass_error));
                } else if (result == 9998) {
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.internet_exception));
                }
            } else if (action.equals("com.RYD.jishismart.RET_CHECK_DEVICE_UPDATE")) {
                int result = intent.getIntExtra("result", -1);
                intent.getStringExtra("cur_version");
                // Every handled result hides the loading spinner. Results 0x48 and 1 then open the
                // update confirmation through showupdate. Any other value leaves the spinner
                // showing.
                if (result == 0x36) {// The Device is Lastet
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.lastest_version_already));
                } else if (result == 0x3A) {// The Device is Updating
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.other_updating));
                } else if (result == 0x48) {// The SD Card already Exist Software
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.sd_have_soft));
                    showupdate();
                } else if (result == -1) {// Unknow Error
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.unknow_error));
                } else if (result == 1) {
                    cameraManageView.ishowLoading(false);
                    showupdate();
                }
            } else if (action.equals("com.RYD.jishismart.ACK_RET_DO_DEVICE_UPDATE")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    cameraManageView.ishowLoading(false);
                    // This d is the progress dialog from showupdateing. The dismiss needs that
                    // dialog to exist, so it expects doDeviceUpdate to have been started from
                    // showupdate.
                    d.dismiss();
                    cameraManageView.ishowToast(context.getString(R.string.pass_error));
                } else if (result == 9998) {
                    cameraManageView.ishowLoading(false);
                    d.dismiss();
                    cameraManageView.ishowToast(context.getString(R.string.internet_exception));
                }
            } else if (action.equals("com.RYD.jishismart.RET_DO_DEVICE_UPDATE")) {
                // The loading spinner is hidden on every progress broadcast, including the one
                // that follows a cancel press.
                cameraManageView.ishowLoading(false);
                int result = intent.getIntExtra("result", -1);
                int value = intent.getIntExtra("value", -1);
                // Result 1 means download progress with a value. 0x41 means completion. Any other
                // result goes to the else branch and shows the failure message.
                if (result == 0x41) {// Upgrade Complete
                    d.dismiss();
                    cameraManageView.ishowToast(context.getString(R.string.down_complete));
                } else if (result == 1) {// Upgrade Start Downlad
                    // A progress value sets the circle directly and is also stored in pro and
                    // posted to mHandler, which sets the same value again on the handler's thread.
                    // The message code is the same one that mHandler checks.
                    Message msg = new Message();
                    pro = value;
                    mCircleProgressView.setmCurrent(pro);
                    msg.what = 0x11011000;
                    mHandler.sendMessage(msg);
                } else {
                    d.dismiss();
                    cameraManageView.ishowToast(context.getString(R.string.fail));
                }
            } else if (action.equals("com.RYD.jishismart.ACK_RET_CANCEL_DEVICE_UPDATE")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    cameraManageView.ishowToast(context.getString(R.string.pass_error));
                } else if (result == 9998) {
                    cameraManageView.ishowToast(context.getString(R.string.internet_exception));
                }
            } else if (action.equals("com.RYD.jishismart.RET_CANCEL_DEVICE_UPDATE")) {
                int result = intent.getIntExtra("result", -1);
                // -1 (also the default when "result" is missing) shows the cancel-failed message.
                // Any other value shows the cancelled message. Both paths clear the loading
                // spinner that the cancel button turned on.
                if (result == -1) {
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.cancel_fail));
                } else {
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.cancel_update));
                }
            }
        }

    };

    /**
     * Only stores its collaborators. Nothing is registered or bound until initCamera and
     * registerBroadcast are called.
     */
    public CameraManagePresenter(Context context, ICameraManageView cameraManageView) {
        this.context = context;
        this.cameraManageView = cameraManageView;
    }

    /**
     * This rewrites the camera id lists of both rooms in the local database. It expects the room
     * moved to to exist there.
     */
    private void setDBAfterMoveRoom(int from_room_id, int to_room_id, String camera_id) {
        RoomInfo from = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(from_room_id));
        // The room's camera ids are a comma-separated string ending with a comma. It is rebuilt
        // without this id. For example, "3,7,9," with id 7 becomes "3,9,". A camera that had no
        // room (from_room_id -1) has no list to leave.
        if (from != null) {
            String[] ids = from.getCamera_id().split(",");
            String cids = "";
            for (String id : ids) {
                if (!id.equals(camera_id)) {
                    cids += id + ",";
                }
            }
            from.setCamera_id(cids);
            DaoHelper.getHelper().save(context, from, 1);
        }
        // The target room is read without a null check, so the move would fail with a
        // NullPointerException if to_room_id had no record.
        RoomInfo to = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(to_room_id));
        String new_roomid = "";
        String old_id = to.getCamera_id() == null ? "" : to.getCamera_id();
        // The id is appended with a trailing comma to keep the same format. For example, "3," plus
        // 7 becomes "3,7,". An unset list counts as empty.
        new_roomid = old_id + camera_id + ",";
        to.setCamera_id(new_roomid);
        DaoHelper.getHelper().save(context, to, 1);
    }

    //修改密码
    private void editPass(CameraModel camera,String old_pass,String new_pass){
        // Records the plain new password in init_new for the success path, and passes both
        // passwords through EntryPassword for setDevicePassword. The device's answer arrives as an
        // EventBus message handled in onEventMainThread.
        String old_temp = old_pass;
        String new_temp = new_pass;
        cameraManageView.ishowLoading(true);
        init_new = new_temp;
        String old_PassWord = P2PHandler.getInstance().EntryPassword(old_temp);
        String new_PassWord = P2PHandler.getInstance().EntryPassword(new_temp);
        // An exception from setDevicePassword is only printed, and the loading spinner turned on
        // above stays on.
        try {
            P2PHandler.getInstance().setDevicePassword(String.valueOf(camera.getCameraId()), old_PassWord, new_PassWord, new_temp, new_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Set only when the set-time dialog is built. updateTimeStatus and the OK handler read them,
     * so the dialog must exist before either runs.
     */
    private WheelView Year, Month, Day, Hour, Min;
    /**
     * Chooses the day range for the selected month: 31 for months 1, 3, 5, 7, 8, 10 and 12, 30 for
     * the others, and 28 or 29 for February.
     */
    private void updateTimeStatus() {
        int year = Year.getCurrentItem() + 2015;
        int month = Month.getCurrentItem() + 1;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            DateNumericAdapter dayAdapter = new DateNumericAdapter(context, 1, 31);
            Day.setViewAdapter(dayAdapter);
        } else if (month == 2) {
            boolean isLeapYear;
            // Gregorian leap rule: a century year is a leap year only when divisible by 400, other
            // years when divisible by 4. So 2100 gives 28 days, 2024 gives 29 and 2025 gives 28.
            if (year % 100 == 0)
                isLeapYear = (year % 400 == 0);
            else
                isLeapYear = (year % 4 == 0);
            if (isLeapYear) {
                // When the current day item is past the new month's last item, Day.scroll(30,
                // 2000) is called before the shorter adapter is installed. For February in a leap
                // year, items above 28 (day 30 or 31) trigger it.
                if (Day.getCurrentItem() > 28) {
                    Day.scroll(30, 2000);
                }
                DateNumericAdapter dayAdapter = new DateNumericAdapter(context, 1, 29);
                Day.setViewAdapter(dayAdapter);
            } else {
                if (Day.getCurrentItem() > 27) {
                    Day.scroll(30, 2000);
                }
                DateNumericAdapter dayAdapter = new DateNumericAdapter(context, 1, 28);
                Day.setViewAdapter(dayAdapter);
            }
        } else {
            if (Day.getCurrentItem() > 29) {
                Day.scroll(30, 2000);
            }
            DateNumericAdapter dayAdapter = new DateNumericAdapter(context, 1, 30);
            Day.setViewAdapter(dayAdapter);
        }
    }
    private FragmentTransaction ftx;// 碎片
    private FragmentManager fmcamera;
    /**
     * Written by the set-time worker thread, and shown by the receiver when RET_SET_TIME reports
     * 0.
     */
    private String modify_time;
    /**
     * Fills listCameras with one Category per room and binds that same list to the view, so later
     * in-place rebuilds appear through inotifyDataSetChanged. With no current family, nothing is
     * bound and no click listener is set.
     */
    public void initCamera() {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            for (RoomModel roomModel : familyModel.getRooms()) {
                Category category = new Category(roomModel.getName());
                for (CameraModel cameraModel : roomModel.getCameras()) {
                    category.addItem(cameraModel);
                }
                listCameras.add(category);
            }
            cameraManageView.bindListData(listCameras);
            cameraManageView.setOnItemClickListener(mOnItemClick);
        }
    }
    /**
     * Subscribes to eleven P2P result actions and to EventBus. It must be paired with
     * unregisterBroadcast, which undoes both.
     */
    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.RYD.jishismart.RET_GET_TIME");
        intentFilter.addAction("com.RYD.jishismart.RET_SET_TIME");
        intentFilter.addAction("com.RYD.jishismart.ACK_RET_GET_TIME");
        intentFilter.addAction("com.RYD.jishismart.ACK_RET_SET_TIME");
        intentFilter.addAction("com.RYD.jishismart.ACK_RET_CHECK_DEVICE_UPDATE");
        intentFilter.addAction("com.RYD.jishismart.RET_CHECK_DEVICE_UPDATE");
        intentFilter.addAction("com.RYD.jishismart.ACK_RET_DO_DEVICE_UPDATE");
        intentFilter.addAction("com.RYD.jishismart.RET_DO_DEVICE_UPDATE");
        intentFilter.addAction("com.RYD.jishismart.ACK_RET_CANCEL_DEVICE_UPDATE");
        intentFilter.addAction("com.RYD.jishismart.RET_CANCEL_DEVICE_UPDATE");
        intentFilter.addAction("com.RYD.jishismart.SET_IMAGE_REVERSE");
        // From Android 13 the overload with a flag is used, and RECEIVER_NOT_EXPORTED limits
        // delivery to the app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
        EventBus.getDefault().register(this);
    }
    public void unregisterBroadcast() {
        context.unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }
    /**
     * Delivered on the main thread by EventBus, so it can touch the view directly. It handles the
     * two password-change results and a camera-list refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String action = event.getAction();
        // 修改摄像头密码
        if (action.equals("com.cyvelin.smartlifeACK_SET_CAMERA_PASSWORD_COMPLETE")) {
            int result = (int) event.get("result", 0);
            // 9997 does nothing, so the loading spinner stays on. Every other ACK result hides it
            // and shows a message; codes not listed show the unknown-error message.
            switch (result) {
                case 9996:
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.permission_error));
                    break;
                case 9997:

                    break;
                case 9998:
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.modifypass_error));
                    break;
                case 9999:
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.prepass_error));
                    break;
                default:
                    cameraManageView.ishowLoading(false);
                    cameraManageView.ishowToast(context.getString(R.string.unknow_error));
                    break;
            }
        } else if (action.equals("com.cyvelin.smartlifeSET_CAMERA_PASSWORD_COMPLETE")) {
            int result = (Integer) event.get("result", 0);
            // Only 0 counts as success. The device has then accepted the new password, and
            // ModifyCameraPass stores it on the server using the tapped camera and init_new.
            if (0 != result) {// Failed
                cameraManageView.ishowLoading(false);
                cameraManageView.ishowToast(context.getString(R.string.modifypass_error));
            } else {// Success
                cameraManageView.ishowLoading(false);
                new ModifyCameraPass(cameraModel.getCameraId(), cameraModel.getName(), init_new, cameraModel).execute();
            }
        } else if (action.equals("com.cyvelin.smartlifeGET_CAMERA_COMPLETE")) {// 获取摄像头完成
            cameraManageView.refreshDone();
            cameraManageView.ishowLoading(false);
            if (listCameras != null) {
                listCameras.clear();
            }
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            if (familyModel != null) {
                for (RoomModel roomModel : familyModel.getRooms()) {
                    Category category = new Category(roomModel.getName());
                    for (CameraModel cameraModel : roomModel.getCameras()) {
                        category.addItem(cameraModel);
                    }
                    listCameras.add(category);
                }
            }
            cameraManageView.inotifyDataSetChanged();
            notifyEmpty();
        }
    }
    /**
     * 判断是否为空，显示空页面
     */
    public void notifyEmpty() {
        // Adds count - 1 for each Category. For two categories with counts 1 and 3 the total is 0
        // + 2 = 2, so the list is shown. A family with no rooms gives 0 and the empty page.
        int count = 0;
        for (Category category : listCameras) {
            count += category.getCount() - 1;
        }
        if (count <= 0) {
            cameraManageView.showEmpty(true);
        } else {
            cameraManageView.showEmpty(false);
        }
    }

    //升级
    private CircleProgressView mCircleProgressView;
    /**
     * The cancel button inside the download-progress dialog. Its click handler sends
     * cancelDeviceUpdate.
     */
    private Button update_cancel_btn;
    /**
     * The firmware-download dialog. The receiver dismisses it on completion, failure or an ACK
     * error.
     */
    private MAlertDialog d;
    /**
     * Copied from the tapped camera in onItemClick, and used by the firmware-update and cancel
     * calls, which have no model of their own.
     */
    private String camera_id;
    /**
     * Plain password of the tapped camera; it is passed through EntryPassword each time a command
     * is sent.
     */
    private String camera_pass;
    /**
     * Last download progress value, shared between the receiver and mHandler.
     */
    private int pro = 0;

    /**
     * Builds the progress dialog and stores it and its circle view in fields, so
     * RET_DO_DEVICE_UPDATE can move the circle and close the dialog.
     */
    private void showupdateing() {
        MAlertDialog.Builder builder = new MAlertDialog.Builder(context);
        View updateView = LayoutInflater.from(context).inflate(R.layout.layout_download_progress, null);
        mCircleProgressView = (CircleProgressView) updateView.findViewById(R.id.dp_progress);
        builder.setContentView(updateView);
        update_cancel_btn = (Button) updateView.findViewById(R.id.updatecancel);
        builder.setTitle(R.string.updating);
        d = builder.create();
        d.show();

        update_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and shows the loading spinner until the cancel result
                // broadcast hides it.
                d.dismiss();
                cameraManageView.ishowLoading(true);
                P2PHandler.getInstance().cancelDeviceUpdate(camera_id, P2PHandler.getInstance().EntryPassword(camera_pass));
            }
        });
    }
    /**
     * Asks the user to confirm. On OK it sends doDeviceUpdate first and then opens the progress
     * dialog that the progress broadcasts update.
     */
    private void showupdate() {
        cameraManageView.ishowLoading(false);
        MAlertDialog.Builder builder = new MAlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_device_update);
        builder.setMessage(R.string.update_soft);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                P2PHandler.getInstance().doDeviceUpdate(camera_id, P2PHandler.getInstance().EntryPassword(camera_pass));
                showupdateing();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    /**
     * A Handler built with no Looper argument uses the constructing thread's Looper, so the
     * presenter must be created on a thread with one. Here that is the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the progress code sent from RET_DO_DEVICE_UPDATE is acted on; it copies pro
            // into the circle view.
            if (msg.what == 0x11011000) {
                mCircleProgressView.setmCurrent(pro);
            }
        }
    };

    /**
     * 移动摄像头
     *
     * @param cameraId  设备ID
     * @param from_room_id  原始房间ID
     * @param to_room_id    目标房间ID
     */
    public void MoveCamera(final String cameraId, int from_room_id, int to_room_id) {
        // Starts the server move. Local room, preference and database updates happen only after
        // MoveIr gets a success reply.
        new MoveIr(cameraId, from_room_id, to_room_id).execute();
    }
    /**
     * Rebuilds listCameras from the current rooms after a move. With no current family it returns
     * without clearing the list, and it does not call notifyEmpty.
     */
    private void refreshRooms() {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel == null) return;
        listCameras.clear();
        for (RoomModel roomModel : familyModel.getRooms()) {
            Category category = new Category(roomModel.getName());
            for (CameraModel cameraModel : roomModel.getCameras()) {
                category.addItem(cameraModel);
            }
            listCameras.add(category);
        }
        cameraManageView.inotifyDataSetChanged();
    }
    /**
     * 删除摄像头
     */
    private class DeleteCamera extends AsyncTask {
        private int cid;
        public DeleteCamera(int cid) {
            this.cid = cid;
        }

        @Override
        protected void onPreExecute() {
            cameraManageView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread. NetManager returns either the "SERVER_EXCEPTION" marker or a
            // JSON text with "success" and, on failure, "info".
            return NetManager.getNetManager().deleteCamera(FamilyManager.getFamilyManager().getCurrentFamily().getId(), cid);
        }

        @Override
        protected void onPostExecute(Object object) {
            String value = object.toString();
            cameraManageView.ishowLoading(false);
            if (value.equals("SERVER_EXCEPTION")) {
                cameraManageView.ishowToast(context.getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jo = new JSONObject(value);
                    boolean success = jo.getBoolean("success");
                    // On success the camera's saved room id is reset to -1, its database record is
                    // deleted and REFRESH_CAMERA is posted so other screens reload. A malformed
                    // reply is only printed, after the spinner has already been hidden.
                    if (success) {
                        cameraManageView.inotifyDataSetChanged();
                        SPManager.getSPManager().setCameraRoomId(context, cid, -1);
                        CameraInfo delInfo = DaoHelper.getHelper().queryCamerafromCid(context, "" + cid);
                        DaoHelper.getHelper().delete(context, delInfo, 5);
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_CAMERA"));
                        cameraManageView.ishowToast(context.getString(R.string.tv_delete_camera_ok));
                    } else {
                        String info = jo.getString("info");
                        cameraManageView.ishowToast(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * 修改摄像头名称
     */
    private class UpdateCamera extends AsyncTask {

        private int cid;
        private String name;
        private CameraModel cameraModel;
        public UpdateCamera(int cid, String name, CameraModel cameraModel) {
            this.cid = cid;
            this.name = name;
            this.cameraModel = cameraModel;
        }

        @Override
        protected void onPreExecute() {
            cameraManageView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Sends the already formatted and trimmed name; the reply has the same JSON form as
            // the delete call.
            return NetManager.getNetManager().editCameraName(cid, name);
        }

        @Override
        protected void onPostExecute(Object object) {
            String value = object.toString();
            cameraManageView.ishowLoading(false);
            if (value.equals("SERVER_EXCEPTION")) {
                cameraManageView.ishowToast(context.getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jo = new JSONObject(value);
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        // The model and, when present, the database record both take the new name
                        // before the list is refreshed. A missing record only skips the database
                        // step.
                        cameraModel.setName(name);
                        CameraInfo etr_info = DaoHelper.getHelper().queryCamerafromCid(context, "" + cid);
                        if (etr_info != null) {
                            etr_info.setName(name);
                            DaoHelper.getHelper().save(context, etr_info, 5);
                        }
                        cameraManageView.inotifyDataSetChanged();
                        cameraManageView.ishowToast(context.getString(R.string.edit_success));
                    }else {
                        String info = jo.getString("info");
                        cameraManageView.ishowToast(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 修改摄像头密码
     */
    private class ModifyCameraPass extends AsyncTask {
        private int cid;
        private String name;
        private String pass;
        private CameraModel cameraModel;
        public ModifyCameraPass(int cid, String name, String pass, CameraModel cameraModel) {
            this.cid = cid;
            this.name = name;
            this.pass = pass;
            this.cameraModel = cameraModel;
        }
        @Override
        protected void onPreExecute() {
            cameraManageView.ishowLoading(true);
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs only after the device has accepted the change, so the server stores the
            // password the device now uses.
            return NetManager.getNetManager().editCameraPass(cid, name, pass);
        }
        @Override
        protected void onPostExecute(Object object) {
            String value = object.toString();
            cameraManageView.ishowLoading(false);
            if (value.equals("SERVER_EXCEPTION")) {
                cameraManageView.ishowToast(context.getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jo = new JSONObject(value);
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        // init_new, not the pass field, is written to the model. Both hold the
                        // same value when the task comes from onEventMainThread.
                        cameraModel.setPassword(init_new);
                        CameraInfo etr_info = DaoHelper.getHelper().queryCamerafromCid(context, "" + cid);
                        if (etr_info != null) {
                            etr_info.setPass(cameraModel.getPassword());
                            DaoHelper.getHelper().save(context, etr_info, 5);
                        }
                        cameraManageView.inotifyDataSetChanged();
                        cameraManageView.ishowToast(context.getString(R.string.edit_success));
                    }else {
                        String info = jo.getString("info");
                        cameraManageView.ishowToast(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 移动摄像头
     */
    private class MoveIr extends AsyncTask {
        private String camera_id;
        private int from_room_id;
        private int to_room_id;
        private MoveIr(String camera_id, int from_room_id, int to_room_id) {
            this.camera_id = camera_id;
            this.from_room_id = from_room_id;
            this.to_room_id = to_room_id;
        }
        @Override
        protected void onPreExecute() {
            cameraManageView.ishowLoading(true);
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // from_room_id is -1 for a camera that had no room.
            return NetManager.getNetManager().moveRoomCamera(camera_id, from_room_id, to_room_id);
        }
        @Override
        protected void onPostExecute(Object object) {
            String value = object.toString();
            cameraManageView.ishowLoading(false);
            if (value.equals("SERVER_EXCEPTION")) {
                cameraManageView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jo = new JSONObject(value);
                    boolean success = jo.getBoolean("success");
                    // The server's "info" text is shown on every parsed reply, so a success shows
                    // it and then the edit-success message. Reading "info" throws JSONException
                    // when it is absent, and that path shows the failure message.
                    String info = jo.getString("info");
                    cameraManageView.ishowToast(info);
                    if (success){
                        cameraManageView.ishowToast(context.getString(R.string.edit_success));
                        //移动成功后，重新设置设备属于的房间
                        cameraModel.setRoom(FamilyManager.getFamilyManager().getRoomById(to_room_id));
                        SPManager.getSPManager().setCameraRoomId(context, cameraModel.getCameraId(), to_room_id);
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeADD_CAMERA_COMPLETE"));
                        //重新设置数据库房间下设备
                        setDBAfterMoveRoom(from_room_id,to_room_id,String.valueOf(cameraModel.getCameraId()));
                        refreshRooms();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cameraManageView.ishowToast(context.getString(R.string.fail));
                }
            }
        }
    }
}
