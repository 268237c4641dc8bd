/*
 * Shows the current family's linkages in a list and lets the user open, delete or add one. The
 * presenter decides through notifyEmpty whether showEmpty or hideEmpty runs, and an EventBus event
 * redraws the list after linkages have been fetched. Tapping a row opens a small menu: edit stores
 * the linkage on the current family and opens its details by id, while delete asks for
 * confirmation and then sends a delete over MQTT. The top-right menu picks a device or scene
 * linkage, then a gateway dialog stores a new linkage for that gateway on the family and starts
 * AddLinkageActivity with the matching type string.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListLinkageAdapter;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.LinkageModel;
import com.cyvelin.smartlife.model.MenuItemModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.LinkagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ILinkageView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:联动列表
 */

public class LinkageActivity extends BaseActivity implements ILinkageView,View.OnClickListener,TopRightMenu.OnMenuItemModelClickListener {

    private ImageView imageView_back,imageView_more,ivLinkageDesc; //返回,更多,说明
    private ListView listView_linkage; //listView
    private TextView textView_null;
    private ListLinkageAdapter adapter;
    private TopRightMenu mTopRightMenu;

    /**
     * Index of the gateway picked in the gateway dialog's spinner, or -1 when none is picked; it
     * is reset on every menu click and read by that dialog's confirm button.
     */
    private int currentGateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage);
        // The presenter must be set before initData, because initData calls notifyEmpty on it.
        setPresenter(new LinkagePresenter(this,this));
        // Registered here and unregistered in onDestroy, so refresh events stop reaching a
        // destroyed screen.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initLinstern();
    }

    @Override
    public LinkagePresenter getPresenter() {
        return (LinkagePresenter) super.getPresenter();
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(R.id.image_back);
        imageView_more = (ImageView) findViewById(R.id.image_more);
        listView_linkage = (ListView) findViewById(R.id.list_linkage);
        textView_null = (TextView) findViewById(R.id.text_null);
        ivLinkageDesc=(ImageView) findViewById(R.id.ivLinkageDesc);
    }

    public void initData() {
        adapter = new ListLinkageAdapter(this);
        listView_linkage.setAdapter(adapter);
        // Lets the presenter choose between showEmpty and hideEmpty for the first draw of the
        // list.
        getPresenter().notifyEmpty();
    }

    public void initLinstern() {
        imageView_back.setOnClickListener(this);
        imageView_more.setOnClickListener(this);
        ivLinkageDesc.setOnClickListener(this);
        listView_linkage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A fresh two-button menu is inflated for every tap, and position is captured so
                // both buttons act on the tapped row.
                final View dialogView=LayoutInflater.from(LinkageActivity.this).inflate(R.layout.layout_linkage_menu,null);
                final MAlertDialog alertDialog=new MAlertDialog.Builder(LinkageActivity.this)
                                            .setContentView(dialogView)
                                            .setCanceledOnTouchOutside(true)
                                            .create();
                Button btnEdit=(Button) dialogView.findViewById(R.id.btnAddDeviceTimer);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // The row is fetched again when the button is pressed and stored on the
                        // current family, and only its id is passed on, because
                        // LinkageDetailsActivity looks the linkage up by that id.
                        LinkageModel linkageModel=adapter.getItem(position);
                        FamilyManager.getFamilyManager().getCurrentFamily().setLinkageDetail(linkageModel);
                        LinkageDetailsActivity.startIntent(LinkageActivity.this,linkageModel.getLinkage_id());
                    }
                });

                // The button with id btnAddSceneTimer is the delete action: it closes the menu and
                // asks for confirmation before anything is sent.
                Button btnDelete=(Button) dialogView.findViewById(R.id.btnAddSceneTimer);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        MAlertDialog dialog=new MAlertDialog.Builder(LinkageActivity.this)
                                .setTitle(R.string.linkage_delect)
                                .setMessage(R.string.affrim_delectlinkage)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        LinkageModel linkageModel=adapter.getItem(position);
                                        // Skips a row that is no longer there. The delete goes out
                                        // over MQTT with the linkage's uuid and id, and nothing
                                        // here removes the row, because the adapter is only
                                        // redrawn in onEventMainThread.
                                        if (linkageModel!=null){
                                            MqttManager.getMqttManager().deleteLinkage(linkageModel.getUuid(),linkageModel.getLinkage_id());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel,null)
                                .create();
                        dialog.show();
                    }
                });

                alertDialog.show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        // The two literals join into one action name with no separator between them. Only that
        // exact action redraws the list and rechecks the empty state; all other events are
        // ignored.
        if (eventMessage.getAction().equals("com.cyvelin." +
                "smartlifeGET_LINKAGE_COMPLETE")) {
            adapter.notifyDataSetChanged();
            getPresenter().notifyEmpty();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_more:
                // A new drop-down menu is built on each tap of the more icon.
                bindMenuData();
                break;
            case R.id.ivLinkageDesc:
                // An information dialog whose two buttons only close it.
                MAlertDialog dialog=new MAlertDialog.Builder(this)
                    .setTitle(R.string.linkage_add_tip_title)
                    .setMessage(R.string.linkage_add_tip)
                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel,null)
                    .create();
                dialog.show();
                break;
        }
    }

    /**
     * 顶部menu绑定数据
     */
    public void bindMenuData(){
        mTopRightMenu = new TopRightMenu(this);

        List<MenuItemModel> menuItemModels = new ArrayList<>();
        // Order matters: index 0 (device linkage) and index 1 (scene linkage) are the positions
        // onMenuItemModelClick switches on.
        menuItemModels.add(new MenuItemModel(getString(R.string.linkage_dev)));
        menuItemModels.add(new MenuItemModel(getString(R.string.linkage_scene)));
        mTopRightMenu
                .showIcon(false)     //不显示菜单图标
                .dimBackground(true)           //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                .addMenuList(menuItemModels)
                .setOnMenuItemClickListener(this)
                .showAsDropDown(imageView_more, 0, 0);  //带偏移量
    }

    /**
     * 启动intent
     * @param context
     */
    public static void startIntent(Context context){
        Intent intent=new Intent(context,LinkageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onMenuItemModelClick(final int position) {
        // Without a current family there are no gateways to offer, so only a notice is shown.
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null){
            ToastMessge.getManager().showNotFamilyDialog(this);
            return;
        }
        // Reset so that a choice from an earlier dialog can't carry over.
        currentGateway = -1;
        View chooseGatewayDialogView =getLayoutInflater().inflate(R.layout.layout_choose_gateway,null);

        // A null list of names becomes an empty one so the spinner still gets an adapter. With no
        // entries nothing can be picked, and confirm only shows the toast.
        ArrayList<String> treeNodeModels = FamilyManager.getFamilyManager().getGatewayNames();
        if (treeNodeModels == null){
            treeNodeModels = new ArrayList<>();
        }

        SpinnerAdapter gatewayNameAdapter = new SpinnerAdapter(this);
        gatewayNameAdapter.setInfos(treeNodeModels);
        Spinner spDeviceRoom = (Spinner)chooseGatewayDialogView.findViewById(R.id.spDeviceRoom);
        spDeviceRoom.setAdapter(gatewayNameAdapter);
        spDeviceRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentGateway = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                currentGateway = -1;
            }
        });

        MAlertDialog dialog_choose_gateway = new MAlertDialog.Builder(this)
                .setTitle(R.string.linkage_gateway)
                .setContentView(chooseGatewayDialogView)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentGateway != -1) {
                            // The spinner position is used directly as an index into the current
                            // family's gateways, so getGatewayNames must list them in the same
                            // order as getGateways. For example, picking the second name gives
                            // index 1, which selects the second gateway.
                            GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(currentGateway);
                            LinkageModel linkageModel = new LinkageModel();
                            linkageModel.setGatewayModel(gatewayModel);
                            // The new linkage carries only its gateway and is stored on the family
                            // as the one to add before AddLinkageActivity starts.
                            FamilyManager.getFamilyManager().getCurrentFamily().setToaddLinkage(linkageModel);
                            dialog.dismiss();
                            // position is the menu index from bindMenuData: 0 starts with
                            // "linkage_dev" and 1 with "linkage_scene". Any other index closes the
                            // dialog without starting anything.
                            switch (position) {
                                case 0:
                                    AddLinkageActivity.startIntent(LinkageActivity.this, "linkage_dev");
                                    break;
                                case 1:
                                    AddLinkageActivity.startIntent(LinkageActivity.this, "linkage_scene");
                                    break;
                            }
                        }else{
                            showToast("请选择一个网关");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog_choose_gateway.show();
    }

    @Override
    public void showEmpty() {
        // Does nothing if the empty-text view was never found.
        if (textView_null != null){
            textView_null.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmpty() {
        if (textView_null != null){
            textView_null.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
