/*
 * Shows the message list screen and hands every user action to a MessagePresenter, which sends
 * results back through the IMessageView callbacks. onCreate installs the presenter, finds the
 * views and builds the delete-confirmation and loading dialogs. Only then does it ask the
 * presenter to load data, so any callback the presenter fires can already use those dialogs. The
 * presenter delivers the list through bindListMessage. Item clicks and the delete dialog's confirm
 * button are passed back to the presenter unchanged.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.MessageAdapter;
import com.cyvelin.smartlife.model.MessageModel;
import com.cyvelin.smartlife.presenter.MessagePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IMessageView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.LoadingDialog;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity implements IMessageView
        , AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    private TitleLayout titleLayout_message;
    private ListView list_message;
    public TextView textView_null;

    public HintDialog dialog_delect;

    private MessageAdapter adapter;
    /**
     * Holds the list last passed to bindListMessage, and the adapter is given this same list
     * object.
     */
    public ArrayList<MessageModel> infos;

    private LoadingDialog dialog_load;
    private LoadingDialog.Builder builder_load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageinform);
        // initData calls getPresenter().initData(), so the presenter has to be installed before
        // initData runs.
        setPresenter(new MessagePresenter(this,this));
        initView();
        initData();
    }

    public void initView() {
        titleLayout_message = findViewById(R.id.title_message);
        list_message = findViewById(R.id.list_message);
        textView_null = findViewById(R.id.text_null);
    }

    public void initData() {
        titleLayout_message.setTitle(getString(R.string.news));
        initDelectDialog();
        initDialog();
        getPresenter().initData();
    }

    @Override
    public MessagePresenter getPresenter() {
        return (MessagePresenter) super.getPresenter();
    }

    @Override
    public void bindListMessage(ArrayList<MessageModel> infos) {
        this.infos = infos;
        if (this.infos.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        adapter = new MessageAdapter(this);
        adapter.setInfos(this.infos);
        list_message.setAdapter(adapter);
        list_message.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent,view,position,id);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context,MessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * 删除消息dialog
     */
    public void initDelectDialog() {
        dialog_delect = new HintDialog(this,getString(R.string.delect_message)
                ,getString(R.string.affrim_delect_message),false);
        // The positive button is set through the static HintDialog.builder, so the confirm handler
        // is this activity, which forwards the click to the presenter.
        HintDialog.builder.setPositiveButton(getString(R.string.confirm),this);
    }

    public void initDialog() {
        builder_load = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.dialog_tip))
                .setCancelable(false);
        dialog_load = builder_load.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getPresenter().onClick(dialog,which);
    }

    @Override
    public void showDelectDialog() {
        dialog_delect.showDialog();
    }

    @Override
    public void showDialog() {
        dialog_load.show();
    }

    @Override
    public void dismissDialog() {
        dialog_load.dismiss();
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
