/*
 * Serves the ViewPager one fragment per list entry, where each position is the index into the
 * caller's list.
 */
package com.rallador.flemwifi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the energy screen, in the order of the given list.
 */
public class EnergyAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;

    /**
     * The list must not be null, because getCount reads its size without a check.
     */
    public EnergyAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
