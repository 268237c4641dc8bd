/*
 * Remote-control screen for an infrared projector, where each key press goes to a
 * ProjectorPresenter as the key's label TextView plus a fixed key name. The intent supplies the
 * title name, the room, a model id and a device id, and the last two are given to the presenter. A
 * learn mode, offered only in families the user owns, lets the presenter capture new codes. The
 * presenter reads that mode through iislearn and the per-key models through igetLeanrModels. Its
 * EventBus registration spans onCreate to onDestroy, and the remote's online state is refreshed on
 * every resume.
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
import com.cyvelin.smartlife.presenter.ProjectorPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IProjectorView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ProjectorActivity extends BaseActivity implements IProjectorView,View.OnClickListener {

    /**
     * True while learn mode is on. It is set only after the user confirms the learn dialog and is
     * cleared by the next press of the learn button.
     */
    private boolean islearn = false;

    private IRTitleLayout layout;
    private ImageView projector_open_rl;
    private String name;
    private boolean on;
    private TextView projector_name;
    private TextView projector_up_tv;
    private TextView projector_left_tv;
    private TextView projector_right_tv;
    private TextView projector_down_tv;
    private TextView projector_vol_add_tv;
    private TextView projector_vol_reduce_tv;
    private TextView projector_frame_add_tv;
    private TextView projector_frame_reduce_tv;
    private TextView projector_no_vol_tv;
    private TextView projector_menu_tv;
    private TextView projector_download_tv;
    private TextView projector_open_tv;
    /**
     * Key label views in a fixed order. learnModels is built from this list in the same order,
     * with one entry per key.
     */
    private List<TextView> textViews = new ArrayList<>();
    private List<LearnModel> learnModels = new ArrayList<>();
    private LinearLayout projector_learn_ll;
    private LinearLayout learn_tip_ll;

    private String modelid;
    private String room;
    private String id;

    private TextView projector_learn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projector);
        modelid = this.getIntent().getStringExtra("modelid");
        name = this.getIntent().getStringExtra("name");
        room = this.getIntent().getStringExtra("room");
        id = this.getIntent().getStringExtra("id");
        setPresenter(new ProjectorPresenter(this,this,id,modelid));
        initView();
        // registerEventBus is called only after initView, once every view and LearnModel exists.
        getPresenter().registerEventBus();
    }

    @Override
    public ProjectorPresenter getPresenter() {
        return (ProjectorPresenter) super.getPresenter();
    }

    public void initView() {
        layout = (IRTitleLayout) this.findViewById(R.id.title);
        this.layout.setTitle(name);
        this.layout.setTransparent();
        projector_open_rl = (ImageView) this.findViewById(R.id.projector_open_rl);
        projector_name = (TextView) this.findViewById(R.id.projector_name);
        projector_name.setText(room);
        projector_learn_ll = (LinearLayout) this.findViewById(R.id.projector_learn_ll);
        learn_tip_ll = (LinearLayout) this.findViewById(R.id.learn_tip_ll);
        // For a family that is not the user's own, the learn button is hidden, though its click
        // listener is still attached below.
        if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()) {
            //隐藏学习功能
            projector_learn_ll.setVisibility(View.GONE);
        }
        projector_learn_ll.setOnClickListener(this);
        projector_up_tv = (TextView) this.findViewById(R.id.projector_up_tv);
        projector_left_tv = (TextView) this.findViewById(R.id.projector_left_tv);
        projector_right_tv = (TextView) this.findViewById(R.id.projector_right_tv);
        projector_down_tv = (TextView) this.findViewById(R.id.projector_down_tv);
        projector_vol_add_tv = (TextView) this.findViewById(R.id.projector_vol_add_tv);
        projector_vol_reduce_tv = (TextView) this.findViewById(R.id.projector_vol_reduce_tv);
        projector_frame_add_tv = (TextView) this.findViewById(R.id.projector_frame_add_tv);
        projector_frame_reduce_tv = (TextView) this.findViewById(R.id.projector_frame_reduce_tv);
        projector_no_vol_tv = (TextView) this.findViewById(R.id.projector_no_vol_tv);
        projector_menu_tv = (TextView) this.findViewById(R.id.projector_menu_tv);
        projector_download_tv = (TextView) this.findViewById(R.id.projector_download_tv);
        projector_open_tv = (TextView) this.findViewById(R.id.projector_open_tv);
        projector_learn = (TextView) this.findViewById(R.id.projector_learn);
        textViews.add(projector_up_tv);
        textViews.add(projector_left_tv);
        textViews.add(projector_right_tv);
        textViews.add(projector_down_tv);
        textViews.add(projector_vol_add_tv);
        textViews.add(projector_vol_reduce_tv);
        textViews.add(projector_frame_add_tv);
        textViews.add(projector_frame_reduce_tv);
        textViews.add(projector_no_vol_tv);
        textViews.add(projector_menu_tv);
        textViews.add(projector_download_tv);
        textViews.add(projector_open_tv);
        // Each key gets a LearnModel wrapping its label with learn type 0, giving twelve entries
        // in total.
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

        // Runs on every return to the screen, so the online indicator is refreshed after the user
        // comes back from elsewhere.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        // Each key case passes its label TextView and a fixed Chinese key name, such as the one
        // for volume up, to resolveOnclick. The learn button case is the only one that changes
        // local state.
        switch (v.getId()) {
            case R.id.projector_up_iv:
                getPresenter().resolveOnclick(projector_up_tv,"上");
                break;
            case R.id.projector_left_iv:
                getPresenter().resolveOnclick(projector_left_tv,"左");
                break;
            case R.id.projector_down_iv:
                getPresenter().resolveOnclick(projector_down_tv,"下");
                break;
            case R.id.projector_right_iv:
                getPresenter().resolveOnclick(projector_right_tv,"右");
                break;
            case R.id.projector_learn_ll:
                // On the first press, a dialog explains learning, and only its confirm button
                // enters learn mode. Cancel leaves islearn false.
                if (!islearn) {
                    new MAlertDialog.Builder(this).setTitle(R.string.remind_msg).setMessage(R.string.learn_tip)
                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    islearn = true;
                                    // After confirmation, the presenter shows the learn UI, the
                                    // button label switches to the text for done and the tip bar
                                    // appears.
                                    getPresenter().showLearn();
                                    projector_learn.setText("完成");
                                    learn_tip_ll.setVisibility(View.VISIBLE);
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .create().show();
                } else {
                    // The second press leaves learn mode. The label returns to the learn text, the
                    // tip is hidden but keeps its space, and the presenter hides the learn UI
                    // before addYKLearnCode is called.
                    projector_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn = false;
                    getPresenter().hideLearn();
                    getPresenter().addYKLearnCode();
                }
                break;
            case R.id.projector_vol_add:
                getPresenter().resolveOnclick(projector_vol_add_tv,"音量+");
                break;
            case R.id.projector_vol_reduce:
                getPresenter().resolveOnclick(projector_vol_reduce_tv,"音量-");
                break;
            case R.id.projector_frame_add:
                getPresenter().resolveOnclick(projector_frame_add_tv,"放大");
                break;
            case R.id.projector_frame_reduce:
                getPresenter().resolveOnclick(projector_frame_reduce_tv,"缩小");
                break;
            case R.id.projector_no_vol_iv:
                getPresenter().resolveOnclick(projector_no_vol_tv,"静音");
                break;
            case R.id.projector_menu_iv:
                getPresenter().resolveOnclick(projector_menu_tv,"菜单");
                break;
            case R.id.projector_download_iv:
                getPresenter().resolveOnclick(projector_download_tv,"信号源");
                break;
            case R.id.projector_open_rl://电源开关
                getPresenter().resolveOnclick(projector_open_tv,"电源");
                break;
            default:
                break;
        }
    }

    public static void startIntent(Context context,String name ,String room,String modelid,String id){
        // onCreate reads the extras back under the same four keys, and any key that was never put
        // arrives there as null.
        Intent intent = new Intent(context,ProjectorActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("room",room);
        intent.putExtra("modelid",modelid);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    public void ishowOnline(boolean on) {
        layout.setOnline(on);
        if (on) {
            showToast(getResources().getString(R.string.remote_online));
        } else {
            showToast(getResources().getString(R.string.remote_offline));
        }
    }

    @Override
    public void ishowToast(String message) {
        showToast(message);
    }

    @Override
    public boolean igetView() {
        // Always true, since this is never null inside an instance method.
        return this!=null;
    }

    @Override
    public boolean iislearn() {
        return islearn;
    }

    @Override
    public List<LearnModel> igetLeanrModels() {
        // Returns the live list itself, so changes the presenter makes to these models are the
        // ones this activity holds.
        return learnModels;
    }

    @Override
    public void ishowLoading(boolean isShow) {
        // true shows the base loading indicator, and false hides it.
        if (isShow) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the presenter before the base teardown, balancing registerEventBus in
        // onCreate.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }
}
