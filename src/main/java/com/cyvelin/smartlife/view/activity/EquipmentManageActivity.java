/*
 * Lists gateways with their devices in a pull-to-refresh list and offers per-device dialogs to
 * delete, rename, move to another room, or set a lock password or key, while
 * EquipmentManagePresenter holds the logic. The activity only builds views and dialogs. Every
 * click, item selection and dialog button is forwarded unchanged to the presenter, which calls
 * back through the IEquipmentManageView methods to fill the list and to show or dismiss dialogs.
 * The delete, rename and room dialogs are built once in initData. The settings dialog is rebuilt
 * for each device by initSetDialog and must exist before showSetDialog is called.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.GatewayEqAdapter;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.EquipmentManagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IEquipmentManageView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both dialog and view click listeners, so this one instance is the listener for the
 * buttons and items of every dialog on the screen.
 */
public class EquipmentManageActivity extends BaseActivity implements IEquipmentManageView, GatewayEqAdapter.IListItemOclick, DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private TitleLayout titleLayout;
    private PullableListView listView_room;
    private TextView textView_null;
    public GatewayEqAdapter adapter;

    /**
     * Recreated by initSetDialog for each device, so its title and items always match the last
     * device passed in.
     */
    public AlertDialog.Builder builder_set;
    public AlertDialog dialog_set;

    /**
     * Its confirm button shares this activity's DialogInterface listener with the settings dialog
     * items.
     */
    public HintDialog dialog_affrim; // 确认删除弹窗

    private AlertDialog.Builder builder_edit;
    private AlertDialog dialog_edit;
    private EditText editText_devname;

    private AlertDialog.Builder builder_spinner;
    private AlertDialog dialog_spinner;
    private Spinner spinner_room;
    private SpinnerAdapter adapter_room;

    // 下拉刷新控件
    public PullToRefreshLayout layoutRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipmentmanage);
        setPresenter(new EquipmentManagePresenter(this, this));
        // Registered here and unregistered in onDestroy, so the presenter's subscription matches
        // the activity's lifetime.
        getPresenter().registerEventBus();
        initView();
        initData();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_equipmentmanage);
        listView_room = (PullableListView) findViewById(R.id.lvPullable);
        listView_room.setPullDown(true);

        // 下拉刷新控件
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);

        textView_null = (TextView) findViewById(R.id.text_null);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.dev_manage));
        // The three reusable dialogs are built before the presenter loads data, so any show call
        // from the presenter finds them ready.
        initAffirmDelect();
        initEditDialog();
        initSpinnerDialog();
        getPresenter().initData();

    }

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public EquipmentManagePresenter getPresenter() {
        return (EquipmentManagePresenter) super.getPresenter();
    }

    @Override
    public void bindListData(ArrayList<GatewayModel> models, int iconres) {
        // An empty list shows the placeholder text instead of leaving the screen blank.
        if (models.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        // A new adapter is created on every bind, and updateListView reuses it, so bindListData
        // must run before any update.
        adapter = new GatewayEqAdapter(this);
        adapter.setInfos(models);
        adapter.setListItemOclick(this);
        adapter.setV(iconres);
        listView_room.setAdapter(adapter);
    }

    @Override
    public void updateListView(ArrayList<GatewayModel> models) {
        if (models.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        // Unlike bindListData, only the data changes here; the adapter keeps its click listener
        // and icon resource.
        adapter.setInfos(models);
    }

    @Override
    public void setListItemOclick(AdapterView<?> parent, View view, int position, long id, DeviceModel model, int iconres) {
        getPresenter().setListItemOclick(parent, view, position, id, model, iconres);
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, EquipmentManageActivity.class));
    }

    @Override
    public void initSetDialog(DeviceModel model) {
        builder_set = new AlertDialog.Builder(this, R.style.MyDialog);
        String mac = model.getMac();
        try {
            // Keeps only the last four characters, so "A1B2C3D4" becomes "C3D4". A shorter or null
            // MAC throws, and the catch leaves the value unchanged in the title.
            mac = mac.substring(mac.length() - 4);
        } catch (Exception e) {

        }
        builder_set.setTitle(getString(R.string.dev_set) + "-" + model.getName() + "(" + mac + ")");
        // Item indexes are fixed: 0 is delete, 1 is rename, 2 is move room, and 3 is the
        // type-specific action. For other device types, item 3 stays an empty entry.
        String[] sets = new String[]{getString(R.string.delect_dev), getString(R.string.alter_devname), getString(R.string.move_room), ""};
        switch (model.getType()) {
            case "lock":
                sets[3] = getString(R.string.set_lock_pwd);
                break;
        }
        // Checked after the switch, so a key device gets the key item even if its type also
        // matched a case above.
        if (DeviceManager.getDeviceManager().isKeyDevice(model.getType())) {
            sets[3] = getString(R.string.set_key4);
        }

        builder_set.setNegativeButton(getString(R.string.cancel), null);
        // Item taps arrive in onClick(DialogInterface, int), where which equals the index above.
        builder_set.setItems(sets, this);
        dialog_set = builder_set.create();
        // Not cancelable, so it closes only through the cancel button, an item tap, or
        // dismissSetDialog.
        dialog_set.setCancelable(false);
    }

    public void initAffirmDelect() {
        dialog_affrim = new HintDialog(this, getString(R.string.delect_dev), getString(R.string.confirm) + getString(R.string.delect_dev) + "?", false);
        // The positive button reports which as DialogInterface.BUTTON_POSITIVE to the same onClick
        // used by the settings items, so the presenter receives both.
        dialog_affrim.builder.setPositiveButton(getString(R.string.confirm), this);
    }

    public void initEditDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_editfamily, null);
        view = view.findViewById(R.id.linear_dialg);
        TextView textView_title = (TextView) view.findViewById(R.id.text_title);
        editText_devname = (EditText) view.findViewById(R.id.edit_family);
        Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
        Button button_affirm = (Button) view.findViewById(R.id.button_affirm);
        // Both buttons report through onClick(View). Their ids differ from the room dialog's
        // button_cancels and button_affirms, so the two dialogs can be told apart by view id.
        button_affirm.setOnClickListener(this);
        button_cancel.setOnClickListener(this);

        textView_title.setText(getString(R.string.edit_dev_name));
        editText_devname.setHint(getString(R.string.dev_name));

        builder_edit = new AlertDialog.Builder(this, R.style.MyDialog);
        builder_edit.setView(view);
        dialog_edit = builder_edit.create();
        dialog_edit.setCancelable(false);
    }

    public void initSpinnerDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_selectdevroom, null);
        view = view.findViewById(R.id.linear_dialg);
        TextView textView_title = (TextView) view.findViewById(R.id.text_title);
        spinner_room = (Spinner) view.findViewById(R.id.spinner_room);
        Button button_cancel = (Button) view.findViewById(R.id.button_cancels);
        Button button_affirm = (Button) view.findViewById(R.id.button_affirms);
        button_affirm.setOnClickListener(this);
        button_cancel.setOnClickListener(this);

        textView_title.setText(getString(R.string.select_room));
        // Room names are copied once here, so spinner positions follow the order of the current
        // family's rooms at the time this runs.
        List<RoomModel> models = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
        ArrayList<String> list_room = new ArrayList<>();
        for (RoomModel model : models) {
            list_room.add(model.getName());
        }
        adapter_room = new SpinnerAdapter(this);
        adapter_room.setInfos(list_room);
        spinner_room.setAdapter(adapter_room);
        // Selections go to the presenter with the spinner position, which indexes the same room
        // order.
        spinner_room.setOnItemSelectedListener(this);

        builder_spinner = new AlertDialog.Builder(this, R.style.MyDialog);
        builder_spinner.setView(view);
        dialog_spinner = builder_spinner.create();

        dialog_spinner.setCancelable(false);

    }

    @Override
    public void showSetDialog() {
        dialog_set.show();
    }

    @Override
    public void dismissSetDialog() {
        dialog_set.dismiss();
    }

    @Override
    public void showAffrimDialog() {
        dialog_affrim.showDialog();
    }

    @Override
    public void showEditDialog() {
        dialog_edit.show();
    }

    @Override
    public void dismissEditDialog() {
        dialog_edit.dismiss();
    }

    @Override
    public void showSpinnerDialog() {
        dialog_spinner.show();
    }

    @Override
    public void dismissSpinnerDialog() {
        dialog_spinner.dismiss();
    }

    @Override
    public void setEditDevName(String text) {
        editText_devname.setText(text);
    }

    @Override
    public String getEditText() {
        // Returns the trimmed name after the format call, so leading and trailing spaces never
        // reach the presenter.
        return GetLocalImageManager.getManager().format(editText_devname.getText().toString().trim());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getPresenter().onClick(dialog, which);
    }

    @Override
    public void onClick(View view) {
        getPresenter().onClick(view);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemSelected(parent, view, position, id);
    }

    /**
     * Left empty, so the presenter hears only about actual selections.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // 网关下拉刷新接口
    PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Only posts a refresh message; the pull indicator stays open until refreshDone is
            // called.
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_GATEWAY"));
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, matching the registration in onCreate.
        getPresenter().unregisterEventBus();
    }
}
