/*
 * Lists gateways in a pull-to-refresh list, shows a placeholder when the list is empty, and
 * forwards item taps to GatewayManagePresenter. A pull-down posts a refresh event on the default
 * EventBus rather than calling the presenter directly. The presenter is registered on that bus in
 * onCreate and unregistered in onDestroy. The presenter first supplies data through
 * bindGatewayList, which builds the adapter. Later it uses updateGatewayView, which only redraws,
 * and refreshDone, which ends the pull.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.presenter.GatewayManagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IGatewayManageView;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GatewayManageActivity extends BaseActivity implements IGatewayManageView, AdapterView.OnItemClickListener {

    private TitleLayout titleLayout;
    private PullableListView listView_gateway;
    public ListAdapter adapter;
    private TextView textView_null;

    public PullToRefreshLayout layoutRefresh;

    /**
     * Kept as a field so the same listener instance is attached in initView.
     */
    PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A pull-down only posts this action string. refreshDone is the matching call that
            // finishes the pull.
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_GATEWAY"));
        }

        // Pull-up loading is not handled.
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gatewaymanage);
        setPresenter(new GatewayManagePresenter(this, this));
        // Registered before initData, so the bus subscription already exists when the presenter
        // starts loading.
        getPresenter().registerEventBus();
        initView();
        initData();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_gatewaymanage);
        listView_gateway = (PullableListView) findViewById(R.id.lvPullable);
        // Enables pulling down on the list, which is what lets the refresh listener fire.
        listView_gateway.setPullDown(true);
        textView_null = (TextView) findViewById(R.id.text_null);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.gateway_manage));
        // The alpha byte 00 makes this colour fully transparent.
        titleLayout.setTitleLinear(Color.parseColor("#00ffffff"));
        getPresenter().initData();
    }

    @Override
    public GatewayManagePresenter getPresenter() {
        return (GatewayManagePresenter) super.getPresenter();
    }

    @Override
    public void bindGatewayList(List<Category> gatewayList) {
        if (gatewayList.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every call and replaces any earlier one.
        adapter = new ListAdapter(this, gatewayList, R.layout.list_item_family) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                TextView textView_gatewayname = (TextView) holder.getView(R.id.text_familyname);
                // Items must be GatewayModel even though the list is typed as Category. Any other
                // Category subtype throws ClassCastException here.
                GatewayModel gatewayModel = (GatewayModel) item;
                textView_gatewayname.setText(gatewayModel.getName());
            }
        };

        listView_gateway.setAdapter(adapter);
        listView_gateway.setOnItemClickListener(this);

    }

    /**
     * Requires bindGatewayList to have run, since adapter is null until then. The list passed here
     * is used only for the empty check and is not handed to the adapter, so new data must be in
     * the same list instance given to bindGatewayList.
     */
    @Override
    public void updateGatewayView(List<Category> gatewayList) {
        if (gatewayList.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    /**
     * Position and id are passed through unchanged. The presenter maps them back to its own
     * gateway list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent, view, position, id);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, GatewayManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().unregisterEventBus();
    }
}
