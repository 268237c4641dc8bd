/*
 * Lists the custom infrared keys learned for one remote device and lets the user send, add, rename
 * or delete them. The device id, room and name arrive as intent extras; the presenter loads the
 * keys and hands them back through bindList, and later changes come through notifyList. Tapping a
 * row sends that key's stored code to the device over MQTT. The add and edit dialogs collect a key
 * name and a code, and the code is filled by learning: the learn button asks the device to learn,
 * and the result comes back as an EventBus message on the main thread. The fields dialog, keyName,
 * keyCode, learn and islearn always refer to the most recently opened add or edit dialog, so the
 * learned code is written into that dialog.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.YKCustomModel;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.presenter.IRCustomPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IIRCustomView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IRCustomActivity extends BaseActivity implements IIRCustomView,View.OnClickListener {
    private IRTitleLayout titleLayout;
    private ListView list_custom_dev;
    private TextView text_null;
    private TextView text_getcode,roomTv;
    /**
     * id is the device id as a string; it is used to look up the device and is parsed to an int
     * when a key is added.
     */
    public String id,room,name;
    private ListAdapter adapter;
    /**
     * The add or edit dialog opened last; learn results are applied only while it is showing.
     */
    private MAlertDialog dialog;
    private EditText keyName,keyCode;
    private Button learn;
    /**
     * True from the moment a learn request is sent until a timeout or a code arrives; results
     * received while it is false are dropped.
     */
    private boolean islearn = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ircustom);
        id = getIntent().getStringExtra("id");
        room = getIntent().getStringExtra("room");
        name = getIntent().getStringExtra("name");
        // Built after the extras are read because the presenter takes the device id.
        setPresenter(new IRCustomPresenter(this, this,id));
        // Paired with the unregister in onDestroy; the learn result handler only runs while this
        // activity is registered.
        EventBus.getDefault().register(this);
        initView();
        getPresenter().initIRCustom();
    }

    @Override
    public IRCustomPresenter getPresenter() {
        return (IRCustomPresenter) super.getPresenter();
    }

    public void initView() {
        titleLayout = (IRTitleLayout) findViewById(R.id.title);
        titleLayout.setTitle(name);
        roomTv = (TextView)findViewById(R.id.room);
        roomTv.setText(room);
        list_custom_dev = (ListView) findViewById(R.id.list_custom_dev);
        text_null = (TextView) findViewById(R.id.text_null);
        text_getcode = (TextView) findViewById(R.id.text_getcode);
        text_getcode.setOnClickListener(this);
        list_custom_dev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the presenter's list rather than the adapter, so both must
                // keep the same order for a position to match.
                YKCustomModel ykCustomModelKey = getPresenter().getList().get(position);
                // The field must be qualified with IRCustomActivity.this, because the click
                // parameter named id (a long row id) hides it here.
                MqttManager.getMqttManager().operate(YKManager.getykManager().getDevicebyID(IRCustomActivity.this.id), ykCustomModelKey.getCode());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        // Only learn results are handled; every other event action is ignored.
        if (event.getAction().equals("com.cyvelin.smartlifeREFRESH_YK_LEARN")) {
            if (dialog != null && dialog.isShowing()) {
                if (islearn) {
                    // A missing learn_code becomes an empty string, which is neither the timeout
                    // nor the start marker, so it is treated as a result and clears the code box.
                    String code = (String)event.get("learn_code", "");
                    // A timeout re-enables the learn button and leaves the code untouched, and the
                    // start marker changes nothing. Any other value counts as the learned code: it
                    // is put into the code box and learning ends.
                    if ("IR_LEARN_TIMEOUT".equals(code)) {
                        islearn = false;
                        learn.setEnabled(true);
                        learn.setText("学习");
                    } else if (!"IR_LEARN_START".equals(code)) {
                        islearn = false;
                        learn.setEnabled(true);
                        learn.setText("学习");
                        keyCode.setText(code);
                    }
                }
            }

        }
    }

    /**
     * Extras are taken in the order name, room, id; onCreate reads them back by these same keys.
     */
    public static void startIntent(Context context, String name, String room,String id) {
        Intent intent = new Intent(context, IRCustomActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("room", room);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void ishowOnline(boolean flag) {
        // The online indicator is set first, then a toast names the new state.
        titleLayout.setOnline(flag);
        if (flag){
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
    public void ishowLoading(boolean flag) {
        if (flag)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void bindList(ArrayList<YKCustomModel> ykCustomModelArrayList) {
        // Rows are built from the list passed here; notifyList later refreshes this same adapter.
        adapter = new ListAdapter(ykCustomModelArrayList,R.layout.yk_custom_item,IRCustomActivity.this) {
            @Override
            public void convert(ViewHolder helper, Object item) {
                YKCustomModel ykCustomModel = (YKCustomModel) item;
                TextView text_name = (TextView)helper.getView(R.id.keyname);
                text_name.setText(ykCustomModel.getKeyName());
                TextView setting_tv = (TextView)helper.getView(R.id.setting_tv);
                // A new listener is attached on every bind, so a recycled row view acts on the key
                // it currently shows, not the one it showed before.
                setting_tv.setOnClickListener(new ListBtnListener(ykCustomModel));
            }
        };
        list_custom_dev.setAdapter(adapter);
        // The placeholder text is shown only when there are no keys.
        if (ykCustomModelArrayList.size()>0){
            text_null.setVisibility(View.GONE);
        }else {
            text_null.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires an earlier bindList, since it reuses the adapter field that bindList creates.
     */
    @Override
    public void notifyList(ArrayList<YKCustomModel> ykCustomModelArrayList) {
        if (ykCustomModelArrayList.size()>0){
            text_null.setVisibility(View.GONE);
        }else {
            text_null.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter to check the device's online state again each time the screen
        // returns, which ends in ishowOnline.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_getcode:
                // Each tap inflates a fresh dialog view and points the shared field references at
                // its widgets, replacing any earlier dialog's.
                final View viewCustom = LayoutInflater.from(this).inflate(R.layout.custom_alert,null);
                keyName = (EditText)viewCustom.findViewById(R.id.custom_key_name);
                keyCode = (EditText)viewCustom.findViewById(R.id.custom_key_code);
                learn = (Button) viewCustom.findViewById(R.id.learn_btn);
                MAlertDialog.Builder builder = new MAlertDialog.Builder(this)
                        .setTitle("添加按键")
                        .setContentView(viewCustom)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The checks run in order: empty name, then a name already in use,
                                // then an empty code. Any failure returns before dismiss and
                                // before addCustom.
                                if ("".equals(keyName.getText().toString())){
                                    showToast("请输入按键名");
                                    return;
                                }else if (getPresenter().isSameKeyName(keyName.getText().toString())){
                                    showToast("按键名不能重复");
                                    return;
                                }
                                if ("".equals(keyCode.getText().toString())) {
                                    showToast("您还没学习红外码呢，先学习吧");
                                    return;
                                }
                                dialog.dismiss();
                                // The key is added under the device id, which must parse as an
                                // int.
                                getPresenter().addCustom(Integer.parseInt(id), keyName.getText().toString(), keyCode.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                learn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MAlertDialog.Builder(IRCustomActivity.this)
                                .setTitle(R.string.remind_msg)
                                .setMessage("在遥控中心指示灯快速闪动后，用遥控器对着红外中心按想要学习的功能键")
                                .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // islearn is set before the learn request goes out, so the
                                        // event handler accepts the reply that follows.
                                        islearn = true;
                                        learn.setText("正在学习..");
                                        learn.setEnabled(false);
                                        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(id));
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                    }
                });
                // Kept in the field so onEventMainThread can tell whether this dialog is still
                // showing.
                dialog = builder.create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a small options dialog for one key, with one button to edit the key and one to delete
     * it, keeping the row's model for both actions.
     */
    public class ListBtnListener implements View.OnClickListener {
        YKCustomModel ykCustomModel;
        public ListBtnListener(YKCustomModel ykCustomModel){
            this.ykCustomModel = ykCustomModel;
        }
        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(IRCustomActivity.this)
                    .inflate(R.layout.layout_edit_custom, null);

            final MAlertDialog mAlertDialog = new MAlertDialog.Builder(IRCustomActivity.this)
                    .setContentView(view)
                    .setCanceledOnTouchOutside(true)
                    .create();
            // The button with id btnAddDeviceTimer opens the edit dialog for this key.
            Button changeBtn = (Button) view.findViewById(R.id.btnAddDeviceTimer);
            changeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    View viewCustom = LayoutInflater.from(IRCustomActivity.this).inflate(R.layout.custom_alert,null);
                    // Rebinding the shared fields lets a learn result fill this edit dialog
                    // instead of an older one.
                    keyName = (EditText)viewCustom.findViewById(R.id.custom_key_name);
                    keyCode = (EditText)viewCustom.findViewById(R.id.custom_key_code);
                    learn = (Button) viewCustom.findViewById(R.id.learn_btn);

                    // The form is filled with the key's current name and code, so saving without
                    // learning keeps the old code.
                    keyName.setText(ykCustomModel.getKeyName());
                    keyCode.setText(ykCustomModel.getCode());
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(IRCustomActivity.this)
                            .setTitle("修改按键")
                            .setContentView(viewCustom)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if ("".equals(keyName.getText().toString())){
                                        showToast("请输入按键名");
                                        return;
                                    }else if (getPresenter().isSameEditKeyName(keyName.getText().toString(),ykCustomModel.getId())){
                                        showToast("按键名不能重复");
                                        return;
                                    }
                                    if ("".equals(keyCode.getText().toString())) {
                                        showToast("您还没学习红外码呢，先学习吧");
                                        return;
                                    }
                                    dialog.dismiss();
                                    // The change is made by the key's own id, parsed to an int,
                                    // not by the device id.
                                    getPresenter().editCustom(Integer.parseInt(ykCustomModel.getId()),keyName.getText().toString(),keyCode.getText().toString());
                                }
                            })
                            .setNegativeButton(R.string.cancel, null);
                    learn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MAlertDialog.Builder(IRCustomActivity.this)
                                    .setTitle(R.string.remind_msg)
                                    .setMessage("在遥控中心指示灯快速闪动后，用遥控器对着红外中心按想要学习的功能键")
                                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            islearn = true;
                                            learn.setText("正在学习..");
                                            learn.setEnabled(false);
                                            MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(id));
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
            });
            // The button with id btnAddSceneTimer deletes this key after a second confirmation
            // dialog.
            Button btnSceneSave = (Button) view.findViewById(R.id.btnAddSceneTimer);
            btnSceneSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    new MAlertDialog.Builder(IRCustomActivity.this)
                            .setTitle(R.string.remind_msg)
                            .setMessage("您确定要删除该按键吗？")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The key is removed by its own id, parsed to an int.
                                    getPresenter().deleteCustom(Integer.parseInt(ykCustomModel.getId()));
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                }
            });
            mAlertDialog.show();
        }
    }

    /**
     * Always returns true, because this is never null inside an instance method.
     */
    @Override
    public boolean igetView() {
        return this != null;
    }


}
