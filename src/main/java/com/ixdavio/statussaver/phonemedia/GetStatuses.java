package com.ixdavio.statussaver.phonemedia;

import android.content.Context;
import android.os.Environment;

import com.ixdavio.statussaver.models.FragmentType;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.models.Type;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists WhatsApp's status files on a background thread; the result reaches the listener on that
 * thread.
 */
public class GetStatuses {
    /**
     * Volatile because the fetch thread reads it while the UI thread sets or clears it.
     */
    private volatile OnMediaFetchListener listener;

    public GetStatuses(Context context) {
    }

    public void setListener(OnMediaFetchListener listener) {
        this.listener = listener;
    }

    /**
     * A fetch still running delivers nothing unless a listener is set again before it ends.
     */
    public void revoke() {
        listener = null;
    }

    public void getImageStatuses() {
        fetch(Type.IMAGE, FragmentType.IMAGE);
    }

    public void getVideoStatuses() {
        fetch(Type.VIDEO, FragmentType.VIDEO);
    }

    /**
     * Each call starts a new thread, so two fetches can deliver in either order.
     */
    private void fetch(final Type type, final FragmentType fragmentType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // WhatsApp's status folder. A missing folder gives an empty list rather than an
                // error.
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
                ArrayList<STATUS> list = StatusFiles.list(folder, type, fragmentType);
                // Read once, so a revoke() between the null check and the call cannot clear it
                // under us.
                OnMediaFetchListener current = listener;
                if (current != null) {
                    current.onMediaFetched(list);
                }
            }
        }).start();
    }

    public interface OnMediaFetchListener {
        void onMediaFetched(ArrayList<STATUS> list);
    }
}
