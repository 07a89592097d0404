/*
 * Builds MainActivity with one more-apps entry, a share text and notifications on, then finds
 * SettingFragment among its fragments and clicks its controls. The tests cover the notification
 * switch and its alarm, the direct-chat number check and chat link, sharing, the how-it-works
 * dialog and the more-apps list. The static Constant fields and SessionManager are set before the
 * activity is built, so the fragment starts from known values.
 */
package com.ixdavio.statussaver.fragments.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.activities.MainActivity;
import com.ixdavio.statussaver.dialogs.HowToWorkFragment;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.models.MOREAPPS;
import com.ixdavio.statussaver.notificationservice.AlarmReceiver;
import com.ixdavio.statussaver.sessions.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private MainActivity activity;
    private View view;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Constant.is_gallery = false;
        Constant.isBannerAds = false;
        Constant.shareText = "Save statuses";
        MOREAPPS app = new MOREAPPS();
        app.setAppName("Wallpapers");
        app.setAppLogo("file:///none.png");
        // This link is what the last test expects as the data of the intent started by a tap on
        // the entry.
        app.setAppLink("market://details?id=com.example.wallpapers");
        Constant.moreAppsList.clear();
        Constant.moreAppsList.add(app);
        // Notifications start on, so the first click of the switch turns them off.
        SessionManager.setISNotification(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If more than one SettingFragment is listed, the last one's view is kept.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                view = fragment.getView();
            }
        }
    }

    @Test
    public void notificationSwitchCancelsAndSetsTheAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
        View push = view.findViewById(R.id.sw_push);
        // Turning the switch off leaves no alarm scheduled.
        push.performClick();
        assertFalse(SessionManager.getIsNotification());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Turning the switch back on schedules a repeating alarm whose PendingIntent targets
        // AlarmReceiver.
        push.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(61000, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void directChatNeedsAValidNumberThenOpensWhatsApp() {
        EditText number = view.findViewById(R.id.ed_number);
        // Two digits fail the check: the field gets an error and no chat is started.
        number.setText("12");
        view.findViewById(R.id.btn_start).performClick();
        assertEquals("please enter valid number", number.getError().toString());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // Registers an activity in that package that accepts https VIEW intents, so the chat
        // intent aimed at the package has something to resolve to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        ((CountryCodePicker) view.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        number.setText("9876543210");
        view.findViewById(R.id.btn_start).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("919876543210", chat.getData().getQueryParameter("phone"));
    }

    @Test
    public void shareHowItWorksAndMoreApps() {
        view.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Save statuses", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        view.findViewById(R.id.tv_how_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The how-it-works dialog is added under the tag "DownloadingFragment", which is the tag
        // looked up here.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DownloadingFragment") instanceof HowToWorkFragment);

        RecyclerView apps = view.findViewById(R.id.recyclerview);
        // The list is measured and laid out by hand at 1000 by 300 pixels, so its first row has a
        // view holder to click.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1000, 300);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.wallpapers"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
