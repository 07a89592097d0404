/*
 * Runs StatusFiles over the save folder on a new thread, then looks each file up in the MediaStore
 * images or videos table chosen by its type, and hands the finished list to the listener. The
 * listener is called on that background thread, not the main one. The volatile field is read once
 * into a local, so a revoke() from another thread either stops delivery or lets this one call
 * through, never a call on a null listener.
 */
package com.ixdavio.statussaver.phonemedia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdavio.statussaver.models.FragmentType;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.models.Type;
import com.ixdavio.statussaver.utils.DownloadUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the saved statuses on a background thread, each with its MediaStore _ID, or -1 where
 * MediaStore has no row for the file.
 */
public class GetDownloadedStatuses {
    private ContentResolver resolver;
    private volatile OnMediaFetchListener listener;

    public GetDownloadedStatuses(Context context) {
        resolver = context.getContentResolver();
    }

    public void setListener(OnMediaFetchListener listener) {
        this.listener = listener;
    }

    public void revoke() {
        listener = null;
    }

    public void getDownloaded() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null type lists images and videos together, and getFolder creates the folder
                // when it is absent.
                ArrayList<STATUS> list = StatusFiles.list(new File(DownloadUtils.getFolder()), null, FragmentType.DOWNLOAD);
                for (STATUS status : list) {
                    status.setId(mediaStoreId(status.getType() == Type.IMAGE
                            ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, status.getPath()));
                }
                OnMediaFetchListener current = listener;
                if (current != null) {
                    current.onMediaFetched(list);
                }
            }
        }).start();
    }

    /**
     * Matches on the DATA column against the absolute path that StatusFiles stored, and the first
     * row wins if several match. A null cursor or an empty result leaves -1.
     */
    private int mediaStoreId(Uri uri, String path) {
        int id = -1;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    public interface OnMediaFetchListener {
        void onMediaFetched(ArrayList<STATUS> list);
    }
}
