/*
 * Shows a grid of lamp scene images taken from GetLocalImageManager, and opens ThisPicActivity
 * with the tapped image's value. onCreateView loads the image list before building the grid,
 * because initView hands that list to the adapter.
 */
package com.cyvelin.smartlife.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.LampImageAdapter;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseFragment;
import com.cyvelin.smartlife.view.activity.ThisPicActivity;

import java.util.ArrayList;

public class ScenarioFragment extends BaseFragment{
    private View v;
    private GetLocalImageManager data;
    private ArrayList<Integer> images;
    private GridView gridView_image;
    private LampImageAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_scenario, container, false);
        // initData must run first; otherwise images would still be null when initView passes it to
        // the adapter and the click handler.
        initData();
        initView();
        return v;
    }

    public void initView() {
        gridView_image = (GridView) v.findViewById(R.id.gridview_image);
        adapter = new LampImageAdapter(getContext());
        adapter.setImages(images);
        gridView_image.setAdapter(adapter);
        gridView_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Integer at position in the same list the adapter shows is passed to the
                // picture screen.
                ThisPicActivity.startIntent(getContext(), images.get(position));
            }
        });

    }

    public void initData() {
        images = GetLocalImageManager.getManager().getAllLampSceneImages();

    }
}
