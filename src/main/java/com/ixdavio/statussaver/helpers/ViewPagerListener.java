/*
 * Reports page selections of a ViewPager to a one-method callback. set attaches a page change
 * listener whose scroll callbacks do nothing and whose onPageSelected passes the new position
 * straight on.
 */
package com.ixdavio.statussaver.helpers;

import androidx.viewpager.widget.ViewPager;

public abstract class ViewPagerListener {

    public interface OnViewPagerListener{
        public void onPage(int position);
    }

    public static void set(ViewPager pager , final OnViewPagerListener listener){
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
