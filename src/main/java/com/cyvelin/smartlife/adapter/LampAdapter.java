/*
 * Supplies a four-page pager of fragments in a fixed order: real-time, scenario, music and
 * microphone. The constructor creates all four instances once. initData runs before addFragment
 * because addFragment adds the fields that initData creates. getItem returns the same instances by
 * position, and getRealTimeFragment exposes the page-zero instance.
 */
package com.cyvelin.smartlife.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyvelin.smartlife.view.fragment.MicFragment;
import com.cyvelin.smartlife.view.fragment.MusicLampFragment;
import com.cyvelin.smartlife.view.fragment.RealTimeFragment;
import com.cyvelin.smartlife.view.fragment.ScenarioFragment;

import java.util.ArrayList;

public class LampAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;
    private RealTimeFragment realTimeFragment;
    private ScenarioFragment scenarioFragment;
    private MusicLampFragment musicLampFragment;
    private MicFragment micFragment;

    public LampAdapter(FragmentManager fm) {
        super(fm);
        initData();
        addFragment();
    }

    public void initData(){
        fragments = new ArrayList<>();
        realTimeFragment = new RealTimeFragment();
        scenarioFragment = new ScenarioFragment();
        musicLampFragment = new MusicLampFragment();
        micFragment = new MicFragment();
    }

    public void addFragment() {
        fragments.add(realTimeFragment);
        fragments.add(scenarioFragment);
        fragments.add(musicLampFragment);
        fragments.add(micFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to list order; any other position throws from ArrayList.get.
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

    /**
     * Returns the same instance the pager shows at position 0.
     */
    public RealTimeFragment getRealTimeFragment() {
        return realTimeFragment;
    }

}
