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
import com.cyvelin.smartlife.presenter.MicPresenter;
import com.cyvelin.smartlife.presenter.MusicLampPresenter;
import com.cyvelin.smartlife.view.BaseFragment;

/**
 * Mic
 */
public class MicFragment extends BaseFragment {
	private Switch switch_onoff;
	private SeekBar seekBar; // 灵敏度拖动条
	private MicPresenter presenter;

	/**
	 * Each sensitivity step is multiplied by this factor, so values run from 2 up to 16.
	 */
	private int onelevel = 2; // 一个档次的灵敏度
	private int currentlevel = 8; // 当前灵敏度
	/**
	 * Index 0 is the top value 8, so a higher progress gives a smaller value.
	 */
	private int level[] = { 8, 7, 6, 5, 4, 3, 2, 1 }; // 定义8个灵敏度档次

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		presenter = new MicPresenter();
		initView();
	}

	public void initView() {
		switch_onoff = (Switch) getView().findViewById(R.id.switch_onoff);
		SeekBar previousSeekBar = seekBar;
		seekBar = (SeekBar) getView().findViewById(R.id.seekbar_sensitivity);
		// Progress 0 to 90 is split into bands of 10, so progress/10 gives an index from 0 to 9.
		seekBar.setMax(90);
		if (seekBar != previousSeekBar) {
			seekBar.setProgress(45); // 设置灵敏度进度条刻度
		}
	}

	/**
	 * Starts recording and detection; the mic switch calls it when it is turned on.
	 */
	public void initData() { // 开始录音和检测
		presenter.initAudio();
		presenter.startgetaudio();
	}

	public void initLinstern() {
		switch_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					presenter.setIsRun(true);
					initData();
					// Music is paused whenever the mic mode is switched on.
					MusicLampPresenter.PauseMusic();
				} else {
					presenter.setIsRun(false);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 0 to 10 maps to 2*8 = 16. Indexes 8 and 9 are folded into level[7]
				// because level has only 8 entries; e.g. progress 85 gives 2*1 = 2.
				if (seekBar.getProgress() <= 10) {
					currentlevel = onelevel * level[0];
				} else if (seekBar.getProgress() / 10 == 9 || seekBar.getProgress() / 10 == 8) { // 80~90都算为档次7级
					// 最大为90, 所以progress/10最大为9
					currentlevel = onelevel * level[7];
				} else {
					// Here progress is 11 to 79, e.g. 35 gives index 3 and 2*5 = 10.
					currentlevel = onelevel * level[seekBar.getProgress() / 10];
					// 根据进度每10个分一个档次
				}
				presenter.setCurrentlevel(currentlevel); // 设置灵敏度
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		switch_onoff.setChecked(false);
		presenter.setIsRun(false);
		// Leaving the page turns the mic switch off, stops detection and sets the light group to a fixed color.
		IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), 0xffcce7e0, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up again and listeners reattached on every resume; the seek bar
		// keeps its position unless the view was recreated.
		initView();
		initLinstern();
	}
}
