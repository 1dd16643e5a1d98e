package com.galdavio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galdavio.tabs.tab1;
import com.galdavio.tabs.tab2;
import com.galdavio.tabs.tab3;
import com.galdavio.tabs.tab4;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence[] Titles; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    //This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {

        // return according to the position
        // Positions 2 and 3 map to tab4 and tab3 in that order, so the tab titles must follow the
        // same order.
        switch (position) {
            case 0:
                return new tab1();
            case 1:
                return new tab2();
            case 2:
                return new tab4();
            case 3:
                return new tab3();
        }
        // Returns null for any position past 3, so NumbOfTabs must not exceed 4.
        return null;
    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must have at least NumbOfTabs entries or this throws.
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
