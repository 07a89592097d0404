/*
 * Posts a status notification when the number of files in the WhatsApp .Statuses folder has grown
 * since the previous run. AlarmReceiver calls enqueueWork, and onHandleWork then runs startTimer.
 * startTimer reads the previous file count from shared preferences and compares it with the
 * current listing. It consults DataBaseHelper rows keyed by the formatted date to allow at most
 * five notifications a day, spaced by notifInterval minutes. The current count is written back
 * after every readable listing, and showNotificationMessage builds each notification through
 * NotificationHelper.
 */
package com.ixdavio.statussaver.notificationservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.activities.SplashActivity;
import com.ixdavio.statussaver.database.DataBaseHelper;
import com.ixdavio.statussaver.helpers.NotificationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JobService  extends JobIntentService {

    private NotificationHelper notificationHelper;
    /**
     * Not read anywhere.
     */
    private static long delay = 60000;
    private SharedPreferences pref;
    /**
     * File count from the previous run, read from preferences and compared with the current
     * listing size.
     */
    private int statussize;
    private Calendar cal;
    private SimpleDateFormat dateFormat;
    /**
     * Minutes added to the current minute of the day to give the earliest time the next
     * notification of the same day may be sent.
     */
    private int notifInterval = 60;
    private DataBaseHelper dabaseHelper;
    private String MY_PREFS_NAME = "notification";
    /**
     * Passed on every enqueue, because JobIntentService expects one fixed job ID per service
     * class.
     */
    static final int JOB_ID = 100;

    static void enqueueWork( Context context, Intent work) {
        enqueueWork(context, JobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.e("Service","running");
        startTimer();
    }

    private void startTimer() {

        // The helpers are rebuilt on every run, so cal holds this run's moment and every date key
        // below comes from it.
        dabaseHelper = new DataBaseHelper(getApplicationContext());
        cal = Calendar.getInstance();
        // The formatted current date is the database key, so counts and next-allowed times are
        // stored per calendar day.
        dateFormat = new SimpleDateFormat("MMMddyyyy");
        pref = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // listFiles returns null when the folder is missing or unreadable; the whole check is then
        // skipped and the stored count stays as it was.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
        File f[] = file.listFiles();

        // -1 means no earlier count exists, so the first run only records a baseline and never
        // notifies; a stored zero is an empty folder.
        statussize = pref.getInt("statussize" , -1);
        // Minute of the day, e.g. 14:30 gives 14*60+30 = 870.
        int time = cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE);

        if(f!=null) {
            // Only growth triggers a notification; an equal or smaller count only updates the
            // stored baseline below.
            if(statussize!=-1 && f.length > statussize) {

                int countt = Integer.valueOf(dabaseHelper.notifCount(dateFormat.format(cal.getTime())));

                // Counts 0 through 4 may still send, so the fifth notification is the last one of
                // the day.
                if (countt < 5) {
                    // The first notification of a day skips the spacing check.
                    if(countt == 0){
                        // checkDate decides whether today's row is updated or a new row is
                        // inserted; either way it holds count+1 and the next allowed minute.
                        if (dabaseHelper.checkDate(dateFormat.format(cal.getTime())))
                        {
                            dabaseHelper.updateCount(dateFormat.format(cal.getTime()), String.valueOf(countt + 1));
                            // e.g. sending at minute 870 stores 930 as the earliest time for the
                            // next notification.
                            dabaseHelper.updateTime(dateFormat.format(cal.getTime()), String.valueOf(time + notifInterval));
                        } else {
                            dabaseHelper.insertData(String.valueOf(countt + 1),
                                    dateFormat.format(cal.getTime()), String.valueOf(time + notifInterval));
                        }

                        // In the foreground no tap intent is passed; in the background a tap opens
                        // SplashActivity in a new task that clears any existing one.
                        if(!NotificationHelper.isAppIsInBackground(getApplicationContext())){
                            showNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle),
                                    getResources().getString(R.string.statusText),false,"",null);
                        }else {
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("message", "");
                            showNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle),
                                    getResources().getString(R.string.statusText),false,"",intent);
                        }
                    }else {
                        // Later notifications need the current minute to be past the stored one:
                        // with 930 stored, a run at 930 sends nothing and a run at 931 sends.
                        if(Integer.valueOf(dabaseHelper.notifTime(dateFormat.format(cal.getTime()))) < time) {
                            if (dabaseHelper.checkDate(dateFormat.format(cal.getTime())))
                            {
                                dabaseHelper.updateCount(dateFormat.format(cal.getTime()), String.valueOf(countt + 1));
                                dabaseHelper.updateTime(dateFormat.format(cal.getTime()), String.valueOf(time + notifInterval));
                            } else {
                                dabaseHelper.insertData(String.valueOf(countt + 1),
                                        dateFormat.format(cal.getTime()), String.valueOf(time + notifInterval));
                            }

                            if(!NotificationHelper.isAppIsInBackground(getApplicationContext())){
                                showNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle),
                                        getResources().getString(R.string.statusText),false,"",null);
                            }else {
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("message", "");
                                showNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle),
                                        getResources().getString(R.string.statusText),false,"",intent);
                            }
                        }
                    }
                }
            }
            // Stored for every readable listing, whether or not a notification was sent, so the
            // next run compares against this count.
            editor.putInt("statussize",f.length);
            editor.apply();
        }


    }

    /**
     * Builds a new NotificationHelper on each call and forwards title, message, isBackground,
     * imageUrl and the intent unchanged.
     */
    private void showNotificationMessage(Context context, String title, String message, boolean isBackground, String imageUrl, Intent intent ) {
        notificationHelper = new NotificationHelper(context);
        notificationHelper.createNotification(title, message,isBackground, imageUrl, intent);
    }

}
