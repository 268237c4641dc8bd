/*
 * Shows the user's families in a pull-to-refresh list and hands item taps to
 * FamilyManagePresenter, which loads the data and calls back through IFamilyManageView.
 * bindMyFamilyList builds the adapter on first load. updateMyFamilyView only refreshes that
 * adapter, so the bind call must come first. Pulling down posts a refresh message on EventBus, and
 * the indicator stays open until refreshDone.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.presenter.FamilyManagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IFamilyManageView;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FamilyManageActivity extends BaseActivity implements IFamilyManageView, AdapterView.OnItemClickListener {

    private TitleLayout titleLayout;
    private PullableListView list_myfamily;
    private TextView textView_null1;
    private ListAdapter adapter;

    // 下拉刷新控件
    public PullToRefreshLayout layoutRefresh;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familymanage);
        setPresenter(new FamilyManagePresenter(this, this));
        initView();
        initData();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_familymanage);
        list_myfamily = (PullableListView) findViewById(R.id.lvPullable);
        list_myfamily.setPullDown(true);
        textView_null1 = (TextView) findViewById(R.id.text_null1);
        // 下拉刷新控件
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);

    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.family_manage));

        getPresenter().initData();
        // Registration comes after the initial data request here and is undone in onDestroy.
        getPresenter().registerEventBus();

    }

    @Override
    public FamilyManagePresenter getPresenter() {
        return (FamilyManagePresenter) super.getPresenter();
    }

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void bindMyFamilyList(List<Category> familyModels) {
        if (familyModels.size() > 0) {
            textView_null1.setVisibility(View.GONE);
        } else {
            textView_null1.setVisibility(View.VISIBLE);
        }
        // convert casts each item to FamilyModel, so every Category in the list must be a
        // FamilyModel, or that row throws ClassCastException.
        adapter = new ListAdapter(this, familyModels, R.layout.list_item_family) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                FamilyModel model = (FamilyModel) item;
                TextView textView = (TextView) holder.getView(R.id.text_familyname);
                textView.setText(model.getName());
            }
        };
        list_myfamily.setAdapter(adapter);
        // Item clicks are forwarded unchanged, with their position and id, to the presenter.
        list_myfamily.setOnItemClickListener(this);
    }

    @Override
    public void updateMyFamilyView(List<Category> familyModels) {
        // The passed list is used only for the placeholder check. The adapter is not given it and
        // redraws from the list it received in bindMyFamilyList, so this throws if no bind has
        // created the adapter yet.
        if (familyModels.size() > 0) {
            textView_null1.setVisibility(View.GONE);
        } else {
            textView_null1.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent, view, position, id);
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, FamilyManageActivity.class));
    }

    // 下拉刷新接口
    PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The pull gesture only posts this message; the reload itself happens wherever the
            // message is handled.
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerEventBus call in initData.
        getPresenter().unregisterEventBus();
    }


}
