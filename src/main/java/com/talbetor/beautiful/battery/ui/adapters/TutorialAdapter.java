/*
 * Feeds a pager one tutorial fragment per layout in PAGES, each built fresh from that layout id
 * whenever the pager asks for a position.
 */
package com.talbetor.beautiful.battery.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.fragments.TutorialFragment;

/**
 * One tutorial page per layout, in the order shown.
 */
public class TutorialAdapter extends FragmentPagerAdapter {

    private static final int[] PAGES = {
            R.layout.tutorial_page_1,
            R.layout.tutorial_page_2,
            R.layout.tutorial_page_3
    };

    public TutorialAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so adding a layout to PAGES adds a
        // page; any other index throws.
        return TutorialFragment.newInstance(PAGES[position]);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }
}
