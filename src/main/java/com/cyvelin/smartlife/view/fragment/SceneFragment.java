/*
 * Lists scenes in a grid, with ScenePresenter holding the logic. View clicks, grid item clicks and
 * execute-dialog buttons are all passed to the presenter. The presenter sends data back through
 * updateScene and switches between normal and editing controls through the set…Vis methods (add,
 * more, cancel, affirm and the linear_hui overlay). The presenter registers for events in initData
 * and unregisters in onDestroy.
 */
package com.cyvelin.smartlife.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SceneAdapter;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.presenter.ScenePresenter;
import com.cyvelin.smartlife.view.BaseFragment;
import com.cyvelin.smartlife.view.iview.ISceneView;
import com.cyvelin.smartlife.widget.HintDialog;

import java.util.ArrayList;

public class SceneFragment extends BaseFragment implements ISceneView, View.OnClickListener,
        AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    private TextView textView_add;
    private GridView gridView_scene;
    private ImageView imageView_more;
    public SceneAdapter adapter;
    public HintDialog dialog_execute;
    private TextView textView_null, textView_affrim, textView_cancel;
    public int vis;// 更多界面显示
    private LinearLayout linear_hui;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before initData, which calls getPresenter for event
        // registration and loading.
        setPresenter(new ScenePresenter(getContext(),this));
        initView();
        initData();

    }

    public void initView() {
        textView_add = (TextView) getView().findViewById(R.id.text_add);
        imageView_more = (ImageView) getView().findViewById(R.id.image_more);
        gridView_scene = (GridView) getView().findViewById(R.id.gridview_scene);
        textView_null = (TextView) getView().findViewById(R.id.text_null);
        textView_affrim = (TextView) getView().findViewById(R.id.text_affirm);
        textView_cancel = (TextView) getView().findViewById(R.id.text_cancel);
        // initView only looks up views; the listeners are attached in initData.
        linear_hui=(LinearLayout)getView().findViewById(R.id.linear_hui);
    }

    public void initData() {
        textView_add.setOnClickListener(this);
        imageView_more.setOnClickListener(this);
        textView_affrim.setOnClickListener(this);
        textView_cancel.setOnClickListener(this);
        // This registration is matched by unregisterEventBus in onDestroy.
        getPresenter().registerEventBus();
        getPresenter().initData();
        // bindGridView makes a new SceneAdapter and sets this fragment as the item click listener,
        // so taps reach the presenter's onItemClick.
        bindGridView();

    }

    @Override
    public ScenePresenter getPresenter() {
        return (ScenePresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {

        getPresenter().onClick( v);
    }
    public void bindGridView(){
        adapter = new SceneAdapter(getContext());
        gridView_scene.setAdapter(adapter);
        gridView_scene.setOnItemClickListener(this);

    }

    /**
     * An empty list shows the null hint. vis sets the adapter's display mode, and boo goes to
     * setBooleans along with the scenes.
     */
    @Override
    public void updateScene(ArrayList<SceneModel> sceneInfos, ArrayList<Boolean> boo,int vis) {
        if (sceneInfos.size() <= 0) {
            setTextNullVisibility(View.VISIBLE);
        } else {
            setTextNullVisibility(View.GONE);
        }
        adapter.setSceneInfos(sceneInfos);
        adapter.setV(vis);
        adapter.setBooleans(boo);
    }


    /**
     * A new HintDialog is made on each call. Its message is the confirm text followed by the scene
     * text and "?", and the positive button is sent to this fragment's DialogInterface onClick.
     */
    public void initExecuteSceneDialog() {
        dialog_execute = new HintDialog(getContext(), getString(R.string.actuating_scene), getString(R.string.confirm) + getString(R.string.actuating_scene) + "?", false);
        dialog_execute.builder.setPositiveButton(getString(R.string.confirm), this);
    }


    public void setTextNullVisibility(int vis) {
        textView_null.setVisibility(vis);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick( parent,  view,  position,  id);
    }

    @Override
    public View getImageMore() {
        return imageView_more;
    }

    @Override
    public void setAddTextVis(int vis) {
        textView_add.setVisibility(vis);
    }

    @Override
    public void setImageMoreVis(int vis) {
        imageView_more.setVisibility(vis);
    }

    @Override
    public void setTextcancelVis(int vis) {
        textView_cancel.setVisibility(vis);
    }

    @Override
    public void setTextAffirmVis(int vis) {
        textView_affrim.setVisibility(vis);
    }

    @Override
    public void setLinearHuiVis(int vis) {
        linear_hui.setVisibility(vis);
    }

    /**
     * Only the adapter's mode is changed; the scene and boolean lists stay as they are.
     */
    @Override
    public void setChangeVis(int vis) {
        adapter.setV(vis);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().unregisterEventBus();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the button id from the dialog; the presenter decides whether the scene runs.
        getPresenter().onClick( dialog,  which);

    }

    @Override
    public void showExecuteDialog() {
        // The dialog is rebuilt before every show, so each time it uses the current context and
        // strings.
        initExecuteSceneDialog();
        dialog_execute.showDialog();

    }

    @Override
    public Activity igetActivity() {
        return getActivity();
    }



}
