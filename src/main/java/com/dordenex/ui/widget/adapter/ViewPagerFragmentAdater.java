/*
 * A FragmentPagerAdapter backed by a list of fragments. The page position is the index in that
 * list, in the order the fragments were added.
 */
package com.dordenex.ui.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, in the order they are added.
 */
public class ViewPagerFragmentAdater extends FragmentPagerAdapter {
    /**
     * addFragment does not call notifyDataSetChanged, so fragments should be added before the
     * adapter is set on the pager, or the caller must notify.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    public ViewPagerFragmentAdater(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
