package com.ixdavio.statussaver.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ixdavio.statussaver.helpers.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's save folder, <external storage>/StatusSaver.
 */
public class DownloadUtils {

    public static String getFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "StatusSaver");
        // Made on any call that finds it absent, so callers can write into it straight away.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static boolean isExist(String fileName) {
        return new File(getFolder(), fileName).exists();
    }

    public static boolean isExistPath(String path) {
        return new File(path).exists();
    }

    /**
     * Takes a file name or a path; either way the file of that name in the save folder.
     */
    public static File getImage(String nameOrPath) {
        // Only the last path segment is kept. "/a/b/x.jpg" becomes "<save folder>/x.jpg" and
        // overwrites a saved file of that name.
        return new File(getFolder(), new File(nameOrPath).getName());
    }

    /**
     * Copies the file into the save folder on a background thread and calls the listener on the
     * main thread with the saved file's path; a failed copy calls nothing.
     */
    public static void saveFile(final Context context, final String path, final OnSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File target = getImage(path);
                // try-with-resources closes both streams before the delete or the scan below.
                try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // Removes the partial copy so isExist does not report it as saved.
                    target.delete();
                    e.printStackTrace();
                    return;
                }
                // Adds the copy to the media store so galleries list it. No completion callback is
                // asked for.
                MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the listener runs, so the listener already sees it set.
                        Constant.downloadRefresh = true;
                        // Called without a null check, so the listener must not be null.
                        listener.onSaved(target.getAbsolutePath());
                    }
                });
            }
        }).start();
    }

    public interface OnSaveListener {
        void onSaved(String path);
    }
}
