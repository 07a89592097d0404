/*
 * Robolectric tests of the main screen's tabs and its back button. setUp grants the storage
 * permissions and resets the static gallery, banner and session values, and tearDown calls
 * SplashActivityTest.cancelRequests. One test checks tab count, icon tints and back navigation
 * with the gallery on and off. The other walks the session counter through two exits into the
 * rating dialog and its exit, rate and already-rated outcomes.
 */
package com.ixdavio.statussaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.dialogs.RatingDialog;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.sessions.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Constant.is_gallery = false;
        Constant.is_gallery_open = false;
        Constant.isBannerAds = false;
        // The counter and rated flag decide what back does, so each test starts at zero and
        // unrated.
        SessionManager.setSession(0);
        SessionManager.setRated(false);
    }

    @After
    public void tearDown() throws Exception {
        SplashActivityTest.cancelRequests();
    }

    @Test
    public void galleryChoosesTheTabsTheSelectedIconIsWhiteAndBackGoesLeft() {
        Constant.is_gallery = true;
        Constant.is_gallery_open = true;
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());

        tabs.getTabAt(2).select();
        // Tints are compared as filter objects; the leading 70 is the alpha byte, so unselected
        // icons are a translucent white.
        assertEquals("selected icon", new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN), tabs.getTabAt(2).getIcon().getColorFilter());
        assertEquals("other icon", new PorterDuffColorFilter(Color.parseColor("#70ffffff"), PorterDuff.Mode.SRC_IN), tabs.getTabAt(0).getIcon().getColorFilter());

        activity.onBackPressed();
        // Back on tab 2 moves one tab left instead of finishing.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(activity.isFinishing());

        Constant.is_gallery = false;
        assertEquals(4, ((TabLayout) start().findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void backOnTheFirstTabExitsTwiceThenAsksForARatingUnlessRated() {
        // Each of the first two exits finishes the activity and raises the counter, to 1 and then
        // 2.
        for (int i = 1; i <= 2; i++) {
            MainActivity activity = start();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertEquals(i, SessionManager.getSessions());
        }
        MainActivity third = start();
        third.onBackPressed();
        // With the counter at 2, the third back shows the rating dialog instead of finishing and
        // resets the counter to 0.
        assertFalse(third.isFinishing());
        assertEquals(0, SessionManager.getSessions());
        ratingDialog(third).getView().findViewById(R.id.btn_exit).performClick();
        assertTrue(third.isFinishing());

        SessionManager.setSession(2);
        MainActivity rating = start();
        rating.onBackPressed();
        ratingDialog(rating).getView().findViewById(R.id.btn_rate_now).performClick();
        assertTrue(SessionManager.isRated());

        SessionManager.setSession(2);
        MainActivity rated = start();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());
        // Once rated, back with the counter at 2 finishes with no dialog under that tag.
        assertNull(rated.getSupportFragmentManager().findFragmentByTag("ratting"));
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RatingDialog ratingDialog(MainActivity activity) {
        // Showing the dialog commits asynchronously, so the main looper is idled before the lookup
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (RatingDialog) activity.getSupportFragmentManager().findFragmentByTag("ratting");
    }
}
