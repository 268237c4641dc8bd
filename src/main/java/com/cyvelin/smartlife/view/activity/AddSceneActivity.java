/*
 * Screen for building a scene: a name, an image and a list of devices. The activity only binds
 * views; every click, list-item tap and activity result is forwarded to AddScenePresenter, which
 * calls back through IAddSceneView to fill the device list, set the scene image and read the name.
 * The latest instance is stored in a static field so other code can reach it.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SceneDevAdapter;
import com.cyvelin.smartlife.presenter.AddScenePresenter;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddSceneView;
import com.cyvelin.smartlife.widget.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AddSceneActivity extends BaseActivity implements IAddSceneView,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in every onCreate and cleared when that instance is destroyed.
     */
    public static Activity activity;

    private ImageView imageView_back;
    private TextView textView_finish;

    private EditText editText_scenename;

    private PercentLinearLayout layout_chooseimg;//选择图片
    private ImageView imageView_scene;

    private ListView listView_dev;//设备列表

    private TextView textView_null;

    private PercentLinearLayout layout_adddev;//添加设备

    public SceneDevAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_addscene);
        setPresenter(new AddScenePresenter(this, this));
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(R.id.image_back);
        textView_finish = (TextView) findViewById(R.id.text_finish);
        editText_scenename = (EditText) findViewById(R.id.edit_scenename);
        layout_chooseimg = (PercentLinearLayout) findViewById(R.id.linear_chooseimg);
        imageView_scene = (ImageView) findViewById(R.id.image_scene);
        listView_dev = (ListView) findViewById(R.id.list_dev);
        textView_null = (TextView) findViewById(R.id.text_null);
        layout_adddev = (PercentLinearLayout) findViewById(R.id.linear_adddev);
        // Passes the scene-name field to Tools' setEditTextInhibitInputSpeChat before any input is
        // typed.
        new Tools().setEditTextInhibitInputSpeChat(AddSceneActivity.this, editText_scenename);
    }

    public void initData() {
        // The presenter's initData runs before the click listeners are attached.
        getPresenter().initData();
        textView_finish.setOnClickListener(this);
        layout_chooseimg.setOnClickListener(this);
        layout_adddev.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
    }

    @Override
    public AddScenePresenter getPresenter() {
        return (AddScenePresenter) super.getPresenter();
    }

    @Override
    public void onClick(View view) {
        // One listener serves the finish, choose-image, add-device and back views; the presenter
        // tells them apart by the view passed in.
        getPresenter().onClick(view);
    }

    @Override
    public void bindDevData(ArrayList<HashMap<String, Object>> dataList) {

        // An empty list shows the textView_null placeholder instead of the device list.
        if (dataList.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }

        // A new adapter is created on every bind. updateDevView reuses it, so bindDevData must run
        // first or adapter is still null there.
        adapter = new SceneDevAdapter(this);
        adapter.setInfos(dataList);
        listView_dev.setAdapter(adapter);
        listView_dev.setOnItemClickListener(this);
    }

    @Override
    public void updateDevView(ArrayList<HashMap<String, Object>> dataList) {
        if (dataList.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        // Replaces the data on the adapter that is already attached, without rebinding the list or
        // its item listener.
        adapter.setInfos(dataList);
    }

    @Override
    public void bindSceneImage(int img) {
        imageView_scene.setImageResource(img);
    }

    @Override
    public String getTextSceneName() {
        String sceneName = editText_scenename.getText().toString().trim();
        // Trimmed first, then passed through format, so the name matches the room-name handling in
        // AddRoomActivity.
        return GetLocalImageManager.getManager().format(sceneName);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AddSceneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the presenter, which must match the request codes it
        // started itself.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        getPresenter().onItemClick(adapterView, view, i, l);
    }
}
