/*
 * Lists the current family's infrared remote (YK) devices and lets the user move, rename or delete
 * them. The presenter fills the list through the IIRManageView callbacks: bindListData builds the
 * adapter, showEmpty toggles the placeholder, and inotifyDataSetChanged redraws the rows. A
 * pull-down posts a REFRESH_YK event. A GET_YK_COMPLETE event then makes the presenter refresh and
 * ends the pull animation. Tapping a row stores its index in position, which getYKmodel reads
 * later for every dialog. The spinner's choice is kept in roomPosition until the move is
 * confirmed.
 */
package com.cyvelin.smartlife.view.activity;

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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.presenter.IRManagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IIRManageView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen is opened through startIntent with no extras. All of its data comes from
 * IRManagePresenter and the shared FamilyManager and YKManager singletons.
 */
public class IRManageActivity extends BaseActivity implements IIRManageView {
    /**
     * Index of the row tapped last. It is set before any menu opens, and getYKmodel reads it, so
     * each dialog acts on that row.
     */
    private int position;
    private PullableListView ir_list;
    private ListAdapter adapter;
    private TitleLayout title;
    private TextView tvEmpty ;
    /**
     * Tied to mOnRefreshListener in initView. refreshDone ends its animation when the device data
     * has been fetched again.
     */
    public PullToRefreshLayout layoutRefresh;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_manage);
        // Registration happens before the presenter loads data, so any GET_YK_COMPLETE posted from
        // then on reaches onEventMainThread. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // The presenter is handed this activity both as the context and as the IIRManageView it
        // calls back.
        setPresenter(new IRManagePresenter(this,this));
        initView();
        initData();
        initListern();
        // This runs last because the presenter's view callbacks use ir_list, tvEmpty and adapter,
        // which initView and bindListData must assign first.
        getPresenter().initData();
    }

    @Override
    public IRManagePresenter getPresenter() {
        // The cast holds because onCreate always installs an IRManagePresenter.
        return ((IRManagePresenter)super.getPresenter());
    }

    public void initView() {
        title = (TitleLayout) findViewById(R.id.title);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ir_list = (PullableListView) findViewById(R.id.lvPullable);
        ir_list.setPullDown(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);
    }
    public void refreshDone(){
        // Stops the pull-to-refresh animation that the user started with a pull-down.
        layoutRefresh.refreshFinish(0);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        if (event.getAction().equals("com.cyvelin.smartlifeGET_YK_COMPLETE")) {
            getPresenter().refresh();
            refreshDone();
        }
    }
    public void initData() {
        title.setTitle(this.getResources().getString(R.string.ir_manage));

    }

    public void initListern() {
        ir_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The index is stored before the permission check, so getYKmodel later returns
                // this row even in callbacks run after the menu has closed.
                position = i;
                // 只有有权限的家庭才可以删除设备
                if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()) {
                    // The move dialog captures the model once. The rename and delete handlers call
                    // getYKmodel again when they are clicked.
                    final YKModel ykModel = getYKmodel();
                    MAlertDialog.Builder alertDialog = new MAlertDialog.Builder(IRManageActivity.this);
                    View inflate = getLayoutInflater().inflate(R.layout.layout_ir_menu, null);
                    Button btnMoveRoom = (Button) inflate.findViewById(R.id.btnMoveRoom);
                    Button btn_updateIR = (Button) inflate.findViewById(R.id.btn_updateIR);
                    Button btn_deleteIR = (Button) inflate.findViewById(R.id.btn_deleteIR);
                    alertDialog.setContentView(inflate);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setTitle(ykModel.getName());
                    final MAlertDialog dialog = alertDialog.create();
                    // Each of the three menu buttons dismisses this dialog first and then opens
                    // its own dialog.
                    dialog.show();
                    // 移动设备
                    btnMoveRoom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // 点击之后弹出来筛选器对话窗，让用户选择房间位置
                            View view1 = LayoutInflater.from(IRManageActivity.this).inflate(R.layout.layout_select_family, null);
                            Spinner spinner = (Spinner) view1.findViewById(R.id.spinnerFamily);
                            ArrayList<String> roomNames = FamilyManager.getFamilyManager().getRoomNames();
                            // A null room list is swapped for a single placeholder entry, so the
                            // spinner always has an adapter with at least one row.
                            if (roomNames == null) {
                                roomNames = new ArrayList<String>();
                                roomNames.add("暂无房间");
                            }
                            SpinnerAdapter adapter = new SpinnerAdapter(IRManageActivity.this);
                            adapter.setInfos(roomNames);
                            spinner.setAdapter(adapter);
                            // The spinner is preselected only when the device already has a room.
                            // Its index comes from the room's id, so it has to match the order of
                            // the names.
                            if (ykModel.getRoom() != null) {
                                spinner.setSelection(FamilyManager.getFamilyManager().getRoomPositionById(ykModel.getRoom().getId()));
                            }
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The choice is written to the roomPosition field because the
                                    // confirm handler runs later in a separate callback and reads
                                    // it from there.
                                    roomPosition = i;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // 用户选择完房间之后进行红外设备的移动
                            new MAlertDialog.Builder(IRManageActivity.this)
                                    .setTitle(R.string.select_room)
                                    .setContentView(view1)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // 用户确定移动红外设备
                                            RoomModel room = ykModel.getRoom();

                                            // No request is sent when the chosen index equals the
                                            // current room's index. For example, if the device is
                                            // in room index 2 and 2 is still selected, the handler
                                            // returns. A device with no room always counts as
                                            // moved.
                                            boolean isMove = ykModel.getRoom() == null || roomPosition != FamilyManager.getFamilyManager().getRoomPositionById(ykModel.getRoom().getId());
                                            if (!isMove) {
                                                return;
                                            }
                                            // The spinner index is used directly on the current
                                            // family's room list, so getRoomNames and getRooms
                                            // must list rooms in the same order.
                                            List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
                                            if (rooms == null || roomPosition >= rooms.size()) {
                                                return;
                                            }
                                            RoomModel room1 = rooms.get(roomPosition);
                                            // The request takes the device id as a string, the id
                                            // of the room it leaves, and the id of the room it
                                            // goes to.
                                            getPresenter().MoveIr(ykModel.getId()+"", room == null ? -1 : room.getId(), room1.getId());
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create().show()
                            ;

                        }
                    });
                    //修改红外的名称
                    btn_updateIR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final YKModel yKmodel = getYKmodel();
                            MAlertDialog.Builder alBuilder = new MAlertDialog.Builder(IRManageActivity.this);
                            View inflate = getLayoutInflater().inflate(R.layout.layout_editir_menu, null);
                            final EditText IrName = (EditText) inflate.findViewById(R.id.btn_editeirname);
                            new Tools().setEditTextInhibitInputSpeChat(IRManageActivity.this, IrName);
                            IrName.setText(yKmodel.getName());
                            // The cursor is placed after the existing name so the user can edit it
                            // at the end.
                            IrName.setSelection(yKmodel.getName().length());
                            alBuilder.setContentView(inflate);
                            alBuilder.setTitle(getString(R.string.update_name));
                            alBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 名称不为空时请求修改名称
                                    if (!"".equals(IrName.getText().toString())) {
                                        dialogInterface.dismiss();
                                        // An empty field only shows a toast. Any non-empty text,
                                        // including spaces, is passed through
                                        // GetLocalImageManager's format before the presenter sends
                                        // the new name with the device id.
                                        getPresenter().RenameIr(GetLocalImageManager.getManager().format(IrName.getText().toString()), yKmodel.getId());
                                    } else {
                                        showToast(getString(R.string.ir_name_empty));
                                    }
                                }
                            });
                            alBuilder.setNegativeButton(getString(R.string.cancel), null);
                            alBuilder.create().show();
                        }
                    });
                    //删除红外设备
                    btn_deleteIR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // 点击之后弹出dialog询问用户是否确定删除设备
                            new MAlertDialog.Builder(IRManageActivity.this)
                                    .setTitle(R.string.delect_dev)
                                    .setMessage(R.string.ensure_delete_device)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // The model is read again when the user confirms,
                                            // through the stored position.
                                            YKModel yKmodel = getYKmodel();
                                            // The device record is looked up by the device id as a
                                            // string. The delete request needs that record's uuid
                                            // together with the model's id and version.
                                            YKCenterModel devicebyID = YKManager.getykManager().getDevicebyID(String.valueOf(yKmodel.getId()));
                                            getPresenter().DeleteIr(yKmodel.getId(), devicebyID.getUuid(), yKmodel.getVersion());
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create().show();
                        }
                    });
                } else {
                    // 如果是没有权限的家庭，则不提供删除等能力
                    new MAlertDialog.Builder(IRManageActivity.this)
                            .setTitle(R.string.no_permission)
                            .setMessage(R.string.cant_edit_family)
                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                // For a family without permission, this button only closes the
                                // notice; no device action is offered.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();
                }

            }
        });
    }

    /**
     * No extras are needed, since the activity loads everything through its presenter.
     */
    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, IRManageActivity.class));
    }

    @Override
    public void ishowToast(String msg) {
        showToast(msg);
    }

    @Override
    public void ishowLoading(boolean isshow) {
        // Maps the presenter's flag onto the BaseActivity loading indicator.
        if (isshow) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void bindListData(List<Category> ir_models) {
        // Each bind builds a new adapter, which replaces the old one. getYKmodel and
        // inotifyDataSetChanged then always work on the latest list. Before the first bind the
        // list has no adapter and no rows to tap.
        adapter = new ListAdapter(IRManageActivity.this, ir_models, R.layout.lv_device_item) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                // Items are typed as Category but cast to YKModel, so every entry passed to
                // bindListData must be a YKModel.
                YKModel YKModel = (YKModel) item;
                ((TextView) holder.getView(R.id.tvItem)).setText(YKModel.getName());
                ((ImageView) holder.getView(R.id.ivImg)).setImageResource(YKManager.getykManager().getYKPicByType(YKModel.getType()));
                // The info line shows text only for models whose version is "0". For those it
                // shows the type name that matches the model's type id; for others it is cleared.
                TextView tvItemInfo = (TextView) holder.getView(R.id.tvItemInfo);
                if ("0".equals(YKModel.getVersion())) {
                    tvItemInfo.setText(YKManager.getykManager().getTypeByTid(YKModel.getType()));
                } else {
                    tvItemInfo.setText("");
                }
                ((TextView) holder.getView(R.id.tvItemSub)).setText(YKModel.getRoom() != null ? YKModel.getRoom().getName() : "");
            }
        };
        ir_list.setAdapter(adapter);
    }

    @Override
    public void showEmpty(boolean isShow) {
        if (isShow) {
            // GONE is used in the hidden case so the placeholder takes no space when the list has
            // rows.
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public YKModel getYKmodel() {
        // Returns the adapter item at the last tapped index. The presenter calls this to find
        // which device it should act on.
        return (YKModel) adapter.getItem(position);
    }

    @Override
    public void inotifyDataSetChanged() {
        // Lets the presenter redraw rows after it changes the data, without building a new
        // adapter.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The selected room index, shared between the spinner listener and the move confirmation. It
     * starts at 0, the first room.
     */
    private int roomPosition = 0;
     /**
      * A pull-down only posts REFRESH_YK. The refresh ends when GET_YK_COMPLETE arrives in
      * onEventMainThread, which calls refreshDone.
      */
     PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_YK"));
        }

        // Left empty because the list uses only the pull-down gesture.
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        }
    };
}
