package com.ixdavio.statussaver.sessions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AppController creates it first, so the static getters and setters can be used everywhere.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_SESSIONS = "sessions";
    private static final String KEY_RATED = "rated";
    private static final String KEY_NOTIFICATION = "notification";
    /**
     * Static but set only by the constructor, so any getter or setter called before one is built
     * throws NullPointerException.
     */
    private static SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts the backs that left the app since the rating dialog was last shown.
     */
    public static int getSessions() {
        return pref.getInt(KEY_SESSIONS, 0);
    }

    public static void setSession(int sessions) {
        // apply() writes to disk in the background; the new value reads back at once.
        pref.edit().putInt(KEY_SESSIONS, sessions).apply();
    }

    public static boolean isRated() {
        return pref.getBoolean(KEY_RATED, false);
    }

    public static void setRated(boolean rated) {
        pref.edit().putBoolean(KEY_RATED, rated).apply();
    }

    public static boolean getIsNotification() {
        // Defaults to true, so notifications are on until turned off.
        return pref.getBoolean(KEY_NOTIFICATION, true);
    }

    public static void setISNotification(boolean notification) {
        pref.edit().putBoolean(KEY_NOTIFICATION, notification).apply();
    }
}
