/*
 * Hosts the main tabbed screen. It picks one of two pager adapters from flags set by the splash
 * screen, the device country and whether one fixed package is installed, then binds that adapter
 * to a TabLayout with tinted icons. Each page fragment is reached through instantiateItem and cast
 * to OnFragmentRefreshListener, so every page must implement it. Refreshes arrive three ways: page
 * changes through onPage, the shared Constant flags checked in onResume, and download callbacks
 * from the first two status fragments. Back presses go to the current fragment first, then step
 * back a page or count exits toward a rating prompt.
 */
package com.ixdavio.statussaver.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.adapters.OViewPagerAdapter;
import com.ixdavio.statussaver.adapters.ViewPagerAdapter;
import com.ixdavio.statussaver.adhelper.AdHelper;
import com.ixdavio.statussaver.dialogs.RatingDialog;
import com.ixdavio.statussaver.fragments.tab.MyStatusFragment;
import com.ixdavio.statussaver.fragments.tab.MyVideoStatusFragment;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.helpers.TabChangeListener;
import com.ixdavio.statussaver.helpers.ViewPagerListener;
import com.ixdavio.statussaver.interfaces.OnDwnloadedRefreshListener;
import com.ixdavio.statussaver.interfaces.OnFragmentRefreshListener;
import com.ixdavio.statussaver.interfaces.OnRattingDialogListener;
import com.ixdavio.statussaver.sessions.SessionManager;

public class MainActivity extends AppCompatActivity implements ViewPagerListener.OnViewPagerListener,OnDwnloadedRefreshListener {

    private ViewPager viewPager;
    private FragmentPagerAdapter viewPagerAdapter;
    private TabLayout tabLayout;
    private LinearLayout progressBar;
    /**
     * Icons for the ViewPagerAdapter layout are applied by tab position, so the array needs an
     * entry for every page that adapter has; with five pages the download icon at index 3 is
     * getCount() - 2, the page that onResume and onDownloadedStatusRefresh refresh.
     */
    private int[] icons = {R.drawable.ic_image, R.drawable.ic_videos, R.drawable.ic_gallery, R.drawable.ic_status_download, R.drawable.ic_settings};
    /**
     * Icons for the OViewPagerAdapter layout, without the gallery entry; with four pages the
     * download icon at index 2 is again getCount() - 2.
     */
    private int[] Oicons = {R.drawable.ic_image, R.drawable.ic_videos, R.drawable.ic_status_download, R.drawable.ic_settings};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initUi must run first because it creates the adapter, pager and tabs that every later
        // line in onCreate uses.
        initUi();
        AdHelper.showBanner(this);
        ViewPagerListener.set(viewPager, this);
        TabChangeListener.set(tabLayout);
        // Refreshes page 0 directly with the same call onPage makes when the page changes.
        onPage(0);
        // Position 0 is selected at this point, so its icon is brightened to solid white over the
        // dimmed tint from initUi. The next two lines cast pages 0 and 1 to the two status
        // fragments, so both adapters must put MyStatusFragment and MyVideoStatusFragment there or
        // a ClassCastException follows; registering this activity lets a download in either
        // fragment refresh the downloads page at once.
        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        ((MyStatusFragment) viewPagerAdapter.instantiateItem(viewPager, 0)).setOnDwnloadedRefreshListener(this);
        ((MyVideoStatusFragment) viewPagerAdapter.instantiateItem(viewPager,1)).setOnDwnloadedRefreshListener(this);
    }

    /**
     * Steps run in a fixed order: choose the adapter, attach it to the ViewPager, link the
     * TabLayout, then set the icons, because getTabAt only returns tabs after setupWithViewPager
     * has built them from the adapter.
     */
    private void initUi() {

        // The country starts from the locale and is replaced by the network country when a SIM
        // card is in.
        String country = this.getResources().getConfiguration().locale.getCountry();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            System.out.println("STATE:::" + country);
        } else {
            // The network country code can come back in lowercase, for example "in" where the
            // locale gives "IN", which is why the check below ignores case.
            country = tm.getNetworkCountryIso();
        }
        System.out.println("COUNTRY:::" + country);

        // With is_gallery false the four-icon OViewPagerAdapter is used; with is_gallery and
        // is_gallery_open both true, ViewPagerAdapter is used; with only is_gallery true,
        // ViewPagerAdapter is used only when the country is IN and isAppInstalled returns false. A
        // device reporting "in" without that package gets ViewPagerAdapter, and the same device
        // with it gets OViewPagerAdapter.
        if (Constant.is_gallery){
            if(Constant.is_gallery_open){
                viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            }else{
                if(country.equalsIgnoreCase("IN") && !isAppInstalled()){
                    viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                }else{
                    viewPagerAdapter = new OViewPagerAdapter(getSupportFragmentManager());
                }
            }
        }else{
            viewPagerAdapter = new OViewPagerAdapter(getSupportFragmentManager());
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        // Setting the offscreen limit to the page count keeps every page created beside the
        // current one rather than destroying pages that leave the screen.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        progressBar = findViewById(R.id.progressBar);
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // The icon array is chosen by adapter class and indexed by tab position, so the array
        // length must be at least that adapter's page count.
        if(viewPagerAdapter instanceof ViewPagerAdapter){
            for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                tabLayout.getTabAt(i).setIcon(icons[i]);
                // Every icon starts dimmed with the translucent white #70ffffff; only the selected
                // tab is brightened later in onCreate.
                tabLayout.getTabAt(i).getIcon().setColorFilter(Color.parseColor("#70ffffff"), PorterDuff.Mode.SRC_IN);
            }
        }else{
            for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                tabLayout.getTabAt(i).setIcon(Oicons[i]);
                tabLayout.getTabAt(i).getIcon().setColorFilter(Color.parseColor("#70ffffff"), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Refreshes whichever page has become current and passes null, unlike the "deleteRefresh" and
     * "download" tags used elsewhere in this class.
     */
    @Override
    public void onPage(int position) {
        ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, position)).onFragmentRefresh(null);
    }

    /**
     * getApplicationInfo returns normally when the fixed package is installed and throws
     * NameNotFoundException when it is not, so the exception alone decides the result.
     */
    public boolean isAppInstalled(){
        try {
            getPackageManager().getApplicationInfo("videostatus.creatify.com.videostatus", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment sees the back press first: when onFragmentBack returns false the
        // press ends there, and when it returns true the activity handles it below.
        if(((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onFragmentBack()){
            if(viewPager.getCurrentItem() == 0){
                // Trace of the counter: with 0 or 1 stored the app exits and the count becomes 1
                // or 2, and at 2 an unrated user gets the rating dialog and the count resets to 0.
                // The dialog therefore comes back on every third exit attempt from page 0 until
                // isRated is true; rated users just exit.
                if(SessionManager.getSessions() < 2){
                    SessionManager.setSession(SessionManager.getSessions() + 1);
                    super.onBackPressed();
                }else{
                    if(!SessionManager.isRated()){
                        SessionManager.setSession(0);
                        RatingDialog dialog = new RatingDialog();
                        // The dialog cannot be cancelled, and leaving the app goes through its
                        // onExitApp callback, which finishes this activity instead of calling
                        // super.onBackPressed.
                        dialog.setCancelable(false);
                        dialog.setOnRattingDialogListener(new OnRattingDialogListener() {
                            @Override
                            public void onExitApp() {
                                MainActivity.this.finish();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "ratting");
                    }else{
                        super.onBackPressed();
                    }
                }
            }else{
                // On any page but the first, back moves one page left with animation instead of
                // leaving the app.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1,true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any of the three delete flags refreshes only the page now showing, tagged
        // "deleteRefresh"; this check runs on every resume.
        if(Constant.refreshImages || Constant.refreshVideos || Constant.refreshDownloaded){
            ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onFragmentRefresh("deleteRefresh");
        }
        // The downloads fragment is the page before the last; downloadRefresh is cleared so
        // this runs once per request.
        if(Constant.downloadRefresh){
            ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPagerAdapter.getCount() - 2)).onFragmentRefresh("download");
            Constant.downloadRefresh = false;
        }
    }

    /**
     * Called by the two status fragments registered in onCreate, this refreshes the downloads page
     * at once with the same "download" tag, without waiting for Constant.downloadRefresh and the
     * next resume.
     */
    @Override
    public void onDownloadedStatusRefresh() {
        ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPagerAdapter.getCount() - 2)).onFragmentRefresh("download");
    }
}
