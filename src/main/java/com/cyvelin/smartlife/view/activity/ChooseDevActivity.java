/*
 * Shows a list of devices the user can pick from and returns the choice to the screen that opened
 * it. startIntent stores the caller's simple class name, the choice type, the already chosen MACs
 * and light indexes, and a uuid key as extras, then starts this screen for a result. onCreate sets
 * up a ChooseDevPresenter, reads the caller name and type, finds the views and asks the presenter
 * to load data. The presenter reads these values back through the IChooseDevView getters, and
 * every button click or row tap goes straight to it.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListChooseDevAdapter;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.presenter.ChooseDevPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IChooseDevView;

import java.util.ArrayList;

public class ChooseDevActivity extends BaseActivity implements IChooseDevView, View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView imageView_back;
    private TextView textView_save;
    private TextView textView_null;
    private ListView listView_dev;
    /**
     * Assigned only in bindListData, so notifyDataChanged relies on a bind having happened first.
     */
    public ListChooseDevAdapter adapter;

    private String old_activity = "";
    private String choose_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosedev);
        // The presenter must be set before initData, which reaches it through getPresenter().
        setPresenter(new ChooseDevPresenter(this, this));
        getIntentData();
        // initView has to run before initData, which attaches listeners to the views found there.
        initView();
        initData();
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(R.id.image_back);
        textView_save = (TextView) findViewById(R.id.text_save);
        textView_null = (TextView) findViewById(R.id.text_null);
        listView_dev = (ListView) findViewById(R.id.list_dev);
    }

    public void initData() {
        imageView_back.setOnClickListener(this);
        textView_save.setOnClickListener(this);
        getPresenter().initData();
    }

    @Override
    public ChooseDevPresenter getPresenter() {
        return (ChooseDevPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View view) {
        getPresenter().onClick(view);
    }

    @Override
    public void bindListData(ArrayList<DeviceModel> devices, ArrayList<Boolean> booleans) {
        // An empty device list shows the text_null placeholder, and any device hides it.
        if (devices.size() > 0){
            textView_null.setVisibility(View.GONE);
        }
        else{
            textView_null.setVisibility(View.VISIBLE);
        }
        // Each bind replaces the adapter and registers this activity again as the row-tap
        // listener.
        adapter = new ListChooseDevAdapter(this,devices,booleans);
        listView_dev.setAdapter(adapter);
        listView_dev.setOnItemClickListener(this);
    }

    public static void startIntent(Context context,String choose_type,ArrayList<String> macs_choosed,ArrayList<Integer> lights_choosed,String key4uuid) {
        Intent intent = new Intent(context, ChooseDevActivity.class);
        // The context must be an Activity, because the result is requested through it and any
        // other Context fails this cast.
        Activity activity = (Activity) context;
        ComponentName componentName = activity.getComponentName();
        String activity_name = componentName.getClassName();
        // Keeps only the simple class name, so a.b.MainActivity gives "MainActivity"; a name
        // without a dot stays whole because lastIndexOf returns -1 and the cut starts at 0.
        activity_name = activity_name.substring(activity_name.lastIndexOf(".") + 1);
        intent.putExtra("old_activity",activity_name);
        intent.putExtra("choose_type",choose_type);
        intent.putStringArrayListExtra("macs",macs_choosed);
        intent.putIntegerArrayListExtra("indexs",lights_choosed);
        intent.putExtra("key4_uuid",key4uuid);
        // Request code 5 is the code the caller gets back in onActivityResult when this screen
        // finishes.
        activity.startActivityForResult(intent, 5);
    }

    public void getIntentData() {
        old_activity = this.getIntent().getStringExtra("old_activity");
        choose_type = this.getIntent().getStringExtra("choose_type");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        getPresenter().onItemClick(adapterView, view, position, l);
    }

    @Override
    public String getOldActivity() {
        return old_activity;
    }

    @Override
    public String getChooseType() {
        return choose_type;
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<String> getOldMacs() {
        // Read from the intent on every call, so it returns null when the caller passed no list.
        return this.getIntent().getStringArrayListExtra("macs");
    }

    @Override
    public ArrayList<Integer> getOldIndexs() {
        return this.getIntent().getIntegerArrayListExtra("indexs");
    }

    @Override
    public String getKey4Uuid() {
        return this.getIntent().getStringExtra("key4_uuid");
    }
}
