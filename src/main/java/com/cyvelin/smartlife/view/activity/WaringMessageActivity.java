/*
 * Lists alarm messages in a pull-to-refresh list with four filter tabs (all, type, seat, time) and
 * menu, single-delete and delete-all dialogs, while WaringMessagePresenter owns the data and the
 * decisions. Pulling down calls the presenter's referesh and pulling up calls loadMore;
 * refreshDone and loadDone let the presenter end each gesture. bindListView keeps the presenter's
 * list by reference, so clearWaringInfos and the notify methods act on the same ArrayList the
 * adapter shows. Dialog callbacks are forwarded with a tag string ("menu", "delect" or
 * "delect_all") that marks which dialog they came from.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.WaringAdapter;
import com.cyvelin.smartlife.model.AlertModel;
import com.cyvelin.smartlife.presenter.WaringMessagePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IWaringMessageView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

public class WaringMessageActivity extends BaseActivity implements IWaringMessageView, View.OnClickListener,
        AdapterView.OnItemClickListener, HintDialog.IItemClickListener {

    private TitleLayout titleLayout;
    private PercentLinearLayout linear_all, linear_type, linear_seat, linear_time;
    private ImageView imageview_all, imageview_type, imageview_seat, imageview_time;
    private PullableListView warn_list;
    private WaringAdapter adapter;
    /**
     * Id of the tab whose indicator image is currently visible. onClick uses it to hide that image
     * before showing the new one.
     */
    private int oldViewId;
    private AlertDialog.Builder builder_menu;
    private AlertDialog dialog_menu;
    private HintDialog dialog_delect;
    private AlertDialog.Builder builder_delall;
    private AlertDialog dialog_delall;
    private ArrayList<AlertModel> infos;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waringmessage);
        setPresenter(new WaringMessagePresenter(this, this));
        initView();
        initData();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_waringmessage);
        linear_all = (PercentLinearLayout) findViewById(R.id.linear_all);
        linear_type = (PercentLinearLayout) findViewById(R.id.linear_type);
        linear_seat = (PercentLinearLayout) findViewById(R.id.linear_seat);
        linear_time = (PercentLinearLayout) findViewById(R.id.linear_time);
        imageview_all = (ImageView) findViewById(R.id.imageview_all);
        imageview_type = (ImageView) findViewById(R.id.imageview_type);
        imageview_seat = (ImageView) findViewById(R.id.imageview_seat);
        imageview_time = (ImageView) findViewById(R.id.imageview_time);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        warn_list = (PullableListView) findViewById(R.id.lvPullable);
        warn_list.setPullDown(true);
        warn_list.setPullUp(true);
        // layoutRefresh is the public field declared below. mOnRefreshListener is a field
        // initializer, so it is already non-null when onCreate reaches this line.
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);
    }

    PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            getPresenter().referesh();

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            getPresenter().loadMore();
        }
    };
    public PullToRefreshLayout layoutRefresh;

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void loadDone() {
        layoutRefresh.loadmoreFinish(0);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.alarm));
        linear_all.setOnClickListener(this);
        linear_type.setOnClickListener(this);
        linear_seat.setOnClickListener(this);
        linear_time.setOnClickListener(this);
        // Seeds the tab tracking, so the first tap on any other tab hides imageview_all.
        oldViewId = R.id.linear_all;
        // The dialogs are built before the presenter's initData runs. initMenuDialog also needs
        // the presenter already installed, because it takes its items from getMenuListStr.
        initMenuDialog();
        initDelectDialog();
        initDelAllDialog();
        getPresenter().initData();
    }

    @Override
    public WaringMessagePresenter getPresenter() {
        return (WaringMessagePresenter) super.getPresenter();
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, WaringMessageActivity.class));
    }

    @Override
    public void setNullVisiblity(int isVisiblity) {
        tvEmpty.setVisibility(isVisiblity);
    }

    @Override
    public void bindListView(ArrayList<AlertModel> infos) {
        this.infos = infos;
        // An empty list leaves tvEmpty and any earlier adapter untouched. The adapter exists only
        // after a non-empty bind, and notifyDataSet and notifyDataSetChanged depend on it.
        if (infos.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            adapter = new WaringAdapter(this);
            adapter.setAlertInfos(this.infos);
            warn_list.setAdapter(adapter);
            warn_list.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Example: with oldViewId at linear_all and a tap on linear_time, imageview_all is hidden,
        // imageview_time is shown and oldViewId becomes linear_time. Tapping the current tab again
        // skips both switches.
        if (oldViewId != v.getId()) {
            switch (oldViewId) {
                case R.id.linear_all:
                    imageview_all.setVisibility(View.INVISIBLE);
                    break;
                case R.id.linear_type:
                    imageview_type.setVisibility(View.INVISIBLE);
                    break;
                case R.id.linear_seat:
                    imageview_seat.setVisibility(View.INVISIBLE);
                    break;
                case R.id.linear_time:
                    imageview_time.setVisibility(View.INVISIBLE);
                    break;
            }
            switch (v.getId()) {
                case R.id.linear_all:
                    imageview_all.setVisibility(View.VISIBLE);
                    break;
                case R.id.linear_type:
                    imageview_type.setVisibility(View.VISIBLE);
                    break;
                case R.id.linear_seat:
                    imageview_seat.setVisibility(View.VISIBLE);
                    break;
                case R.id.linear_time:
                    imageview_time.setVisibility(View.VISIBLE);
                    break;
            }
            oldViewId = v.getId();
        }
        // Reached for every tab tap, including a repeat tap on the tab that is already selected.
        getPresenter().onClick(v);
    }

    @Override
    public void notifyDataSet() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void ishowLoading(boolean isShow) {
        if (isShow) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent, view, position, id);
    }


    public void initMenuDialog() {
        builder_menu = new AlertDialog.Builder(this, R.style.MyDialog);
        builder_menu.setTitle(getString(R.string.waring_menu));
        builder_menu.setNegativeButton(getString(R.string.cancel), null);
        // The menu entries are fixed once, when the dialog is built, from what getMenuListStr
        // returns at that moment.
        builder_menu.setItems(getPresenter().getMenuListStr(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in the getMenuListStr array.
                getPresenter().onClick(dialog, which, "menu");
            }
        });
        dialog_menu = builder_menu.create();
        dialog_menu.setCancelable(false);
    }

    @Override
    public void showMenuDialog() {
        dialog_menu.show();
    }

    @Override
    public void dismissMenuDialog() {
        dialog_menu.dismiss();
    }

    public void initDelectDialog() {
        dialog_delect = new HintDialog(this, getString(R.string.delect_this), getString(R.string.affrim_delect_waring), false);
        // The "delect" tag comes back through setItemClickListener, which this activity implements
        // for HintDialog and forwards to the presenter.
        dialog_delect.setPositiveButton(getString(R.string.confirm), "delect", this);
    }

    @Override
    public void showDelectDialog() {
        dialog_delect.showDialog();
    }

    public void initDelAllDialog() {
        builder_delall = new AlertDialog.Builder(this, R.style.MyDialog);
        builder_delall.setTitle(getString(R.string.empty_waring));
        builder_delall.setMessage(getString(R.string.affrim_delall_waring));
        // Only a confirm button is set, and the dialog stays cancelable, so backing out or tapping
        // outside sends nothing to the presenter.
        builder_delall.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPresenter().onClick(dialog, which, "delect_all");
            }
        });
        dialog_delall = builder_delall.create();
    }

    @Override
    public void showDelAllDialog() {
        dialog_delall.show();
    }

    @Override
    public void dismissDelAllDialog() {
        dialog_delall.dismiss();
    }

    @Override
    public AlertDialog getDialogAll() {
        // Gives the presenter the dialog instance itself, so it can act on it directly.
        return dialog_delall;
    }

    @Override
    public void setItemClickListener(DialogInterface dialog, int which, String tag) {
        getPresenter().setItemClickListener(dialog, which, tag);
    }

    @Override
    public void clearWaringInfos() {
        // Clears the list the adapter is showing, since bindListView kept this reference. It needs
        // a prior bindListView call, and the display changes only after a following notify call.
        infos.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // Does the same as notifyDataSet; both require the adapter created by a non-empty
        // bindListView.
        adapter.notifyDataSetChanged();
    }
}
