/*
 * A remote-control screen for a TV box. onCreate reads name, room, modelid and id from the
 * launching Intent (startIntent writes the same keys) and builds a TVBoxPresenter from id and
 * modelid. Each key press goes to the presenter's resolveOnclick together with that key's TextView
 * and a fixed label. The learn button switches a learn mode on and off; the presenter reads the
 * mode through iislearn and the per-key models through igetLeanrModels. The event bus is
 * registered in onCreate and unregistered in onDestroy, and the online state is refreshed on every
 * onResume.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.LearnModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.TVBoxPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ITVBoxView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TVBoxActivity extends BaseActivity implements ITVBoxView,View.OnClickListener{
    private IRTitleLayout layout;
    private String name,room,modelid,id;
    private TextView tv_box_up_tv,tv_box_down_tv,tv_box_left_tv,tv_box_right_tv;
    private TextView tv_box_vol_add_tv,tv_box_vol_reduce_tv;
    private TextView tv_box_channel_add_tv,tv_box_channel_reduce_tv;
    private TextView tv_box_no_vol_tv,tv_box_menu_tv,tv_box_back_tv,tv_box_open_tv;
    private TextView tv_box_learn;
    private TextView tvbox_name;
    private LinearLayout tv_box_learn_ll,learn_tip_ll;
    /**
     * True only from confirming the learn dialog until the learn button is pressed again; the
     * presenter reads it through iislearn.
     */
    private boolean islearn = false;
    /**
     * Holds the twelve key labels in a fixed order: up, left, right, down, volume up and down,
     * channel up and down, mute, menu, back, power.
     */
    private List<TextView> textViews = new ArrayList<TextView>();
    /**
     * Built one-to-one from textViews in the same order, so index 0 is always the model for the up
     * key.
     */
    private List<LearnModel> learnModels = new ArrayList<LearnModel>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_box);
        modelid = getIntent().getStringExtra("modelid");
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        // The presenter gets only id and modelid; name and room are used only to label the screen
        // in initView.
        setPresenter(new TVBoxPresenter(this,this,id,modelid));
        initView();
        getPresenter().registerEventBus();
    }

    @Override
    public TVBoxPresenter getPresenter() {
        // Narrows the base presenter to the TVBoxPresenter that onCreate sets before any other
        // call in this class.
        return (TVBoxPresenter)super.getPresenter();
    }

    public void initView(){
        layout = (IRTitleLayout)findViewById(R.id.title);
        layout.setTitle(name);
        layout.setTransparent();
        tvbox_name = (TextView)findViewById(R.id.tv_box_name);
        tvbox_name.setText(room);
        tv_box_learn_ll = (LinearLayout) findViewById(R.id.tv_box_learn_ll);
        learn_tip_ll = (LinearLayout) findViewById(R.id.learn_tip_ll);
        // Hides the learn button when the current family is not the user's own. A GONE view takes
        // no clicks, so learn mode cannot be entered there even though the listener is still
        // attached.
        if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()){
            tv_box_learn_ll.setVisibility(View.GONE);
        }
        tv_box_learn_ll.setOnClickListener(this);
        tv_box_up_tv = (TextView) findViewById(R.id.tv_box_up_tv);
        tv_box_left_tv = (TextView) findViewById(R.id.tv_box_left_tv);
        tv_box_right_tv = (TextView)findViewById(R.id.tv_box_right_tv);
        tv_box_down_tv = (TextView)findViewById(R.id.tv_box_down_tv);
        tv_box_vol_add_tv = (TextView)findViewById(R.id.tv_box_vol_add_tv);
        tv_box_vol_reduce_tv = (TextView)findViewById(R.id.tv_box_vol_reduce_tv);
        tv_box_channel_add_tv = (TextView)findViewById(R.id.tv_box_channel_add_tv);
        tv_box_channel_reduce_tv = (TextView)findViewById(R.id.tv_box_channel_reduce_tv);
        tv_box_no_vol_tv = (TextView)findViewById(R.id.tv_box_no_vol_tv);
        tv_box_menu_tv = (TextView)findViewById(R.id.tv_box_menu_tv);
        tv_box_back_tv = (TextView)findViewById(R.id.tv_box_back_tv);
        tv_box_open_tv = (TextView)findViewById(R.id.tv_box_open_tv);
        tv_box_learn = (TextView)findViewById(R.id.tv_box_learn);
        textViews.add(tv_box_up_tv);
        textViews.add(tv_box_left_tv);
        textViews.add(tv_box_right_tv);
        textViews.add(tv_box_down_tv);
        textViews.add(tv_box_vol_add_tv);
        textViews.add(tv_box_vol_reduce_tv);
        textViews.add(tv_box_channel_add_tv);
        textViews.add(tv_box_channel_reduce_tv);
        textViews.add(tv_box_no_vol_tv);
        textViews.add(tv_box_menu_tv);
        textViews.add(tv_box_back_tv);
        textViews.add(tv_box_open_tv);
        // Gives each key a LearnModel with learn type 0. With twelve TextViews this yields twelve
        // models, all of type 0 at start.
        for (TextView item : textViews){
            LearnModel learnModel = new LearnModel();
            learnModel.setTextView(item);
            learnModel.setLearnType(0);
            learnModels.add(learnModel);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the screen; the result comes back through ishowOnline.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        // Every key case passes both its TextView and a fixed label. Only the learn-button case
        // changes local state.
        switch (v.getId()){
            case R.id.tv_box_up_iv:{
                getPresenter().resolveOnclick(tv_box_up_tv,"上");
                break;
            }
            case R.id.tv_box_left_iv:{
                getPresenter().resolveOnclick(tv_box_left_tv,"左");
                break;
            }
            case R.id.tv_box_down_iv:{
                getPresenter().resolveOnclick(tv_box_down_tv,"下");
                break;
            }
            case R.id.tv_box_right_iv:{
                getPresenter().resolveOnclick(tv_box_right_tv,"右");
                break;
            }
            case R.id.tv_box_learn_ll:{
                // Entering learn mode needs the dialog to be confirmed; cancel has a null
                // listener, so islearn stays false and nothing else changes.
                if (!islearn){
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                    builder.setTitle(R.string.remind_msg).setMessage(R.string.learn_tip).setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The flag is set before showLearn, so anything the presenter checks
                            // through iislearn already sees true.
                            islearn = true;
                            getPresenter().showLearn();
                            tv_box_learn.setText("完成");
                            learn_tip_ll.setVisibility(View.VISIBLE);
                        }
                    }).setNegativeButton(R.string.cancel,null).create().show();
                }else {
                    // Leaving learn mode resets the label and tip and clears the flag, then calls
                    // hideLearn and addYKLearnCode, so both run with iislearn already false.
                    tv_box_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn = false;
                    getPresenter().hideLearn();
                    getPresenter().addYKLearnCode();
                }
                break;
            }
            case R.id.tv_box_vol_add:{
                getPresenter().resolveOnclick(tv_box_vol_add_tv,"音量+");
                break;
            }
            case R.id.tv_box_vol_reduce:{
                getPresenter().resolveOnclick(tv_box_vol_reduce_tv,"音量-");
                break;
            }
            case R.id.tv_box_channel_add:{
                getPresenter().resolveOnclick(tv_box_channel_add_tv,"频道+");
                break;
            }
            case R.id.tv_box_channel_reduce:{
                getPresenter().resolveOnclick(tv_box_channel_reduce_tv,"频道-");
                break;
            }
            case R.id.tv_box_no_vol_iv:{
                getPresenter().resolveOnclick(tv_box_no_vol_tv,"静音");
                break;
            }
            case R.id.tv_box_menu_iv:{
                getPresenter().resolveOnclick(tv_box_menu_tv,"菜单");
                break;
            }
            case R.id.tv_box_back_iv:{
                getPresenter().resolveOnclick(tv_box_back_tv,"返回");
                break;
            }
            case R.id.tv_box_open_rl:{
                getPresenter().resolveOnclick(tv_box_open_tv,"电源");
                break;
            }
        }
    }

    /**
     * The extra keys must match those read in onCreate; an extra that is missing reads back as
     * null there.
     */
    public static void startIntent(Context context,String name,String room,String modelid,String id){
        Intent intent = new Intent(context, TVBoxActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("room",room);
        intent.putExtra("modelid",modelid);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    public void ishowOnline(boolean isOnline) {
        // A toast appears on every call, not only when the state changes, so each onResume refresh
        // can show one.
        layout.setOnline(isOnline);
        if (isOnline){
            showToast(getResources().getString(R.string.remote_online));
        }else {
            showToast(getResources().getString(R.string.remote_offline));
        }
    }

    @Override
    public void ishowToast(String msg) {
        showToast(msg);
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
    public void ishowLoading(boolean isShowLoading) {
        if (isShowLoading){
            showLoading();
        }else {
            hideLoading();
        }

    }


    @Override
    public void onDestroy(){
        // Unregisters before super.onDestroy while the presenter is still reachable through
        // getPresenter.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public boolean igetView(){
        // Inside an instance method this is never null, so the method always returns true.
        if (this != null){
            return true;
        }else {
            return false;
        }
    }
}
