/*
 * Shows the current family's gateways as one category named after the family, for a sectioned
 * list, and opens a gateway's detail screen when one is tapped. getdata rebuilds the list on
 * initData and again on every UPDATE_GATEWAY event, which also tells the view the refresh is done.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ThisGatewayActivity;
import com.cyvelin.smartlife.view.iview.IGatewayManageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GatewayManagePresenter extends BasePresenter {
    private Context context;
    private IGatewayManageView iview;
    /**
     * getdata replaces this list each time, so the view receives a new list object on every
     * rebuild.
     */
    List<Category> listGateways;
    private Category<GatewayModel> categoryMine;

    private String family_name = "";

    public GatewayManagePresenter(Context context, IGatewayManageView iGatewayListView) {
        this.context = context;
        this.iview = iGatewayListView;
    }

    public void initData() {
        getdata();
        iview.bindGatewayList(listGateways);
    }

    /**
     * With no current family, the list is empty.
     */
    private void getdata() {
        // Collect the current family's gateways into a single category
        categoryMine = new Category<GatewayModel>(context.getString(R.string.all));
        FamilyModel role = FamilyManager.getFamilyManager().getCurrentFamily();
        listGateways = new ArrayList<Category>();
        if (role != null){
            categoryMine.setName(role.getName());
            for (GatewayModel gateway : role.getGateways()) {
                categoryMine.addItem(gateway);
            }
            listGateways.add(categoryMine);

        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every adapter item is a GatewayModel; its UUID identifies the gateway to the
        // detail screen.
        GatewayModel model = (GatewayModel) parent.getAdapter().getItem(position);
        ThisGatewayActivity.startIntent(context, model.getUuid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        switch (event.getAction()) {
            case "com.cyvelin.smartlifeUPDATE_GATEWAY":
                // initData already binds the new list; the update call and refreshDone follow so
                // the view redraws and ends its refresh.
                initData();
                iview.updateGatewayView(listGateways);
                iview.refreshDone();
                break;
        }
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

}
