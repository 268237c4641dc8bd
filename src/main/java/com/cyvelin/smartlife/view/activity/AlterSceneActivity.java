/*
 * Edit screen for an existing scene. The scene position and id arrive as extras, and the
 * presenter's initData fills the views back through bindThisScene, bindListData, updateDevView and
 * bindSceneImage. Clicks, list item clicks and activity results all go to the presenter, which
 * reads the edited name and the ids through the getter methods. The static activity field exposes
 * the most recently created instance.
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
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.presenter.AlterScenePresenter;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAlterSceneView;
import com.cyvelin.smartlife.widget.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AlterSceneActivity extends BaseActivity implements IAlterSceneView, View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView imageView_back;
    private TextView textView_finish;
    private ImageView imageView_scene;
    private EditText editText_scenename;
    private ListView listView_dev;
    private TextView textView_null;
    private PercentLinearLayout linear_adddev;
    private PercentLinearLayout linear_chooseimage;
    /**
     * Both pos and scene_id keep -1 when the launching intent has no matching extra.
     */
    private int pos=-1;
    private int scene_id=-1;

    /**
     * Assigned in every onCreate and cleared in onDestroy when it still holds that instance.
     */
    public static Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_alterscene);
        setPresenter(new AlterScenePresenter(this, this));
        getIntentData();
        initView();
        // The views must be looked up before initData, because the presenter may call the bind
        // methods right away.
        initData();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public void initData() {
        getPresenter().initData();
        imageView_back.setOnClickListener(this);
        textView_finish.setOnClickListener(this);
        linear_chooseimage.setOnClickListener(this);
        linear_adddev.setOnClickListener(this);
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(R.id.image_back);
        textView_finish = (TextView) findViewById(R.id.text_finish);
        editText_scenename = (EditText) findViewById(R.id.edit_scenename);
        imageView_scene = (ImageView) findViewById(R.id.image_scene);
        listView_dev = (ListView) findViewById(R.id.list_dev);
        linear_adddev = (PercentLinearLayout) findViewById(R.id.linear_adddev);
        textView_null = (TextView) findViewById(R.id.text_null);
        linear_chooseimage = (PercentLinearLayout) findViewById(R.id.linear_chooseimg);
    }

    @Override
    public AlterScenePresenter getPresenter() {
        return (AlterScenePresenter) super.getPresenter();
    }

    @Override
    public void bindThisScene(SceneModel sceneModel, int selectImage) {
        editText_scenename.setText(sceneModel.getName());
        imageView_scene.setImageResource(selectImage);
    }

    @Override
    public void bindListData(ArrayList<HashMap<String, Object>> datas) {
        if (datas.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }

        // Each call builds a new adapter. updateDevView reuses it, so bindListData has to have run
        // first.
        adapter = new SceneDevAdapter(this);
        adapter.setInfos(datas);
        listView_dev.setAdapter(adapter);
        listView_dev.setOnItemClickListener(this);
    }

    public SceneDevAdapter adapter;

    @Override
    public void updateDevView(ArrayList<HashMap<String, Object>> datas) {
        if (datas.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        adapter.setInfos(datas);
    }

    @Override
    public void bindSceneImage(int src_id) {
        imageView_scene.setImageResource(src_id);
    }

    @Override
    public String getTextSceneName() {
        // The name is trimmed and then passed through GetLocalImageManager's format before the
        // presenter sees it.
        return GetLocalImageManager.getManager().format(editText_scenename.getText().toString().trim());
    }

    @Override
    public void onClick(View view) {
        getPresenter().onClick(view);
    }

    public void getIntentData(){
        pos=getIntent().getIntExtra("pos",-1);
        scene_id=getIntent().getIntExtra("scene_id",-1);
    }

    public static void startIntent(Context context, int pos,int scene_id) {
        Intent intent = new Intent(context, AlterSceneActivity.class);
        intent.putExtra("pos",pos);
        intent.putExtra("scene_id",scene_id);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        getPresenter().onItemClick(adapterView, view, i, l);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter unfiltered, and it decides what each request code
        // means.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getSelectPos() {
        return pos;
    }

    @Override
    public int getSelectSceneId() {
        return scene_id;
    }
}
