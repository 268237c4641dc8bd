/*
 * Shows the doorbell's message records in a pull-to-refresh list and lets the user delete them one
 * at a time or in bulk. init binds the views, sets up two header modes (normal header1, or
 * selection header2 with the delete bar) and builds the adapter over mMsgRecords. That one list is
 * changed in place by the adapter, the load callback and the single-delete callback. loadData
 * fetches the records for the account saved in SharePreUtil and replaces the list, and onRefresh
 * just runs it again. Single deletes go through a confirmation popup and then the server, while
 * bulk delete is handed to the adapter, which calls back to reset the header.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.adapter.MsgRecordAdapter;
import cn.garlefen.mysmartdemo.bean.MsgRecord;
import cn.garlefen.mysmartdemo.fragment.BaseFragment;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.PopupWindowUtil;
import cn.garlefen.mysmartdemo.util.SharePreUtil;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.MyLinearLayoutManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 消息记录页面
 */

public class MsgRecordFragment extends BaseFragment implements MsgRecordAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView rv_content;//消息列表
    RelativeLayout rl_header1;//消息头部1
    RelativeLayout rl_header2;//消息头部2
    CheckBox cb_choose_all;//全部选择框
    FrameLayout fl_delete_container;//删除布局
    SwipeRefreshLayout srl_refresh;//下拉刷新控件
    TextView tv_choose_more;//更多选择
    TextView tv_completed;//完成
    RelativeLayout rl_choose_all;//全选点击条
    ImageButton ibtn_delete;//删除
    /**
     * Select-all toggle state: each tap on rl_choose_all flips it and copies it into both
     * cb_choose_all and the adapter.
     */
    private boolean mIsCheckAll = false;
    private MsgRecordAdapter mAdapter;
    /**
     * The fragment owns this list and hands the same instance to the adapter, so clear, addAll and
     * remove here change what the adapter shows once it is notified.
     */
    private List<MsgRecord> mMsgRecords;
    private Gson mGson;

    /**
     * Factory; a null bundle leaves the arguments unset instead of setting them to null.
     */
    public static MsgRecordFragment getMsgRecordFragment(Bundle bundle) {
        MsgRecordFragment fragment = new MsgRecordFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg_record;
    }

    @Override
    public void init(View view) {
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        rl_header1 = (RelativeLayout) view.findViewById(R.id.rl_header1);
        rl_header2 = (RelativeLayout) view.findViewById(R.id.rl_header2);
        cb_choose_all = (CheckBox) view.findViewById(R.id.cb_choose_all);
        fl_delete_container = (FrameLayout) view.findViewById(R.id.fl_delete_container);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        tv_choose_more = (TextView) view.findViewById(R.id.tv_choose_more);
        tv_completed = (TextView) view.findViewById(R.id.tv_completed);
        rl_choose_all = (RelativeLayout) view.findViewById(R.id.rl_choose_all);
        ibtn_delete = (ImageButton) view.findViewById(R.id.ibtn_delete);
        // Enter selection mode: show the delete bar and header2, hide header1 and show the
        // adapter's checkboxes.
        tv_choose_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fl_delete_container.setVisibility(View.VISIBLE);
                rl_header1.setVisibility(View.GONE);
                rl_header2.setVisibility(View.VISIBLE);
                mAdapter.setCbVisiable(true);
            }
        });
        // Leave selection mode by undoing the above, and also clear the select-all box and every
        // item check so no selection is left when the checkboxes appear again.
        tv_completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fl_delete_container.setVisibility(View.GONE);
                rl_header1.setVisibility(View.VISIBLE);
                rl_header2.setVisibility(View.GONE);
                mAdapter.setCbVisiable(false);
                mIsCheckAll = false;
                cb_choose_all.setChecked(false);
                mAdapter.setCheckAll(false);
            }
        });
        rl_choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsCheckAll = !mIsCheckAll;
                cb_choose_all.setChecked(mIsCheckAll);
                mAdapter.setCheckAll(mIsCheckAll);
            }
        });
        ibtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
        // Used only to serialize the records sent in a single-delete request.
        mGson = new Gson();
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mActivity);
        rv_content.setLayoutManager(linearLayoutManager);
        mMsgRecords = new ArrayList<>();
        srl_refresh.setOnRefreshListener(this);
        // The adapter gets the select-all checkbox as well as the shared list.
        mAdapter = new MsgRecordAdapter(mActivity, cb_choose_all, mMsgRecords);
        rv_content.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

    }

    @Override
    public void loadData() {
        // The account is read with an empty default, and the request is sent even when it is
        // empty.
        DoorBellAction.getInstance(mActivity).getDoorbellMsgRecords(SharePreUtil.getInstance(mActivity).getString("account",""), new HttpCallBackListener<List<MsgRecord>>() {
            @Override
            public void onSuccess(List<MsgRecord> msgRecords) {
                // The response can arrive after the fragment is detached, when mActivity and the
                // views are no longer usable, so both callbacks stop here in that case.
                if (mActivity == null || !isAdded() || getFragmentManager() == null) {
                    return;
                }
                // Stop the spinner only if it is running; the null check covers a layout that was
                // never bound.
                if (srl_refresh != null && srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                // Replace the contents instead of appending, so a refresh after deletions shows
                // exactly the server's list.
                mMsgRecords.clear();
                mMsgRecords.addAll(msgRecords);
                mAdapter.notifyDataSetChanged();
                // When there are records, force normal mode (header1, no delete bar, no checks),
                // because earlier selections pointed at items that were just replaced. When the
                // list is empty, hide header1 so "choose more" is not offered.
                if (mMsgRecords.size() !=0){
                    rl_header1.setVisibility(View.VISIBLE);
                    fl_delete_container.setVisibility(View.GONE);
                    rl_header1.setVisibility(View.VISIBLE);
                    rl_header2.setVisibility(View.GONE);
                    mAdapter.setCbVisiable(false);
                    cb_choose_all.setChecked(false);
                    mAdapter.setCheckAll(false);
                }else {
                    rl_header1.setVisibility(View.GONE);
                    rl_header2.setVisibility(View.GONE);
                    fl_delete_container.setVisibility(View.GONE);
                    mAdapter.setCbVisiable(false);
                }
            }

            @Override
            public void onFailure(String message) {
                if (mActivity == null || !isAdded() || getFragmentManager() == null) {
                    return;
                }
                if (srl_refresh != null && srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onDeleteClick(View view, final int pos, final MsgRecord msgRecord) {
        // Deletion runs only after the popup's onDelete confirmation.
        PopupWindowUtil.getInstance().showDeleteWindow(mActivity, new PopupWindowUtil.OnDeleteListener() {
            @Override
            public void onDelete() {
                Timber.i("点击删除："+msgRecord+"---pos:"+pos);
                // Wrap the single record in a list so the request body is a JSON array with one
                // element.
                List<MsgRecord> msgRecords=new ArrayList<>();
                msgRecords.add(msgRecord);
                DoorBellAction.getInstance(mActivity).deleteDoorbellMsgRecords(mGson.toJson(msgRecords), new HttpCallBackListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // Remove the record captured at click time, then call
                        // closeOtherItem(null) and redraw the whole list.
                        mMsgRecords.remove(msgRecord);
                        mAdapter.closeOtherItem(null);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        // On failure the list is left untouched and a toast is shown.
                        ToastUtil.showToast(mActivity,R.string.delete_error);
                    }
                });
            }
        });
    }


    /**
     * 删除全部选中项
     */
    private void delete() {
        // The adapter deletes the checked items itself. completed() then puts the header and
        // delete bar back in normal mode and hides the checkboxes.
        mAdapter.deleteChecked(new MsgRecordAdapter.DeleteCheckedListener() {
            @Override
            public void completed() {
                Timber.i("删除完成");
                fl_delete_container.setVisibility(View.GONE);
                rl_header1.setVisibility(View.VISIBLE);
                rl_header2.setVisibility(View.GONE);
                mAdapter.setCbVisiable(false);
            }
        });
    }
}
