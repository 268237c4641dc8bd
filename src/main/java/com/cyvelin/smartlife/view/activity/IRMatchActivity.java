/*
 * Lets the user step through the infrared remote models that the presenter loads for one tid and
 * bid, then save the chosen model under a name and a room. onCreate reads tid and bid from the
 * Intent and passes them to IRMatchPresenter.initData, which fills the presenter's modeModelList.
 * The previous and next buttons and the search result list each choose an index into that list,
 * keep it in current_type, and pass it to the presenter's operate. The presenter reports back
 * through changeText, and the confirm dialog reads that text to decide whether a model was chosen
 * before it calls addIR. While resumed, the activity listens for MQTT device-state updates to keep
 * the online indicator current.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.MatchListAdapter;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.ModeModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.presenter.IRMatchPresenter;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IIRMactchView;
import com.cyvelin.smartlife.widget.IRMatchTitleLayout;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class IRMatchActivity extends BaseActivity implements IIRMactchView,View.OnClickListener{

    private ImageView imageView_back;
    private ImageView image_line,image_devtype;
    private ImageView image_last,image_next;
    private SearchView searchView;
    private TextView text_choosemodel,text_devtype,text_line,text_pos,text_confirm;
    private IRMatchTitleLayout titleLayout;
    public ListView listView;
    private MatchListAdapter listAdapter;
    /**
     * Search results, holding the models from the presenter's modeModelList whose model string
     * contains the query. The list adapter shares this instance, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<ModeModel> findList = new ArrayList<>();
    /**
     * Index into the presenter's modeModelList of the model last passed to operate; it is also the
     * index sent to addIR.
     */
    public int current_type;
    /**
     * False until the first navigation or search pick, so the first previous press starts at the
     * last model and the first next press starts at model 0, instead of stepping away from the
     * initial 0.
     */
    private boolean started;
    /**
     * Read from the starting Intent, or -3 when absent; it picks the icon and type text through
     * YKManager and is passed to addIR as a string.
     */
    private int tid;
    private int bid;
    /**
     * Position chosen in the naming dialog's room spinner, turned into a room id when the user
     * confirms.
     */
    private int roomIndex;
    /**
     * Recomputed whenever the name or the room changes; the dialog's positive button does nothing
     * while it is false.
     */
    private boolean doAdd = false;//点新增时判断名称否重复

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irmatch);
        tid = getIntent().getIntExtra("tid",-3);
        bid = getIntent().getIntExtra("bid",-3);
        setPresenter(new IRMatchPresenter(this,this));
        // initView runs after tid is read because it uses tid for the type icon and text.
        // initLinstern runs last because it wires listeners onto the views that initView looked
        // up.
        initView();
        getPresenter().initData(tid,bid);
        initLinstern();
    }

    @Override
    public IRMatchPresenter getPresenter() {
        return (IRMatchPresenter) super.getPresenter();
    }

    public void initView(){
        titleLayout = (IRMatchTitleLayout) findViewById(R.id.title);
        titleLayout.setTitle(getResources().getString(R.string.ir_match_type));
        searchView = (SearchView) titleLayout.findViewById(R.id.match_search);
        changeSearchView(searchView);
        image_line = (ImageView)findViewById(R.id.image_line);
        image_devtype = (ImageView)findViewById(R.id.image_devtype);
        text_line = (TextView)findViewById(R.id.text_line);
        text_devtype = (TextView)findViewById(R.id.text_devtype);

        image_devtype.setImageResource(YKManager.getykManager().getYKPicByType(tid));
        text_devtype.setText(YKManager.getykManager().getTypeByTid(tid));

        text_choosemodel = (TextView)findViewById(R.id.text_choosemodel);
        text_pos = (TextView)findViewById(R.id.text_pos);
        text_confirm = (TextView)findViewById(R.id.text_confirm);


        listView = (ListView)findViewById(R.id.match_list);

        imageView_back = (ImageView)titleLayout.findViewById(R.id.image_back);
        image_last = (ImageView)findViewById(R.id.image_last);
        image_next = (ImageView)findViewById(R.id.image_next);

        // The back listener set here is replaced by the one set in initLinstern, so back-arrow
        // clicks never reach onClick below.
        imageView_back.setOnClickListener(this);
        image_last.setOnClickListener(this);
        image_next.setOnClickListener(this);
        text_confirm.setOnClickListener(this);
    }

    public void initLinstern(){
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow first closes an open result list and collapses the search view,
                // and finishes the activity only when the list is already hidden. onKeyDown
                // applies the same rule to the hardware back key.
                if(listView.getVisibility() == View.VISIBLE){
                    listView.setVisibility(View.GONE);
                    titleLayout.setTitleShow(true);
                    searchView.clearFocus();
                    searchView.onActionViewCollapsed();
                }else{
                    finish();
                }
            }
        });

        listAdapter = new MatchListAdapter(IRMatchActivity.this,findList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions refer to the filtered findList, so the chosen model is mapped back to
                // its index in the full list with indexOf. For example, if the query leaves models
                // 3 and 7 and the user taps the second row, current_type becomes 7, and a later
                // next press steps on from there.
                current_type = getPresenter().modeModelList.indexOf(findList.get(position));
                started = true;
                getPresenter().operate(current_type);
                listView.setVisibility(View.GONE);
                titleLayout.setTitleShow(true);
                searchView.clearFocus();
                searchView.onActionViewCollapsed();
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search shows the result list and hides the title text.
                listView.setVisibility(View.VISIBLE);
                titleLayout.setTitleShow(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listView.setVisibility(View.GONE);
                titleLayout.setTitleShow(true);
                // Returning false lets SearchView also carry out its default close handling.
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query clears the results instead of listing every model. Matching is a
                // case-sensitive substring test on getModel, so "A1" matches "KA100" but not
                // "ka100".
                if (TextUtils.isEmpty(s)) {
                    findList.clear();
                } else {
                    //获取的数据中包含字符s
                    findList.clear();
                    for (ModeModel model : getPresenter().modeModelList) {
                        if (model.getModel().contains(s)) {
                            findList.add(model);
                        }
                    }
                }
                // The adapter must be notified because findList was changed in place; returning
                // true marks the change as handled.
                listAdapter.notifyDataSetChanged();

                return true;
            }
        });



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back collapses an open search list before it finishes the activity. The method returns
        // false for every key, back included.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(listView.getVisibility() == View.VISIBLE){
                listView.setVisibility(View.GONE);
                titleLayout.setTitleShow(true);
                searchView.clearFocus();
                searchView.onActionViewCollapsed();
            }else{
                finish();
            }
        }
        return false;
    }

    /**
     * Starts this screen with the tid and bid that onCreate reads back.
     */
    public static void startIntent(Context context,int tid,int bid){
        Intent intent = new Intent(context,IRMatchActivity.class);
        intent.putExtra("tid",tid);
        intent.putExtra("bid",bid);
        context.startActivity(intent);

    }

    @Override
    public void ishowLoading(boolean show) {
        if(show){
            showLoading();
        }else{
            hideLoading();
        }
    }

    @Override
    public void ishowToast(String toast) {
        showToast(toast);
    }


    /**
     * Called by the presenter with a position string and a model number. The confirm handler
     * treats a position of "0/0" as no model chosen.
     */
    @Override
    public void changeText(String pos, String modelNumber) {
        text_choosemodel.setText(modelNumber);
        text_pos.setText(pos);
    }

    /**
     * Restyles SearchView's inner text field, found by the support library id search_src_text, to
     * 14sp light gray for both the typed text and the hint. A null view is ignored.
     */
    private void changeSearchView(SearchView searchView) {
        if (searchView == null) {
            return;
        }

        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        //输入文字大小
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.light_gray));
        //提示文字颜色
        textView.setHintTextColor(getResources().getColor(R.color.light_gray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_last:
                // Previous wraps backward. With five models and current_type 0, a press gives -1,
                // which wraps to 4. Nothing happens while the list is null or empty.
                if (getPresenter().modeModelList != null && getPresenter().modeModelList.size() > 0) {
                    if (!started) {
                        started = true;
                        current_type = getPresenter().modeModelList.size()-1;
                    } else {
                        current_type--;
                        if (current_type < 0) {
                            current_type = getPresenter().modeModelList.size() - 1;
                        }
                    }
                    getPresenter().operate(current_type);
                }

                break;
            case R.id.image_next:
                // Next wraps forward. With five models, index 4 becomes 0.
                if (getPresenter().modeModelList != null && getPresenter().modeModelList.size() > 0) {
                    if (!started) {
                        started = true;
                        current_type = 0;
                    } else {
                        current_type++;
                        if (current_type > getPresenter().modeModelList.size()-1) {
                            current_type = 0;
                        }
                    }
                    getPresenter().operate(current_type);
                }
                break;
            case R.id.text_confirm:
                // The naming dialog opens only after changeText has shown a position other than
                // "0/0".
                if(!"0/0".equals(text_pos.getText().toString())){
                    // Reset so that a result left over from an earlier dialog cannot allow a save
                    // before the new name has been checked.
                    doAdd = false;
                    MAlertDialog.Builder builder=new MAlertDialog.Builder(this);
                    builder.setTitle("为设备命名");
                    final android.widget.LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_ir_add, null);
                    ArrayList<String> rooms = FamilyManager.getFamilyManager().getRoomNames();
                    // When there is no room list, the spinner shows a single placeholder entry.
                    if (rooms == null) {
                        rooms = new ArrayList<>();
                        rooms.add("暂无房间");
                    }
                    SpinnerAdapter adapter = new SpinnerAdapter(this);
                    adapter.setInfos(rooms);
                    Spinner spinner = (Spinner) layout.findViewById(R.id.spDeviceRoom);
                    spinner.setAdapter(adapter);

                    final EditText etYKName = (EditText) layout.findViewById(R.id.etYKName);
                    etYKName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each edit re-checks the name against the devices already in the
                            // selected room. doAdd is true only when no duplicate is found; the
                            // EditText is also passed to the check.
                            doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(IRMatchActivity.this,s.toString(), roomIndex,etYKName);

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // The watcher is attached before this setText, so the default name (the type
                    // text for tid) is checked at once.
                    etYKName.setText(YKManager.getykManager().getTypeByTid(tid));

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Changing the room re-runs the duplicate check for the current name
                            // in the newly selected room.
                            roomIndex = position;
                            doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(IRMatchActivity.this,etYKName.getText().toString(),roomIndex,etYKName);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    builder.setContentView(layout);
                    final Tools tools=new Tools();
                    tools.setEditTextInhibitInputSpeChat(this, etYKName);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // A duplicate or unchecked name stops here, before dismiss. Past this
                            // point the dialog is already dismissed, so the empty-name and network
                            // failures after it show only a toast.
                            if(!doAdd){
                                return;
                            }else{
                                dialog.dismiss();
                            }
                            final String name = etYKName.getText().toString().trim();
                            if (name.equals("")) {
                                showToast("请为遥控中心命名");
                                return;
                            }
                            if (!NetManager.getNetManager().isNetworkAvailable(IRMatchActivity.this)) {
                                showToast("网络异常");
                                return;
                            }
                            tools.hideInput(IRMatchActivity.this, etYKName);
                            // The spinner position is mapped to a room id in the current family. A
                            // result of 0 is treated as no room, and the add is not attempted.
                            final int rid= FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                            if(rid!=0){
                                //开始添加
                                getPresenter().addIR(name,tid+"",current_type,rid);

                            }else{
                                showToast("请重试");
                            }

                        }
                    });
                    builder.setNegativeButton(R.string.cancel,null);
                    builder.create().show();
                }else{//没有选择型号不能进行添加操作
                    showToast("请先选择型号");
                }


                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title and the online indicator from the current device on every resume,
        // because updates sent while paused did not reach this activity.
        if(YKManager.getykManager().getCurrentDevice().getOnline()){
            titleLayout.setTitle(YKManager.getykManager().getCurrentDevice().getName());
            image_line.setImageResource(R.mipmap.telecontrol_online);
            text_line.setText(getResources().getString(R.string.remote_online));
        }else{
            titleLayout.setTitle(getResources().getString(R.string.remote_offline));
            image_line.setImageResource(R.mipmap.telecontrol_offline);
            text_line.setText(getResources().getString(R.string.remote_offline));
        }
        // After reconnecting MQTT, only an update whose id matches the current device changes the
        // indicator. An online device shows its name as the title, and an offline one shows the
        // offline text.
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                if(model.getId().equals(YKManager.getykManager().getCurrentDevice().getId())){
                if (model.getOnline()){
                    titleLayout.setTitle(YKManager.getykManager().getCurrentDevice().getName());
                    image_line.setImageResource(R.mipmap.telecontrol_online);
                    text_line.setText(getResources().getString(R.string.remote_online));
                }else {
                    titleLayout.setTitle(getResources().getString(R.string.remote_offline));
                    image_line.setImageResource(R.mipmap.telecontrol_offline);
                    text_line.setText(getResources().getString(R.string.remote_offline));
                }
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops device updates from touching this activity's views while it
        // is paused.
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
    }
}
