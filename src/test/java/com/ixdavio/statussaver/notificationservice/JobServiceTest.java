/*
 * Checks the status notification job's throttling from start to end. A new file in the statuses
 * folder and an AlarmReceiver broadcast must leave a pending job aimed at JobService. The test
 * then calls the job's work method directly, adding one new status file before each call and
 * counting the notifications that call posted. Between runs it edits today's row through
 * DataBaseHelper: the stored time opens the hour gap, and the stored count reaches the daily cap
 * of five.
 */
package com.ixdavio.statussaver.notificationservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;

import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.database.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder this test fills with status files; mkdirs below creates it before the first file
     * is written.
     */
    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private JobService service;

    @Test
    public void newStatusesNotifyAtMostFiveADayAndAnHourApart() throws Exception {
        // Key for today's row in the calls to notifCount, updateTime and updateCount. The month
        // abbreviation comes from the default locale.
        String today = new SimpleDateFormat("MMMddyyyy").format(Calendar.getInstance().getTime());
        DataBaseHelper rows = new DataBaseHelper(app);
        statuses.mkdirs();
        new File(statuses, "first.jpg").createNewFile();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        // The broadcast must schedule a job under JobService.JOB_ID that targets JobService. If no
        // job is pending, getPendingJob gives null and this line throws instead of failing the
        // assert.
        assertEquals(JobService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(JobService.JOB_ID).getService().getClassName());
        // The job's work as the framework runs it.
        service = Robolectric.buildService(JobService.class).create().get();

        // The order of these runs matters: each call adds one more file, so every run sees one
        // status more than the run before it.
        assertEquals("first run only records the count", 0, runWithNewStatus());
        assertEquals(1, runWithNewStatus());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.statusTitle), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1", rows.notifCount(today));

        assertEquals("within the hour", 0, runWithNewStatus());
        // Setting today's stored time to -1 lets the next run count as more than an hour after the
        // last notification, and the assert below requires that run to notify.
        rows.updateTime(today, "-1");
        assertEquals("an hour later", 1, runWithNewStatus());
        assertEquals("2", rows.notifCount(today));

        // The time is cleared here as well, so only the count of 5 can stop the run asserted
        // below.
        rows.updateCount(today, "5");
        rows.updateTime(today, "-1");
        assertEquals("five today", 0, runWithNewStatus());
    }

    // Adds a status file, runs the job and counts the notifications it posted.
    private int runWithNewStatus() throws Exception {
        // nanoTime makes each file name unique, so every call adds a status that was not there
        // before.
        new File(statuses, System.nanoTime() + ".jpg").createNewFile();
        // Clears the notifications of earlier runs, so size() below counts only what this run
        // posts.
        notifications.cancelAll();
        // Runs the job's work on the test thread, so its notifications are posted when the call
        // returns.
        service.onHandleWork(new Intent(app, AlarmReceiver.class));
        return shadowOf(notifications).size();
    }
}
