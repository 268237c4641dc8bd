/*
 * Drives a live light-control screen for the light group that LightManager currently reports,
 * sending commands through IotApplication. A RainbowPalette pick sets the group colour and stores
 * it in startcolor. Releasing r_seek re-sends that stored colour adjusted by the bar, releasing
 * the y or w bar sends a two-channel light level, and the on/off switch is forwarded to
 * RealTimePresenter. Setup order is presenter, views, presenter colorChange, then listeners.
 */
package com.cyvelin.smartlife.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.gartalin.mesh.IotApplication;
import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.manager.LightManager;
import com.cyvelin.smartlife.presenter.RealTimePresenter;
import com.cyvelin.smartlife.view.BaseFragment;
import com.cyvelin.smartlife.view.iview.IRealTimeView;
import com.cyvelin.smartlife.widget.RainbowPalette;

public class RealTimeFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener,CompoundButton.OnCheckedChangeListener,IRealTimeView {
    private RainbowPalette rainbowPalette;
    /**
     * This is the ARGB colour that r_seek adjusts; it starts at this value and is replaced on
     * every palette pick.
     */
    private int startcolor = 0xffcce7e0;
    private SeekBar y_seek ;
    private SeekBar w_seek ;
    private SeekBar r_seek;
    private Switch switch_onoff;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_realtime,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPresenter(new RealTimePresenter(getContext(),this));
        initView();
        // colorChange runs after the views are looked up and before any listener is attached.
        getPresenter().colorChange();
        initData();
        initinstern();
    }

    @Override
    public RealTimePresenter getPresenter() {
        return (RealTimePresenter) super.getPresenter();
    }

    public void initView() {
        rainbowPalette = (RainbowPalette) getView().findViewById(R.id.rainbow);
        y_seek = (SeekBar) getView().findViewById(R.id.y_seek_bar);
        w_seek = (SeekBar) getView().findViewById(R.id.w_seek_bar);
        r_seek = (SeekBar) getView().findViewById(R.id.r_seek_bar);
        switch_onoff = (Switch) getView().findViewById(R.id.switch_onoff);
    }

    public void initData() {
        // The switch is checked before its listener is attached, so this initial state does not
        // reach the presenter.
        switch_onoff.setChecked(true);
        y_seek.setOnSeekBarChangeListener(this);
        w_seek.setOnSeekBarChangeListener(this);
        r_seek.setOnSeekBarChangeListener(this);
        switch_onoff.setOnCheckedChangeListener(this);
    }

    public void initinstern(){
        rainbowPalette.getColor(new RainbowPalette.onColorLinstern() {
            @Override
            public void getcolor(int color) {
                IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(),color,null);
                startcolor = color;
            }
        });
        // This replaces the listener set on r_seek in initData, because a SeekBar keeps one
        // listener, so r_seek stops driving the shared onStopTrackingTouch below.
        r_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), LightManager.getLightManager().getColor(startcolor,r_seek.getProgress()),null);
            }
        });
    }

    @Override
    public void setCheack(boolean value){
        switch_onoff.setChecked(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int light = y_seek.getProgress();
        // bright is w's progress taken as a fraction of 100 of y's progress, and light-bright is
        // the rest; with y=80 and w=25, bright=20 and the first channel gets 60, so the two always
        // sum to y.
        int bright = (int) (light * ((float) w_seek.getProgress()/100));
        IotApplication.getInstance().setLight(LightManager.getLightManager().getGroupId(), light-bright, bright,null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getPresenter().onCheckedChanged(buttonView, isChecked);
    }
}
