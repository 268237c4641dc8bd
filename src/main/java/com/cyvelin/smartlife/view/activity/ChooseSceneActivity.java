/*
 * Shows a list of scenes the user can tick and returns the result to the screen that opened it.
 * startIntent stores the caller's simple class name under "activity_name", plus a uuid key, and
 * starts this screen with request code 6. Unlike the other chooser screens, it keeps a
 * ChooseScenePresenter in its own field and hands it the caller name when it is built. The
 * presenter fills the list through bindListData, asks for redraws through notifyDataChanged, and
 * handles every click and row tap.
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
import com.cyvelin.smartlife.adapter.ListChooseSceneAdapter;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.presenter.ChooseScenePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IChooseSceneView;

import java.util.ArrayList;

public class ChooseSceneActivity extends BaseActivity implements IChooseSceneView, View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView imageView_back;
    private TextView textView_affrim;
    private ListView listView_scene;
    private TextView textView_null;

    private String old_activity = "";

    public ListChooseSceneAdapter adapter;
    /**
     * Held here instead of in the base class, so every call in this activity goes through this
     * field.
     */
    private ChooseScenePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosescene);
        // Has to come before initData, because the presenter is created there with old_activity.
        getIntentData();
        initView();
        initData();
    }

    public void initView(){
        imageView_back = (ImageView) findViewById(R.id.image_back);
        textView_affrim = (TextView) findViewById(R.id.text_affirm);
        listView_scene = (ListView) findViewById(R.id.list_scene);
        textView_null = (TextView) findViewById(R.id.text_null);
    }

    public void initData(){
        // Created before the click listeners are attached, so no click reaches a null presenter.
        presenter = new ChooseScenePresenter(this, this, old_activity);
        imageView_back.setOnClickListener(this);
        textView_affrim.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public void bindListData(ArrayList<SceneModel> scenes, ArrayList<Boolean> chooses) {
        // An empty scene list shows the text_null placeholder, and any scene hides it.
        if (scenes.size() > 0){
            textView_null.setVisibility(View.GONE);
        }
        else{
            textView_null.setVisibility(View.VISIBLE);
        }
        adapter = new ListChooseSceneAdapter(this,scenes,chooses);
        listView_scene.setAdapter(adapter);
        listView_scene.setOnItemClickListener(this);
    }

    @Override
    public void notifyDataChanged() {
        // Needs bindListData to have run first, since that is the only place the adapter is
        // created.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        presenter.onItemClick(adapterView, view, position, l);
    }

    public void getIntentData() {
        // This screen uses the "activity_name" key, matching startIntent below and not the
        // "old_activity" key of the other choosers.
        old_activity = this.getIntent().getStringExtra("activity_name");
    }

    public static void startIntent(Context context,String key4uuid) {
        Intent intent = new Intent(context, ChooseSceneActivity.class);
        Activity activity = (Activity) context;
        ComponentName componentName = activity.getComponentName();
        String activity_name = componentName.getClassName();
        activity_name = activity_name.substring(activity_name.lastIndexOf(".") + 1);
        // The caller's class name is trimmed to the part after the last dot before it is stored.
        intent.putExtra("activity_name",activity_name);
        intent.putExtra("key4_uuid",key4uuid);
        activity.startActivityForResult(intent,6);
    }

    @Override
    public String getKey4Uuid() {
        return this.getIntent().getStringExtra("key4_uuid");
    }
}
