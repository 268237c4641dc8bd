/*
 * Presents the Wi-Fi device list and the dialogs used to manage one device, while a
 * WifiDevManagePresenter holds the logic. Every list click, button click, dialog item and spinner
 * selection is forwarded to the presenter. The presenter calls back through the IWifiDevManageView
 * methods to bind or update the list and to show or dismiss dialogs. onCreate finds the views,
 * then initData builds all five dialogs before asking the presenter to load data and register on
 * the EventBus. That registration is undone in onDestroy.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.EquipmentAdapter;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.WifiDevManagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IWifiDevManageView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.LoadingDialog;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity implements four listener interfaces itself, so this one instance receives list item
 * clicks, edit and room dialog button clicks, set-dialog item taps and spinner selections.
 */
public class WifiDevManageActivity extends BaseActivity implements IWifiDevManageView,
		View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {

	private TitleLayout titleLayout;

	private TextView textView_null;
	private PullableListView listView_wifidev;

	private EquipmentAdapter adapter;
	/**
	 * Confirmation dialog for deleting a device; its positive button reaches the presenter with
	 * the tag 1.
	 */
	public HintDialog dialog_affrim;
	private AlertDialog.Builder builder_set;
	private AlertDialog.Builder builder_edit;
	private LoadingDialog.Builder builder_load;

	private AlertDialog dialog_set;
	private AlertDialog dialog_edit;
	private LoadingDialog dialog_load;
	public PullToRefreshLayout layoutRefresh;
	/**
	 * Text field of the edit dialog, read and written by the get and set name methods below; it is
	 * null until initEditDialog has run.
	 */
	private EditText editText_name;

	private AlertDialog.Builder builder_spinner;
	private AlertDialog dialog_spinner;
	private SpinnerAdapter adapter_room;
	private Spinner spinner_room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifidevmanage);
		// The presenter must be set before initData, because initData calls getPresenter().
		setPresenter(new WifiDevManagePresenter(this, this));
		initView();
		initData();
	}

	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.title);
		textView_null = (TextView) findViewById(R.id.text_null);
		listView_wifidev = (PullableListView) findViewById(R.id.lvPullable);
		layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
	}

	public void initData() {
		titleLayout.setTitle(getString(R.string.wifidev_manage));
		initSetDialog();
		initLoadDialog();
		initEditDialog();
		initSpinnerDialog();
		initAffirmDelect();
		// The dialogs are built first so the presenter can show them as soon as it starts loading
		// data.
		getPresenter().initData();
		getPresenter().registerEventBus();
	}

	@Override
	public WifiDevManagePresenter getPresenter() {
		return (WifiDevManagePresenter) super.getPresenter();
	}

	/**
	 * When invoked, this listener posts a refresh event on the default EventBus rather than
	 * calling the presenter; registerEventBus is called on the presenter in initData.
	 */
	PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeMANAGER_REFRESH_WIFIDEV"));
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		}
	};

	@Override
	public void refreshDone() {
		// Ends the refresh state of layoutRefresh once the presenter reports that the reload is
		// done.
		layoutRefresh.refreshFinish(0);
	}

	public void initAffirmDelect() {
		dialog_affrim = new HintDialog(this, getString(R.string.delect_dev),
				getString(R.string.confirm)+getString(R.string.delect_dev)+"?", false);
		// Only the positive button is replaced. The tag 1 lets the presenter tell this
		// confirmation apart from the set dialog, whose item taps arrive with the tag 0.
		dialog_affrim.builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getPresenter().onClick(dialog, which, 1);
			}
		});
	}

	@Override
	public void initSetDialog() {
		builder_set = new AlertDialog.Builder(this, R.style.MyDialog);
		builder_set.setTitle(getString(R.string.wifidev_set));
		// Item order matters: the presenter gets the tapped index as which, so index 0 is rename,
		// 1 is delete and 2 is move to another room.
		final String[] items = { getString(R.string.update_wifiname), getString(R.string.delect_wifidev),getString(R.string.move_room) };
		builder_set.setNegativeButton(getString(R.string.cancel), null);
		// Passing this routes item taps to onClick(DialogInterface, int) below.
		builder_set.setItems(items, this);
		dialog_set = builder_set.create();
		// Back presses do not close it, so it closes only through Cancel, an item tap or
		// dismissSetDialog.
		dialog_set.setCancelable(false);
	}

	public void initEditDialog() {
		View mainView = LayoutInflater.from(this).inflate(R.layout.dialog_editfamily, null);
		View linearDialog = mainView.findViewById(R.id.linear_dialg);
		TextView textView_title= (TextView) linearDialog.findViewById(R.id.text_title);
		editText_name = (EditText) linearDialog.findViewById(R.id.edit_family);
		Button cancel = (Button) linearDialog.findViewById(R.id.button_cancel);
		Button affrim = (Button) linearDialog.findViewById(R.id.button_affirm);
		// Both buttons report to onClick(View), which passes the View itself to the presenter, so
		// the presenter can tell them apart by id.
		affrim.setOnClickListener(this);
		cancel.setOnClickListener(this);
		textView_title.setText(getString(R.string.edit_room));
		editText_name.setHint(getString(R.string.room_name));
		builder_edit = new AlertDialog.Builder(this,R.style.MyDialog);
		builder_edit.setView(linearDialog);
		dialog_edit = builder_edit.create();
		dialog_edit.setCancelable(false);
	}

	public void initLoadDialog() {
		builder_load = new LoadingDialog.Builder(this).setMessage(getString(R.string.dialog_tip)).setCancelable(false);
		dialog_load = builder_load.create();
	}

	public void initSpinnerDialog() {
		View mainView = LayoutInflater.from(this).inflate(R.layout.dialog_selectdevroom, null);
		View linearDialog = mainView.findViewById(R.id.linear_dialg);
		TextView textView_title= (TextView) linearDialog.findViewById(R.id.text_title);
		spinner_room = (Spinner) linearDialog.findViewById(R.id.spinner_room);
		Button cancel = (Button) linearDialog.findViewById(R.id.button_cancels);
		Button affrim = (Button) linearDialog.findViewById(R.id.button_affirms);
		affrim.setOnClickListener(this);
		cancel.setOnClickListener(this);
		textView_title.setText(getString(R.string.select_room));
		// Room names are copied once from the current family while the dialog is built, and this
		// activity never rebuilds the list. A family with no rooms gives an empty spinner.
		ArrayList<String> roomNames = new ArrayList<>();
		for(RoomModel model : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()){
			roomNames.add(model.getName());
		}
		adapter_room = new SpinnerAdapter(this);
		adapter_room.setInfos(roomNames);
		spinner_room.setAdapter(adapter_room);
		// Selections go to onItemSelected, which passes the position to the presenter; positions
		// follow the order of getRooms().
		spinner_room.setOnItemSelectedListener(WifiDevManageActivity.this);
		builder_spinner = new AlertDialog.Builder(this,R.style.MyDialog);
		builder_spinner.setView(linearDialog);
		dialog_spinner = builder_spinner.create();
		dialog_spinner.setCancelable(false);
	}

	@Override
	public void showAffrimDialog() {
		dialog_affrim.showDialog();
	}

	@Override
	public void showSpinnerDialog() {
		dialog_spinner.show();
	}

	@Override
	public void dismissSpinnerDialog() {
		dialog_spinner.dismiss();
	}

	/**
	 * A new adapter is created on every call. A size of 0 shows the empty-state text, and any
	 * items hide it.
	 */
	@Override
	public void bindListRoom(ArrayList<Object> roomModels) {
		if(roomModels.size()>0){
			textView_null.setVisibility(View.GONE);
		}else{
			textView_null.setVisibility(View.VISIBLE);
		}
		adapter = new EquipmentAdapter(this);
		adapter.setDeviceModels(roomModels);
		listView_wifidev.setAdapter(adapter);
		listView_wifidev.setOnItemClickListener(this);
	}

	/**
	 * Reuses the adapter from bindListRoom, so bindListRoom must have run first or adapter is
	 * null.
	 */
	@Override
	public void updateRoomView(ArrayList<Object> roomModels) {
			if(roomModels.size()>0){
				textView_null.setVisibility(View.GONE);
			}else{
				textView_null.setVisibility(View.VISIBLE);
			}
			adapter.setDeviceModels(roomModels);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getPresenter().onItemClick(parent,view,position,id);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		getPresenter().onItemSelected(parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View view) {
		getPresenter().onClick(view);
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
    public void showEditDialog() {
        dialog_edit.show();
    }

    @Override
    public void dismissEditDialog() {
        dialog_edit.dismiss();
    }

	@Override
	public void showLoadDialog() {
		dialog_load.show();
	}

	@Override
	public void dismissLoadDialog() {
		dialog_load.dismiss();
	}

	@Override
	public String getNameEditText() {
		// Returns the text untrimmed and unformatted, unlike getEditText below.
		return editText_name.getText().toString();
	}

	@Override
	public String getEditText() {
		// The text is trimmed before it is formatted, so "  Kitchen  " is passed to format as
		// "Kitchen".
		return GetLocalImageManager.getManager().format(editText_name.getText().toString().trim());
	}


	@Override
	public void setEditName(String name) {
		editText_name.setText(name);
	}

	@Override
	public void setEditText(String name) {
		editText_name.setText(name);
	}


    /**
     * Item taps from the set dialog arrive here; which is the item index, and the tag 0 marks the
     * set dialog as the source.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
		getPresenter().onClick(dialog, which, 0);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerEventBus call made in initData.
		getPresenter().unregisterEventBus();
	}

	public static void startIntent(Context context) {
		context.startActivity(new Intent(context, WifiDevManageActivity.class));
	}
}
