package com.ixdavio.statussaver.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdavio.statussaver.interfaces.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a background thread; every callback is posted to the main thread.
 */
public class DownloadHelper {
    private OnDownloadListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadHelper(Context context, OnDownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload(final String url, final String fileName, final String folder, final String tag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadStart(url);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(folder);
                dir.mkdirs();
                File file = new File(dir, fileName);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int length = connection.getContentLength();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            final int percent = length > 0 ? (int) (done * 100 / length) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.OnDownloadProgress(url, percent);
                                    }
                                });
                            }
                        }
                    }
                    connection.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnDownloadFinished(url, folder, fileName, tag);
                        }
                    });
                } catch (IOException e) {
                    // A partial file would count as "Already Downloaded" next time.
                    file.delete();
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
