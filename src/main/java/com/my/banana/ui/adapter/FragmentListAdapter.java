/*
 * Serves a fixed set of fragments to a view pager: the page count is the list's size, and each
 * position returns the fragment at that index of the list.
 */
package com.my.banana.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Fragment 列表的适配器
 */
public class FragmentListAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
