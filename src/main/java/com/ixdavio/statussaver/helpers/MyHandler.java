package com.ixdavio.statussaver.helpers;

import android.os.Handler;
import android.os.Looper;

public class MyHandler {
    private OnHandlerListener listener;

    public MyHandler(OnHandlerListener listener) {
        this.listener = listener;
    }

    public void delay(long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onHandlerRun();
            }
        }, millis);
    }

    public interface OnHandlerListener {
        void onHandlerRun();
    }
}
