package com.ixdavio.statussaver;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A stand-in for the device's media scanner: scanFile calls the listener for each path on a
 * thread of its own, as the device does once it has scanned the file. The media store keeps no
 * rows here, so the uri is null. Registered for the start and every test by robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        // DownloadUtils.saveFile passes no callback, so nothing runs for its scans.
        if (callback == null) {
            return;
        }
        // Runs off the caller's thread, so the callback may not have run yet when scanFile
        // returns.
        new Thread(() -> {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }).start();
    }
}
