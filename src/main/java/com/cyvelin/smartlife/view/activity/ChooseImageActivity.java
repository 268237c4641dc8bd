/*
 * Shows a grid of scene images, each with a selected-background flag, and returns the user's pick
 * to the screen that opened it. startIntent records the caller's simple class name and starts this
 * screen for a result with request code 4. onCreate wires a ChooseImagePresenter, reads the caller
 * name, finds the views and asks the presenter to load data. The presenter then fills the grid
 * through bindGridData, refreshes it through updateGridView, and handles the back, affirm and cell
 * taps passed on to it.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SceneImageAdapter;
import com.cyvelin.smartlife.presenter.ChooseImagePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IChooseImageView;

import java.util.ArrayList;

public class ChooseImageActivity extends BaseActivity implements IChooseImageView, View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView imageView_back;
    private TextView textView_affrim;
    private GridView gridView_image;
    private TextView textView_null;

    public SceneImageAdapter adapter;

    private String old_activity = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseimage);
        // Set before initData, because initData calls the presenter through getPresenter().
        setPresenter(new ChooseImagePresenter(this, this));
        getIntentData();
        initView();
        initData();
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(R.id.image_back);
        textView_affrim = (TextView) findViewById(R.id.text_affirm);
        gridView_image = (GridView) findViewById(R.id.gridview_image);
        textView_null = (TextView) findViewById(R.id.text_null);
    }

    public void initData() {
        imageView_back.setOnClickListener(this);
        textView_affrim.setOnClickListener(this);
        getPresenter().initData();
    }

    @Override
    public ChooseImagePresenter getPresenter() {
        return (ChooseImagePresenter) super.getPresenter();
    }

    @Override
    public void bindGridData(ArrayList<Integer> images, ArrayList<Boolean> backgroundImages) {
        // No images shows the text_null placeholder, and any image hides it.
        if (images.size() > 0){
            textView_null.setVisibility(View.GONE);
        }
        else{
            textView_null.setVisibility(View.VISIBLE);
        }
        adapter = new SceneImageAdapter(this);
        adapter.setImages(images);
        adapter.setBooleens(backgroundImages);
        gridView_image.setAdapter(adapter);
        gridView_image.setOnItemClickListener(this);
    }

    @Override
    public void updateGridView(ArrayList<Integer> images, ArrayList<Boolean> backgroundImages) {
        if (images.size() > 0){
            textView_null.setVisibility(View.GONE);
        }
        else{
            textView_null.setVisibility(View.VISIBLE);
        }
        adapter.setImages(images);
        adapter.setBooleens(backgroundImages);
    }

    @Override
    public void onClick(View view) {
        getPresenter().onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        getPresenter().onItemClick(adapterView, view, position, l);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, ChooseImageActivity.class);
        // The context must be an Activity so that startActivityForResult can be called on it.
        Activity activity = (Activity) context;
        ComponentName componentName = activity.getComponentName();
        String activity_name = componentName.getClassName();
        // Trims the package, so a.b.MainActivity is stored as "MainActivity".
        activity_name = activity_name.substring(activity_name.lastIndexOf(".") + 1);
        intent.putExtra("old_activity",activity_name);
        activity.startActivityForResult(intent,4);
    }

    public void getIntentData() {
        // Read under the "old_activity" key that startIntent writes, and null if the screen was
        // started some other way.
        old_activity = this.getIntent().getStringExtra("old_activity");
    }

    @Override
    public String getOldActivity() {
        return old_activity;
    }
}
