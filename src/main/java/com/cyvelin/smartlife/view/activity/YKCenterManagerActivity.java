/*
 * Lists the infrared remote hubs and lets the owner of the current family rename, delete or
 * upgrade the firmware of one, with data and network calls delegated to a
 * YKCenterManagerPresenter. onCreate registers on the EventBus and asks the presenter for the
 * available firmware version, which comes back through getIRFw into new_fw. It also asks for the
 * list, which comes back through bindListData. EventBus messages finish a pull-to-refresh or
 * report upgrade progress. An MQTT device listener, set in onResume and cleared in onPause,
 * watches for a changed firmware version to confirm an upgrade. The fields fw, new_fw and position
 * carry state between the item menu, that listener and getCenterModel.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.presenter.YKCenterManagerPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IYKCenterManagerView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YKCenterManagerActivity extends BaseActivity implements IYKCenterManagerView {

	private TitleLayout title;
	private PullableListView ykcenter_list;
    private ListAdapter adapter;
	private TextView tvEmpty;
	/**
	 * fw holds the hub's firmware version captured when an upgrade is sent and stays null until
	 * then, so the MQTT listeners show no toast before any upgrade. new_fw is the version
	 * delivered through getIRFw.
	 */
	private String fw,new_fw;
	/**
	 * Index of the last clicked row, read by getCenterModel.
	 */
	private int position;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ykcenter_manage);
		// Registration comes before any presenter call so that events posted in reply are
		// received; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		setPresenter(new YKCenterManagerPresenter(this,this));
		initView();
		initData();
		initListern();
		getPresenter().getYkIrFWVer();//获取中转机固件版本
		getPresenter().initData();
	}

	@Override
	public YKCenterManagerPresenter getPresenter() {
		return (YKCenterManagerPresenter) super.getPresenter();
	}

	public  void initView(){
		title = (TitleLayout)this.findViewById(R.id.title);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		ykcenter_list = (PullableListView) findViewById(R.id.lvPullable);
		ykcenter_list.setPullDown(true);// 是否可下拉
		layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
		layoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// onResume runs after onCreate and replaces this listener, so it applies only until then.
		MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
			@Override
			public void updateDeviceState(YKCenterModel ykCenterModel) {
				String fw_ver = ykCenterModel.getFw_ver();
				// After the first changed version, fw takes the new value, so a repeated report of
				// that same version does not toast again.
				if(fw!=null&&!fw.equals(fw_ver)){
					fw = fw_ver;
					showToast("操作成功");
				}
			}
		});
	}
	public PullToRefreshLayout layoutRefresh;
	/**
	 * REFRESH_YK asks for a reload; the matching GET_YK_COMPLETE message is handled in
	 * onEventMainThread, which refreshes the list and ends the animation.
	 */
	PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_YK"));
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		}
	};

	public void refreshDone() {
		layoutRefresh.refreshFinish(0);
	}

	/**
	 * Delivered on the main thread so the handler can touch views and show toasts.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage message) {
		String topic = message.getAction();
		if(topic.equals("com.cyvelin.smartlifeGET_YK_COMPLETE")){
			getPresenter().refresh();
			refreshDone();
		}else if(topic.equals("com.cyvelin.smartlifeIR_UPDATE_FW")){
			// res defaults to -1 when absent, which matches no branch and shows nothing; 0, 1 and
			// 2 show the preparing, failed and succeeded toasts.
			int result = (Integer) message.get("res", -1);
			if(result == 0) showToast("正在准备升级...");
			if(result == 1) showToast("升级失败");
			if(result == 2) showToast("升级成功");
		}
	}

	public void initData() {
		title.setTitle(getResources().getString(R.string.remote_manage));
	}

	public void initListern(){
		ykcenter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				// Only the owner of the current family gets the menu; anyone else sees a
				// no-permission notice.
				if(FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()){
					// The position is stored before getCenterModel reads it.
					position = position1;
					final YKCenterModel ykModel = getCenterModel();
					final MAlertDialog.Builder builder = new MAlertDialog.Builder(YKCenterManagerActivity.this);
					View view1 = getLayoutInflater().inflate(R.layout.layout_ir_yk_menu, null);
					Button renameIr = (Button) view1.findViewById(R.id.btn_renameIR);
					Button deleteIr = (Button) view1.findViewById(R.id.btn_deleteIR);
					Button update_fw = (Button) view1.findViewById(R.id.btn_update_fw);
					builder.setContentView(view1);
					builder.setCanceledOnTouchOutside(true);
					builder.setTitle(ykModel.getName());
					final MAlertDialog dialog = builder.create();
					dialog.show();
					renameIr.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MAlertDialog.Builder builder1 =new MAlertDialog.Builder(YKCenterManagerActivity.this);
							View view2 = getLayoutInflater().inflate(R.layout.layout_editir_menu, null);
							final EditText IrName = (EditText) view2.findViewById(R.id.btn_editeirname);
							Tools tools = new Tools();
							tools.setEditTextInhibitInputSpeChat(YKCenterManagerActivity.this,IrName);
							IrName.setText(ykModel.getName());
							IrName.setSelection(ykModel.getName().length());
							builder1.setContentView(view2);
							builder1.setTitle(getString(R.string.update_name));
							builder1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog1, int which) {
									// Rejects a name that formats to an empty string or equals the
									// current name. For example, confirming the unchanged name
									// shows the empty-name toast and sends nothing.
									if("".equals(GetLocalImageManager.getManager().format(IrName.getText().toString())) ||
											IrName.getText().toString().equals(ykModel.getName())){
										showToast(getString(R.string.ir_name_empty));
									}else{
										dialog1.dismiss();
										// Integer.parseInt throws NumberFormatException if the id
										// is not numeric; the text is sent as typed, not
										// formatted.
										getPresenter().renameykIr(IrName.getText().toString(),Integer.parseInt(ykModel.getId()),ykModel.getUuid());
									}
								}
							});
							builder1.setNegativeButton(getString(R.string.cancel), null);
							builder1.create().show();
						}
					});
					deleteIr.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							new MAlertDialog.Builder(YKCenterManagerActivity.this)
							.setTitle(R.string.delect_dev)
							.setMessage(R.string.ensure_delete_device)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									getPresenter().DeleteYKIr(Integer.parseInt(ykModel.getId()));
								}
							})
							.setNegativeButton(R.string.cancel,null)
							.create()
							.show();
						}
					});
					update_fw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// An unknown current version shows one tip, a newer new_fw starts the
							// upgrade, and anything else shows the other tip.
							if(ykModel.getFw_ver()==null){
								showToast(R.string.update_ir_err_tip);
							}else if(new Tools().compareVersions(new_fw,ykModel.getFw_ver())){//若更新固件版本大于当前版本
								// Recording the current version before sending lets the MQTT
								// listener spot the change. For example, fw 1.0 followed by a
								// report of 1.1 shows the success toast.
								fw = ykModel.getFw_ver();
								MqttManager.getMqttManager().YKUpdate(ykModel,new_fw);
							}else {
								showToast(R.string.update_ir_err_tip2);
							}
						}
					});
				}else {
					new MAlertDialog.Builder(YKCenterManagerActivity.this)
							.setTitle(R.string.no_permission)
							.setMessage(R.string.cant_edit_family)
							.setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.cancel,null)
							.create()
							.show();
				}

			}
		});
	}

    @Override
    public void bindListData(List<Category> categories) {
        // Each row shows the hub name, a fixed remote icon and its firmware version; every item is
        // cast to YKCenterModel, so any other type throws ClassCastException.
        adapter = new ListAdapter(this, categories, R.layout.lv_item) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                YKCenterModel ykCenterModel = (YKCenterModel)item;
                TextView tvItem = (TextView) holder.getView(R.id.tvItem);
                tvItem.setText(ykCenterModel.getName());
				ImageView imageView = (ImageView)holder.getView(R.id.ivImg);
				imageView.setImageResource(R.mipmap.remote_tb);
				TextView tvItemInfo = (TextView) holder.getView(R.id.tvItemInfo);
				tvItemInfo.setText("固件版本："+ykCenterModel.getFw_ver());
            }
        };
        ykcenter_list.setAdapter(adapter);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the listener set in initView, this one also refreshes the list when the reported
		// hub has the id of YKManager's current device.
		MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
			@Override
			public void updateDeviceState(YKCenterModel ykCenterModel) {
				String fw_ver = ykCenterModel.getFw_ver();
				if(fw!=null&&!fw.equals(fw_ver)){
					fw = fw_ver;
					showToast("操作成功");
				}
				if(ykCenterModel.getId().equals(YKManager.getykManager().getCurrentDevice().getId())){
					getPresenter().refresh();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared while paused so MQTT updates do not reach this screen when it is not in the
		// foreground.
		MqttManager.getMqttManager().setOnDeviceControllerListener(null);
	}

	@Override
    public void inotifyDataSetChanged() {
        // bindListData must have created adapter before this is called.
        adapter.notifyDataSetChanged();
    }

	@Override
	public YKCenterModel getCenterModel() {
		// Uses the position saved by the last item click.
		return (YKCenterModel) adapter.getItem(position);
	}

	@Override
	public void getIRFw(String fw_ver) {
		// Stores the version that the upgrade check compares against; new_fw stays null until this
		// arrives.
		new_fw = fw_ver;
	}

	@Override
	public void ishowToast(String content) {
		showToast(content);
	}

	@Override
	public void ishowLoading(boolean show) {
		if(show){
			showLoading();
		}else {
			hideLoading();
		}
	}

	public static void startIntent(Context context) {
		context.startActivity(new Intent(context, YKCenterManagerActivity.class));
	}


	@Override
	public void showEmpty(boolean show) {
		if(show){
			tvEmpty.setVisibility(View.VISIBLE);
		}else {
			tvEmpty.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
