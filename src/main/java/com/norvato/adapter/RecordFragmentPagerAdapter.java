/*
 * Pager adapter that gives each TabInfo one page. It creates the tab's fragment class by name with
 * Fragment.instantiate when the pager asks for that page.
 */
package com.norvato.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvato.model.TabInfo;

import java.util.ArrayList;

/**
 * One page per tab, each a new fragment of the tab's class.
 */
public class RecordFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private ArrayList<TabInfo> tabs;

    public RecordFragmentPagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
        super(fm);
        this.mContext = context;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment class needs a public no-argument constructor for instantiate. No arguments
        // Bundle is passed.
        return Fragment.instantiate(mContext, tabs.get(position).getClss().getName());
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
