package com.ixdavio.statussaver.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The four tabs without the gallery, in the order of MainActivity's Oicons.
 */
public class OViewPagerAdapter extends FragmentPagerAdapter {

    public OViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The same tabs as ViewPagerAdapter without its page 2, the gallery.
        return ViewPagerAdapter.getTab(position < 2 ? position : position + 1);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
