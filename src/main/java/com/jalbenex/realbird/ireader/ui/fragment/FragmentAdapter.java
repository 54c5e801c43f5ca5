/*
 * Serves fragments from a list the caller supplies: position i returns the i-th fragment and the
 * page count is the list's size, so the list's order is the page order.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home screen, one fragment each.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for that position yet, so
        // the list's own instances are handed over unchanged.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
