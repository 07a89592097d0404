package com.ixdavio.statussaver.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixdavio.statussaver.fragments.tab.DownloadedFragment;
import com.ixdavio.statussaver.fragments.tab.GalleryFragment;
import com.ixdavio.statussaver.fragments.tab.MyStatusFragment;
import com.ixdavio.statussaver.fragments.tab.MyVideoStatusFragment;
import com.ixdavio.statussaver.fragments.tab.SettingFragment;

/**
 * The five tabs, in the order of MainActivity's icons.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getTab(position);
    }

    static Fragment getTab(int position) {
        switch (position) {
            case 0:
                return new MyStatusFragment();
            case 1:
                return new MyVideoStatusFragment();
            case 2:
                return new GalleryFragment();
            case 3:
                return new DownloadedFragment();
            default:
                return new SettingFragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
