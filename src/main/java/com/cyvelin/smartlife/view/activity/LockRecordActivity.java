/*
 * Shows a door lock's unlock records and forwards the user's choices to LockRecordPresenter. The
 * presenter loads the data and calls back through bindListData or updateListView, which also
 * toggle the no-records text. It also drives two dialogs: an options list for deleting one record
 * or clearing all, and a confirmation dialog built per action type by initDelectDialog. Row clicks
 * and clicks in both dialogs go back to the presenter, and the dialog clicks carry 0 or 1 as the
 * last argument depending on which dialog sent them.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.LockRecordAdapter;
import com.cyvelin.smartlife.model.LockRecordModel;
import com.cyvelin.smartlife.presenter.LockRecordPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ILockRecordView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

/**
 * Description:门锁开锁记录
 */

public class LockRecordActivity extends BaseActivity implements ILockRecordView, AdapterView.OnItemClickListener {

    private ListView listView_locrecord; //开锁记录列表
    private TextView textView_null; //没有记录

    public LockRecordAdapter adapter;

    private TitleLayout titleLayout;

    /**
     * The options dialog is built once in initLockRecordSet and reused by showSetDialog and
     * dismissDialog.
     */
    private Dialog dialog; //选择

    /**
     * Rebuilt on every initDelectDialog call; showDelectDialog needs that call to have happened
     * first.
     */
    private HintDialog delect_dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockrecord);
        setPresenter(new LockRecordPresenter(this, this));
        initView();
        initData();
    }

    public void initView() {
        listView_locrecord = (ListView) findViewById(R.id.list_lockrecord);
        textView_null = (TextView) findViewById(R.id.text_null);
        titleLayout = (TitleLayout) findViewById(R.id.title_lockrecord);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.lock));
        // Built before the presenter loads data, so the options dialog already exists whenever the
        // presenter asks to show it.
        initLockRecordSet();
        getPresenter().initData();
    }

    @Override
    public LockRecordPresenter getPresenter() {
        return (LockRecordPresenter) super.getPresenter();
    }

    /**
     * 初始化Set
     */
    public void initLockRecordSet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        builder.setTitle(getString(R.string.lockrecord_set));
        final String[] items = {getString(R.string.delect_msg), getString(R.string.clear_all)};
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the item index, 0 for deleting one message and 1 for clearing all. The
                // last argument 0 marks this options list, as opposed to the 1 sent by the confirm
                // button.
                getPresenter().onClick(dialog, which, 0);
            }
        });
        dialog = builder.create();
        // Not cancelable, so the back key leaves it open; only the cancel button or picking an
        // item closes it.
        dialog.setCancelable(false);
    }

    /**
     * 初始化删除消息的dialog
     */
    @Override
    public void initDelectDialog(final int type) {
        // A type other than 0 or 1 leaves the message empty.
        String msg = "";
        switch (type) {
            case 0:
                msg = getString(R.string.delect_record_tip);
                break;
            case 1:
                msg = getString(R.string.clear_all_tip);
                break;
        }
        delect_dialog = new HintDialog(this, getString(R.string.delect_record), msg, false);
        delect_dialog.builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the same type on, with 1 marking the confirmation step.
                getPresenter().onClick(dialog, type, 1);
            }
        });
    }

    @Override
    public void bindListData(ArrayList<LockRecordModel> lockRecordModels) {
        // An empty list shows the no-records text; otherwise that text is hidden.
        if (lockRecordModels.size() > 0) {

            textView_null.setVisibility(View.GONE);

        } else {

            textView_null.setVisibility(View.VISIBLE);
        }

        // A new adapter is created each time. updateListView reuses this adapter, so bindListData
        // must run before it.
        adapter = new LockRecordAdapter(this);
        adapter.setInfos(lockRecordModels);
        listView_locrecord.setAdapter(adapter);
        listView_locrecord.setOnItemClickListener(this);
    }

    @Override
    public void updateListView(ArrayList<LockRecordModel> lockRecordModels) {
        if (lockRecordModels.size() > 0) {

            textView_null.setVisibility(View.GONE);

        } else {

            textView_null.setVisibility(View.VISIBLE);
        }
        adapter.setInfos(lockRecordModels);
    }

    @Override
    public void iShowLoading(boolean b) {
        if (b) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent, view, position, id);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, LockRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showDelectDialog() {
        // Requires an earlier initDelectDialog call; otherwise delect_dialog is still null.
        delect_dialog.showDialog();
    }

    @Override
    public void showSetDialog() {
        dialog.show();
    }

    @Override
    public void dismissDialog() {
        dialog.dismiss();
    }
}
