/*
 * Supplies four main-screen pages to a view pager in a fixed order: rooms, scenes, everyday, mine.
 * The constructor creates all four fragments up front and puts them in a list that getItem and
 * getCount read. instantiateItem refreshes the stored room fragment when the pager hands back a
 * different page-0 instance, so getRoomFragment returns the one the pager uses.
 */
package com.cyvelin.smartlife.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyvelin.smartlife.view.fragment.EveryDayFragment;
import com.cyvelin.smartlife.view.fragment.MineFragment;
import com.cyvelin.smartlife.view.fragment.RoomFragment;
import com.cyvelin.smartlife.view.fragment.SceneFragment;

import java.util.ArrayList;

/*
 * 主界面的Viewpager的adapter
 */
public class MainAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;
	private RoomFragment roomFragment;
	private SceneFragment sceneFragment;
	private EveryDayFragment everyDayFragment;
	private MineFragment mineFragment;

	/**
	 * initData must run before addFragment, which appends the fragments initData creates; the
	 * append order sets each page's index.
	 */
	public MainAdapter(FragmentManager fm) {
		super(fm);
		//初始化数据
		initData();
		//添加页面
		addFragment();
	}

	/**
	 *  初始化数据
	 */
	public void initData() {
		fragments = new ArrayList<Fragment>();
		roomFragment = new RoomFragment();
		sceneFragment = new SceneFragment();
		everyDayFragment = new EveryDayFragment();
		mineFragment = new MineFragment();
	}

	/**
	 *  添加页面
	 */
	public void addFragment() {
		fragments.add(roomFragment);
		fragments.add(sceneFragment);
		fragments.add(everyDayFragment);
		fragments.add(mineFragment);
	}

	public RoomFragment getRoomFragment() {
		return roomFragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		// The superclass can return a fragment other than the one getItem built, such as one
		// recreated from saved state; position 0 is the room page.
		if (position == 0 && item instanceof RoomFragment) {
			roomFragment = (RoomFragment) item;
			// The list slot is replaced too, so a later getItem(0) returns the same instance.
			fragments.set(0, roomFragment);
		}
		return item;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

}
