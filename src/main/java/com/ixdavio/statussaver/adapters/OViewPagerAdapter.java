package com.ixdavio.statussaver.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixdavio.statussaver.fragments.tab.DownloadedFragment;
import com.ixdavio.statussaver.fragments.tab.MyStatusFragment;
import com.ixdavio.statussaver.fragments.tab.MyVideoStatusFragment;
import com.ixdavio.statussaver.fragments.tab.SettingFragment;

/**
 * The four tabs without the gallery, in the order of MainActivity's Oicons.
 */
public class OViewPagerAdapter extends FragmentPagerAdapter {

    public OViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyStatusFragment();
            case 1:
                return new MyVideoStatusFragment();
            case 2:
                return new DownloadedFragment();
            default:
                return new SettingFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
