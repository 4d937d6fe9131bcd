/*
 * Backs a ViewPager with fragments, kept in the order they were added, and looks up each page's
 * title by the same index.
 */
package com.valvanex.cczhushou.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments under the titles given.
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private String[] titles;

    public BaseFragmentAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    /**
     * The titles must be set, and must cover every added fragment, before a title is asked for;
     * titles[i] labels the i-th added fragment.
     */
    public void setTitle(String[] titles) {
        this.titles = titles;
    }

    /**
     * Add all fragments before the pager uses the adapter; adding one later needs
     * notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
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
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
