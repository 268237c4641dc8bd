/*
 * Lists cameras with pull-to-refresh, while CameraManagePresenter loads the data and drives this
 * screen through the ICameraManageView callbacks. onCreate sets the presenter, builds the views,
 * then asks the presenter to load cameras and register its broadcast. onDestroy unregisters that
 * broadcast and clears the refresh layout's handler. A pull-down only posts a refresh event on
 * EventBus, and the pull animation ends when refreshDone is called.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.presenter.CameraManagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ICameraManageView;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraManageActivity extends BaseActivity implements ICameraManageView {

    private TitleLayout title;
    private PullableListView camera_list;
    private ListAdapter adapter;
    /**
     * Public, unlike the other views.
     */
    public PullToRefreshLayout layoutRefresh;
    private TextView tvEmpty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_manage);
        setPresenter(new CameraManagePresenter(this,this));
        initView();
        initData();
        // Runs after initView, because the presenter's callbacks use camera_list, tvEmpty and the
        // adapter set up there.
        getPresenter().initCamera();
        getPresenter().registerBroadcast();
    }

    @Override
    public CameraManagePresenter getPresenter() {
        return (CameraManagePresenter) super.getPresenter();
    }

    public void initView() {
        title = (TitleLayout) findViewById(R.id.title);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        camera_list = (PullableListView) findViewById(R.id.lvPullable);
        camera_list.setPullDown(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * A pull-down posts a refresh event and leaves the layout refreshing until refreshDone is
     * called. Pull-up does nothing.
     */
    PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_CAMERA"));
        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {}
    };

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        camera_list.setOnItemClickListener(listener);
    }

    public void initData() {
        title.setTitle(getResources().getString(R.string.camera_manage));
    }

    @Override
    public PullableListView getListView() {
        return camera_list;
    }

    @Override
    public void bindListData(List<Category> data) {
        // An empty list shows the empty-state label, and any other size hides it.
        if (data.size() <= 0) {
            showEmpty(true);
        } else {
            showEmpty(false);
        }
        // A new adapter is built on every call rather than updating the old one. Each item is cast
        // to CameraModel, so the list must hold only CameraModel instances despite its Category
        // element type.
        adapter = new ListAdapter(CameraManageActivity.this, data, R.layout.lv_item){

            @Override
            public void convert(ViewHolder viewHolder, Object model) {
                TextView lv_item = (TextView) viewHolder.getView(R.id.tvItem);
                ImageView ivImg = (ImageView) viewHolder.getView(R.id.ivImg);
                ivImg.setImageResource(R.mipmap.camera_tb);
                lv_item.setText(((CameraModel)model).getName());
            }
        };
        camera_list.setAdapter(adapter);
    }

    @Override
    public void inotifyDataSetChanged() {
        // Uses the adapter from the last bindListData call, so it must not run before data has
        // been bound.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void ishowToast(String msg) {
        showToast(msg);
    }

    @Override
    public void ishowLoading(boolean b) {
        if (b){
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public BaseActivity igetActivity() {
        return this;
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, CameraManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showEmpty(boolean isShow) {
        if (isShow) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerBroadcast from onCreate.
        getPresenter().unregisterBroadcast();
        layoutRefresh.clearHandler();
    }
}
