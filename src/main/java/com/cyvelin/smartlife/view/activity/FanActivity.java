/*
 * Remote-control screen for a fan. Button taps are passed to FanPresenter together with the
 * matching label view and a key name, and a learn mode lets the family owner record codes. The
 * device id and model id from the starting intent are handed to the presenter. The presenter reads
 * the learn state and the five LearnModel entries back through iislearn and igetLeanrModels.
 * Online status is refreshed on every resume, and EventBus registration lasts from onCreate to
 * onDestroy.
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
import com.cyvelin.smartlife.presenter.FanPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IFanView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FanActivity extends BaseActivity implements IFanView, View.OnClickListener {
    /**
     * True while learn mode is active; it is changed only by the learn button and its confirmation
     * dialog.
     */
    private boolean islearn = false;
    private IRTitleLayout layout;
    private String modelid;
    private String name;
    private String room;
    private String id;
    private TextView fan_name, fan_flz_tv, fan_speed_tv, fan_yaw_tv, fan_light_tv,
                    fan_open_tv, fan_close_tv,fan_learn;
    private LinearLayout fan_learn_ll;
    private LinearLayout learn_tip_ll;
    /**
     * Holds the five labels that get learn entries; fan_close_tv is not among them.
     */
    private List<TextView> textViews = new ArrayList<>();

    private List<LearnModel> learnModels = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan);
        modelid = getIntent().getStringExtra("modelid");
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        // Extras are read before the presenter is built because it needs id and modelid;
        // startIntent always supplies all four keys.
        setPresenter(new FanPresenter(this, this, id, modelid));
        initView();
        getPresenter().registerEventBus();
    }

    @Override
    public FanPresenter getPresenter() {
        return (FanPresenter) super.getPresenter();
    }

    public void initView() {
        layout = (IRTitleLayout) findViewById(R.id.title);
        layout.setTitle(name);
        layout.setTransparent();

        fan_name = (TextView) findViewById(R.id.fan_name);
        fan_name.setText(room);

        fan_flz_tv = (TextView) findViewById(R.id.fan_flz_tv);
        fan_speed_tv = (TextView) findViewById(R.id.fan_speed_tv);
        fan_yaw_tv = (TextView) findViewById(R.id.fan_yaw_tv);
        fan_light_tv = (TextView) findViewById(R.id.fan_light_tv);
        fan_open_tv = (TextView) findViewById(R.id.fan_open_tv);
        fan_close_tv = (TextView) findViewById(R.id.fan_close_tv);
        fan_learn = (TextView) findViewById(R.id.fan_learn);
        fan_learn_ll = (LinearLayout) findViewById(R.id.fan_learn_ll);
        learn_tip_ll = (LinearLayout) findViewById(R.id.learn_tip_ll);

        // Only the owner of the current family sees the learn controls. The listener is still
        // attached, but the row holding the button is hidden.
        if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()){
            fan_learn_ll.setVisibility(View.GONE);
        }
        fan_learn.setOnClickListener(this);


        textViews.add(fan_flz_tv);
        textViews.add(fan_speed_tv);
        textViews.add(fan_yaw_tv);
        textViews.add(fan_light_tv);
        textViews.add(fan_open_tv);

        // Creates one LearnModel per label, in the same order as textViews, each starting with
        // learn type 0.
        for (TextView textView : textViews) {
            LearnModel model = new LearnModel();
            model.setTextView(textView);
            model.setLearnType(0);
            learnModels.add(model);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the online flag and its toast are refreshed each
        // time.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fan_flz_iv:
                // Each case passes the label view for that button together with a key name string
                // to the presenter.
                getPresenter().resolveOnclick(fan_flz_tv, "风类");
                break;
            case R.id.fan_speed_iv:
                getPresenter().resolveOnclick(fan_speed_tv, "风速");
                break;
            case R.id.fan_yaw_iv:
                getPresenter().resolveOnclick(fan_yaw_tv, "摆风");
                break;
            case R.id.fan_light_iv:
                getPresenter().resolveOnclick(fan_light_tv, "定时");
                break;
            case R.id.fan_open_rl:
                getPresenter().resolveOnclick(fan_open_tv, "电源");
                break;
            case R.id.fan_close_rl:
                getPresenter().resolveOnclick(fan_close_tv, "电源");
                break;
            case R.id.fan_learn:
                // Entering learn mode needs confirmation. Cancelling the dialog leaves islearn
                // false and changes nothing.
                if (!islearn) {
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                    builder.setTitle(R.string.remind_msg).setMessage(R.string.learn_tip).setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            islearn = true;
                            getPresenter().showLearn();
                            learn_tip_ll.setVisibility(View.VISIBLE);
                            // The button now shows the finish text, so the next tap takes the else
                            // branch.
                            fan_learn.setText("完成");
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
                } else {
                    // Leaving learn mode hides the learn UI first, then asks the presenter to add
                    // the learned codes. INVISIBLE keeps the tip row's space, so the layout does
                    // not shift.
                    fan_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn = false;
                    getPresenter().hideLearn();
                    getPresenter().addYKLearnCode();
                }
                break;
        }
    }

    public static void startIntent(Context context, String name, String room,String modelid, String id) {
        Intent intent = new Intent(context, FanActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("room", room);
        intent.putExtra("modelid", modelid);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void ishowOnline(boolean online) {
        // Both the title indicator and a toast report the status on every call.
        layout.setOnline(online);
        if (online) {
            showToast(getResources().getString(R.string.remote_online));
        } else {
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
    public void ishowLoading(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, the reverse of the order used in onCreate.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public boolean igetView() {
        return this==null ? false : true;
    }


}
