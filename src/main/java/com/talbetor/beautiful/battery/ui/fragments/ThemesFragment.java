/*
 * Inflates the themes screen and fills its pager with two pages: position 0 builds an
 * InstalledThemesFragment, every other position a DownloadThemesFragment. Page count and page
 * titles both come from PAGE_TITLES, so the two stay in step, and titles are read through the base
 * fragment's string lookup. The worker and UI handler messages are received and ignored.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbetor.beautiful.battery.R;

/**
 * The themes screen: swipes between the installed themes and the themes to download.
 */
public class ThemesFragment extends BaseFragment {

    private static final int[] PAGE_TITLES = {
            R.string.themes_gallery_page_installed,
            R.string.themes_gallery_page_download
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.themes_fragment, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.themes_pager);
        // The pages live inside this fragment, so they go to the child fragment manager, which
        // ties their lifecycle to this screen's.
        pager.setAdapter(new ThemesPagerAdapter(getChildFragmentManager()));
        return view;
    }

    @Override
    public String getTitle() {
        return getStringFromBaseContext(R.string.menu_themes);
    }

    @Override
    public void handleWorkerHandlerMessage(Message msg) {
    }

    @Override
    public void handleUIHandlerMessage(Message msg) {
    }

    private class ThemesPagerAdapter extends FragmentPagerAdapter {

        public ThemesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only 0 is tested, so a third title would get another download page.
            return position == 0 ? new InstalledThemesFragment() : new DownloadThemesFragment();
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getStringFromBaseContext(PAGE_TITLES[position]);
        }
    }
}
