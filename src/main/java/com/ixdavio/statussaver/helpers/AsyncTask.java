package com.ixdavio.statussaver.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * onPreTask runs on the calling thread, onBackground on a new thread, onPostTask on the main
 * thread.
 */
public class AsyncTask {
    private OnAsyncTaskListener listener;

    public AsyncTask(OnAsyncTaskListener listener) {
        this.listener = listener;
    }

    public void getAsyncTask() {
        listener.onPreTask();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = listener.onBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostTask(result);
                    }
                });
            }
        }).start();
    }

    public interface OnAsyncTaskListener {
        void onPreTask();

        Object onBackground();

        void onPostTask(Object result);
    }
}
