/*
 * Names the points that gate interstitial ads; AdHelper uses each constant's name() as its
 * SharedPreferences counter key, and toString returns the stored string.
 */
package com.ixdavio.statussaver.adhelper;

public enum AdKey {
    SPLASH("SPLASH", 0),
    TAB_CHANGE("TAB_CHANGE", 1),
    SWIPE_CHANGE("SWIPE_CHANGE", 2),
    THUMB_CLICK("THUMB_CLICK", 3),
    DOWNLOAD("DOWNLOAD", 4),
    VIDEO_COMPLETE("VIDEO_COMPLETE", 5);

    private String stringValue;
    private int intValue;

    private AdKey(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
