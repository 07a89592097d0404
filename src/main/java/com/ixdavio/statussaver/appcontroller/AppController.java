/*
 * Application subclass that sets up process-wide services at startup: multidex, the session
 * manager, Crashlytics and Answers through Fabric, OneSignal push notifications and Fresco image
 * loading. It keeps a static reference to itself.
 */
package com.ixdavio.statussaver.appcontroller;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.onesignal.OneSignal;
import com.ixdavio.statussaver.sessions.SessionManager;

import io.fabric.sdk.android.Fabric;

public class AppController extends MultiDexApplication {
    /**
     * Set in onCreate; null until the Application has been created.
     */
    public static AppController myInstence;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        new SessionManager(this);
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        myInstence = this;

        // Notifications arriving while the app is in front are shown as system notifications, and
        // the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying
                        (OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        Fresco.initialize(this);


    }

    public static AppController getMyInstence() {
        return myInstence;
    }
}
