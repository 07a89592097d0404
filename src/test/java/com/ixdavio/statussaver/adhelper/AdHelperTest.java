/*
 * Checks how AdHelper counts shows per AdKey in the "status555" preferences file. Also checks that
 * MainActivity's banner slot receives an AdView and that AdDialog's get-app button calls its
 * listener. Both tests count callbacks in passedOn, which starts at zero for each test because
 * JUnit builds a new instance per test method.
 */
package com.ixdavio.statussaver.adhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.activities.MainActivity;
import com.ixdavio.statussaver.dialogs.AdDialog;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.interfaces.OnAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private int passedOn;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Constant.is_gallery = false;
        // Banner ads start off; the banner test turns them on itself.
        Constant.isBannerAds = false;
    }

    @Test
    public void showCountsUpToItsCountAndKeepsItWhileNoAdIsLoaded() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences counters = app.getSharedPreferences("status555", Context.MODE_PRIVATE);
        // With no ad loaded, every show ends in onAdMobClose, so passedOn counts the shows.
        AdHelper.setListener(new OnAdListener() {
            @Override
            public void onAdMobFail(int error) {
            }

            @Override
            public void onAdMobClose() {
                passedOn++;
            }
        });
        LinearLayout progressBar = new LinearLayout(app);
        // The counter is read with a default of 1. The first show stores 2, the second 3, and
        // later shows keep it at 3, the count passed to show. The DOWNLOAD key is never touched
        // and still reads the default.
        int[] expected = {2, 3, 3, 3};
        for (int i = 0; i < expected.length; i++) {
            AdHelper.show(app, AdKey.THUMB_CLICK, 3, progressBar);
            assertEquals(expected[i], counters.getInt(AdKey.THUMB_CLICK.name(), 1));
            assertEquals(i + 1, passedOn);
        }
        assertEquals(1, counters.getInt(AdKey.DOWNLOAD.name(), 1));
    }

    @Test
    public void bannerSlotGetsAnAdViewAndAdDialogReportsGetApp() {
        Constant.isBannerAds = true;
        Constant.bannerIDs.clear();
        Constant.bannerIDs.add("test-banner");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout banner = activity.findViewById(R.id.banner_ad);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        AdDialog dialog = new AdDialog();
        dialog.setonClickListener(() -> passedOn++);
        // Showing a DialogFragment is a fragment transaction; idling the main looper commits it so
        // the dialog and its view exist.
        dialog.show(activity.getSupportFragmentManager(), "ad");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        dialog.getView().findViewById(R.id.tv_get_app).performClick();
        assertEquals(1, passedOn);
    }
}
