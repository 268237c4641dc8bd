/*
 * Shows an infrared TV remote for one device: each key press is forwarded to TVPresenter with the
 * key's label TextView and a key name. A learn mode lets the family owner record codes for these
 * keys. The device id and model id from the launching intent construct the presenter, while name
 * and room only fill the title and subtitle. The presenter reads and drives the screen through the
 * ITVView methods: the learn flag, a LearnModel per key label, online status, toasts and a loading
 * indicator. Its event bus registration lasts from onCreate to onDestroy, and the remote's online
 * state is refreshed on every resume.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.LearnModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.TVPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ITVView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TVActivity extends BaseActivity implements ITVView, View.OnClickListener {

    /**
     * Read from the intent extras written by startIntent; any missing extra stays null.
     */
    private String modelid;
    private String name;
    private String room;
    private String id;

    private TextView tv_name;

    private IRTitleLayout layout;

    private ImageView act_tv_ok;

    private TextView tv_up_tv;
    private TextView tv_left_tv;
    private TextView tv_right_tv;
    private TextView tv_down_tv;
    private TextView tv_ok_tv;

    private TextView tv_vol_add_tv;
    private TextView tv_vol_reduce_tv;

    private TextView tv_channel_add_tv;
    private TextView tv_channel_reduce_tv;

    private TextView tv_no_vol_tv;
    private TextView tv_menu_tv;
    private TextView tv_download_tv;
    private TextView tv_back_tv;
    private TextView tv_open_tv;
    private TextView tv_learn;

    private LinearLayout tv_learn_ll;

    private LinearLayout  learn_tip_ll;

    /**
     * True between confirming the learn dialog and pressing the learn button again. The presenter
     * reads it through iislearn.
     */
    public boolean islearn = false;

    private List<TextView> textViews = new ArrayList<>();

    /**
     * Holds one entry per remote key label, built in initView with learn type 0 and handed to the
     * presenter by igetLeanrModels.
     */
    public List<LearnModel> learnModels = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        modelid = getIntent().getStringExtra("modelid");
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        // The presenter must exist before initView runs, and the event bus is registered only
        // after the views are ready.
        setPresenter(new TVPresenter(this, this, id, modelid));

        initView();
        getPresenter().registerEventBus();
    }

    @Override
    public TVPresenter getPresenter() {
        return (TVPresenter) super.getPresenter();
    }

    public void initView() {

        layout = findViewById(R.id.title);
        layout.setTitle(name);
        layout.setTransparent();

        tv_name = findViewById(R.id.tv_name);
        tv_name.setText(room);

        act_tv_ok = findViewById(R.id.act_tv_ok);
        act_tv_ok.setOnClickListener(this);

        tv_learn_ll = findViewById(R.id.tv_learn_ll);
        learn_tip_ll = findViewById(R.id.learn_tip_ll);
        // Learning is offered only in the user's own family. Elsewhere the learn button is hidden,
        // though its click listener is still attached.
        if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()){
            tv_learn_ll.setVisibility(View.GONE);
        }
        tv_learn_ll.setOnClickListener(this);

        tv_up_tv = findViewById(R.id.tv_up_tv);
        tv_left_tv = findViewById(R.id.tv_left_tv);
        tv_right_tv = findViewById(R.id.tv_right_tv);
        tv_down_tv = findViewById(R.id.tv_down_tv);
        tv_ok_tv = findViewById(R.id.tv_ok_tv);

        tv_vol_add_tv = findViewById(R.id.tv_vol_add_tv);
        tv_vol_reduce_tv = findViewById(R.id.tv_vol_reduce_tv);

        tv_channel_add_tv = findViewById(R.id.tv_channel_add_tv);
        tv_channel_reduce_tv = findViewById(R.id.tv_channel_reduce_tv);

        tv_no_vol_tv = findViewById(R.id.tv_no_vol_tv);

        tv_menu_tv = findViewById(R.id.tv_menu_tv);
        tv_download_tv = findViewById(R.id.tv_download_tv);
        tv_back_tv = findViewById(R.id.tv_back_tv);
        tv_open_tv = findViewById(R.id.tv_open_tv);
        tv_learn = findViewById(R.id.tv_learn);

        textViews.add(tv_up_tv);
        textViews.add(tv_left_tv);
        textViews.add(tv_right_tv);
        textViews.add(tv_down_tv);
        textViews.add(tv_ok_tv);
        textViews.add(tv_vol_add_tv);
        textViews.add(tv_vol_reduce_tv);
        textViews.add(tv_channel_add_tv);
        textViews.add(tv_channel_reduce_tv);
        textViews.add(tv_no_vol_tv);
        textViews.add(tv_menu_tv);
        textViews.add(tv_download_tv);
        textViews.add(tv_back_tv);
        textViews.add(tv_open_tv);
        // The order of textViews fixes the order of learnModels: up, left, right, down, OK, volume
        // up and down, channel up and down, mute, menu, source, back, power.
        for (TextView textView : textViews) {
            LearnModel learnModel = new LearnModel();
            learnModel.setTextView(textView);
            learnModel.setLearnType(0);
            learnModels.add(learnModel);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the online state shown through ishowOnline stays
        // current.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        // The local id is the clicked view's id, and it shadows the device id field.
        int id = v.getId();
        switch (id) {
            // Each key case passes the label TextView that belongs to that key, plus a fixed key
            // name, to resolveOnclick. The clicked view's id only selects which label and name are
            // sent.
            case R.id.tv_up_iv:
                //上
                getPresenter().resolveOnclick(tv_up_tv, "上");
                break;
            case R.id.tv_left_iv:
                getPresenter().resolveOnclick(tv_left_tv, "左");
                break;
            case R.id.tv_down_iv:
                //下
                getPresenter().resolveOnclick(tv_down_tv, "下");
                break;
            case R.id.tv_right_iv:
                //右
                getPresenter().resolveOnclick(tv_right_tv, "右");
                break;
            case R.id.act_tv_ok:
                getPresenter().resolveOnclick(tv_ok_tv, "OK");
                break;
            // Entering learn mode needs confirmation in a dialog, and cancelling the dialog leaves
            // islearn false. Leaving learn mode restores the label, hides the tip, then calls
            // hideLearn and addYKLearnCode in that order.
            case R.id.tv_learn_ll:
                //学习
                if (!islearn) {
                    //打开学习窗口
                    new MAlertDialog.Builder(this).setTitle(R.string.remind_msg).setMessage(R.string.learn_tip).setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The learn state changes only once the user confirms the dialog.
                            islearn = true;
                            getPresenter().showLearn();
                            tv_learn.setText("完成");
                            learn_tip_ll.setVisibility(View.VISIBLE);
                        }
                    }).setNegativeButton(R.string.cancel,null).create().show();
                } else {
                    //关闭学习窗口
                    tv_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn = false;
                    getPresenter().hideLearn();
                    // Runs after islearn has been cleared and hideLearn has been called.
                    getPresenter().addYKLearnCode();
                }
                break;
            case R.id.tv_vol_add:
                //音量加
                getPresenter().resolveOnclick(tv_vol_add_tv, "音量+");
                break;
            case R.id.tv_vol_reduce:
                //音量减
                getPresenter().resolveOnclick(tv_vol_reduce_tv, "音量-");
                break;
            case R.id.tv_channel_add:
                //频道+
                getPresenter().resolveOnclick(tv_channel_add_tv, "频道+");
                break;
            case R.id.tv_channel_reduce:
                //频道-
                getPresenter().resolveOnclick(tv_channel_reduce_tv, "频道-");
                break;
            case R.id.tv_no_vol_iv:
                //静音
                getPresenter().resolveOnclick(tv_no_vol_tv, "静音");
                break;
            case R.id.tv_menu_iv:
                getPresenter().resolveOnclick(tv_menu_tv, "菜单");
                break;
            case R.id.tv_download_iv:
                getPresenter().resolveOnclick(tv_download_tv, "信号源");
                break;
            case R.id.tv_back_iv:
                //返回
                getPresenter().resolveOnclick(tv_back_tv, "返回");
                break;
            case R.id.tv_open_rl:
                //开关电视
                getPresenter().resolveOnclick(tv_open_tv, "电源");
                break;
        }
    }

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static void startIntent(Context context, String name, String room, String modelId, String id) {
        Intent i = new Intent(context, TVActivity.class);
        i.putExtra("name", name);
        i.putExtra("room", room);
        i.putExtra("modelid", modelId);
        i.putExtra("id", id);
        context.startActivity(i);
    }

    @Override
    public void ishowOnline(boolean online) {
        // Updates the title's online indicator and announces the state with a toast every time it
        // is called.
        layout.setOnline(online);
        if (online) {
            showToast(getResources().getString(R.string.remote_online));
        } else {
            showToast(getResources().getString(R.string.remote_offline));
        }
    }

    @Override
    public void ishowToast(String text) {
        showToast(text);
    }

    @Override
    public boolean iislearn() {
        return islearn;
    }

    @Override
    public List<LearnModel> igetLeanrModels() {
        return learnModels;
    }

    @Override
    public void ishowLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerEventBus in onCreate, so the presenter stops receiving events once
        // the activity is gone.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public boolean igetView() {
        return this != null;
    }

}
