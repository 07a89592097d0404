/*
 * Shows the user's image statuses in a two-column grid, opens a tapped one full screen, and saves
 * or deletes a multi-selection. A GetStatuses fetcher delivers rows to onMediaFetched, which
 * appends them to imagesList, the list the StatusAdapter draws from. This fragment is handed to
 * the adapter as its listener and keeps a copy of the last reported selection in selectedList.
 * That selection decides whether the header shows a count with back, delete and download icons or
 * the title with refresh. Download and delete work through a background task and then clear the
 * selection, and each refetch path empties imagesList first.
 */
package com.ixdavio.statussaver.fragments.tab;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.snatik.storage.Storage;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.activities.VideoPlayerActivity;
import com.ixdavio.statussaver.adapters.StatusAdapter;
import com.ixdavio.statussaver.adhelper.AdHelper;
import com.ixdavio.statussaver.adhelper.AdKey;
import com.ixdavio.statussaver.appcontroller.AppController;
import com.ixdavio.statussaver.helpers.AsyncTask;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.helpers.GoTo;
import com.ixdavio.statussaver.interfaces.OnAdListener;
import com.ixdavio.statussaver.interfaces.OnDwnloadedRefreshListener;
import com.ixdavio.statussaver.interfaces.OnFragmentRefreshListener;
import com.ixdavio.statussaver.interfaces.OnImageClickListener;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.phonemedia.GetStatuses;
import com.ixdavio.statussaver.utils.DownloadUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the adapter's click listener, the fetcher's result listener, the header's click handler
 * and a refresh target for its host.
 */
public class MyStatusFragment extends Fragment implements OnImageClickListener, GetStatuses.OnMediaFetchListener, View.OnClickListener, OnFragmentRefreshListener {
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private StatusAdapter adapter;
    /**
     * The same list object is passed to the adapter, so it is filled or emptied in place and never
     * reassigned.
     */
    private ArrayList<STATUS> imagesList = new ArrayList<>();
    private GetStatuses media;
    private LinearLayout progressBar;
    private ImageView iv_back, iv_download, iv_delete, iv_refresh;
    private RelativeLayout rl_actionBar;
    private TextView no_status;
    private TextView tv_title, tv_loading_text;
    /**
     * Filled only from onStatusSelected; download and delete read its values, so they act on the
     * selection as last reported.
     */
    private HashMap<String, STATUS> selectedList = new HashMap<>();
    /**
     * Static, so the listener set through any instance is shared by all instances and is kept
     * after a fragment is destroyed.
     */
    private static OnDwnloadedRefreshListener refreshListener;

    // Empty constructor, required by system
    public MyStatusFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fetcher is created before initUi so getImageStatus can attach this fragment as its
        // listener. A kept fragment whose view is made again fetches into an empty list.
        media = new GetStatuses(getActivity());
        initUi(view);
        imagesList.clear();
        getImageStatus();
        super.onViewCreated(view, savedInstanceState);
    }

    public void setOnDwnloadedRefreshListener(OnDwnloadedRefreshListener listener) {
        refreshListener = listener;
    }

    private void initUi(View root) {

        // Without an activity the adapter cannot be built, so every view field stays unset.
        if (getActivity() == null)
            return;

        tabLayout = root.findViewById(R.id.tabLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        // Two vertical columns whose items may differ in height.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        adapter = new StatusAdapter(getActivity(), imagesList, this);
        recyclerView.setAdapter(adapter);

        //Swipe Refresh
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        // The pull gesture is off; the spinner is only driven by the refresh icon and cleared in
        // onMediaFetched.
        swipeRefresh.setEnabled(false);
        progressBar = root.findViewById(R.id.progressBar);

        iv_back = root.findViewById(R.id.iv_back);
        iv_download = root.findViewById(R.id.iv_download);
        iv_delete = root.findViewById(R.id.iv_delete);
        iv_refresh = root.findViewById(R.id.iv_refresh);
        tv_title = root.findViewById(R.id.tv_title);
        tv_loading_text = root.findViewById(R.id.tv_loading_text);
        rl_actionBar = root.findViewById(R.id.rl_actionBar);
        no_status = root.findViewById(R.id.no_status);

        // Default header text, restored by onStatusSelected once the selection is empty.
        tv_title.setText(getString(R.string.images));

        iv_back.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
    }

    @Override
    public void onStatusClick(final ArrayList<STATUS> list, final int position) {
        // Both storage permissions are checked on every tap, and the viewer opens only if both are
        // granted; a denial does nothing.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {

                    if (getActivity() == null)
                        return;

                    // The whole list and the tapped index go to the viewer, so every STATUS in it
                    // must be serializable when the bundle is written.
                    Bundle args = new Bundle();
                    args.putSerializable("list", list);
                    args.putInt("pos", position);

                    // The viewer is started from the close callback; the fail callback is empty.
                    AdHelper.setListener(new OnAdListener() {

                        @Override
                        public void onAdMobClose() {
                            GoTo.startWithExtra(getActivity(), VideoPlayerActivity.class, args);
                        }

                        @Override
                        public void onAdMobFail(int errorCode) {

                        }
                    });
                    // The ratio constant and the overlay are handed to AdHelper together with the
                    // ad key for thumbnail taps.
                    AdHelper.show(getActivity(), AdKey.THUMB_CLICK, Constant.thumb_click_ratio, progressBar);

                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Goes on to the system permission prompt without showing a custom rationale
                // first.
                token.continuePermissionRequest();
            }
        }).check();

    }

    @Override
    public void onStatusSelected(HashMap<String, STATUS> list, int count) {

        if (getActivity() == null)
            return;

        // putAll copies the entries into this map, so later changes to the caller's map only show
        // up after the next callback.
        selectedList.clear();
        selectedList.putAll(list);

        // For example, three selected items give "3 Selected" with back, delete and download shown
        // and refresh hidden, while zero restores the title and refresh.
        if (list.size() > 0) {
            tv_title.setText(list.size() + " Selected");
            iv_back.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.VISIBLE);
            iv_download.setVisibility(View.VISIBLE);
            iv_refresh.setVisibility(View.GONE);
        } else {
            tv_title.setText(getActivity().getResources().getString(R.string.images));
            iv_back.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            iv_download.setVisibility(View.GONE);
            iv_refresh.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onMediaFetched(final ArrayList<STATUS> list) {
        // Appends rather than replaces, so every refresh path must clear imagesList before asking
        // for statuses again, otherwise results are duplicated. The rows join on the UI thread,
        // where the adapter reads imagesList.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagesList.addAll(list);
                    swipeRefresh.setRefreshing(false);
                    // Items were already appended to imagesList, so the inserted range ends at
                    // getItemCount(); the on-screen empty check below reads the same post-add
                    // count.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - list.size(), list.size());

                    if (adapter.getItemCount() > 0) {
                        no_status.setVisibility(View.GONE);
                    } else {
                        no_status.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh:
                // The spinner starts at once, even though the refetch runs a second later.
                swipeRefresh.setRefreshing(true);
                if (adapter != null) {
                    // The fetcher is revoked first; the clear and refetch wait 1000 ms in the
                    // runnable, so the list is emptied right before the new fetch appends.
                    media.revoke();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imagesList.clear();
                            adapter.clearSelected();
                            getImageStatus();
                        }
                    }, 1000);
                }
                break;
            case R.id.iv_back:
                // Clears the adapter's selection; the header itself is reset in onStatusSelected.
                adapter.clearSelected();
                break;
            case R.id.iv_download:
                new AsyncTask(new AsyncTask.OnAsyncTaskListener() {

                    @Override
                    public Object onBackground() {
                        //download images
                        boolean saved = true;
                        // Copies the values into a list before looping, so the loop does not walk
                        // the map that onStatusSelected replaces.
                        ArrayList<STATUS> items = new ArrayList<>(selectedList.values());
                        for (STATUS item : items) {
                            // A name that already exists in the download folder is skipped and
                            // counts as success; for example, with two selected, one already saved
                            // and one copied, the result is true.
                            if (!DownloadUtils.isExist(new File(item.getPath()).getName())) {
                                // copy is called before && so every item is attempted even after a
                                // failure; with saved first, a false would short-circuit and skip
                                // the later copies.
                                saved = copy(item.getPath(), DownloadUtils.getFolder() + "/" + new File(item.getPath()).getName()) && saved;
                            }
                        }
                        return saved;
                    }

                    @Override
                    public void onPreTask() {
                        // Shows the loading overlay and then the download ad, whose callbacks do
                        // nothing, so the download runs whether or not the ad is closed.
                        tv_loading_text.setText(getActivity().getResources().getString(R.string.loading));

                        progressBar.setVisibility(View.VISIBLE);
                        AdHelper.setListener(new OnAdListener() {
                            @Override
                            public void onAdMobClose() {

                            }

                            @Override
                            public void onAdMobFail(int errorCode) {

                            }
                        });
                        AdHelper.show(getActivity(), AdKey.DOWNLOAD, Constant.download_ratio, progressBar);
                    }

                    @Override
                    public void onPostTask(Object result) {
                        // Clears the selection, then asks the shared listener to reload downloaded
                        // statuses before hiding the overlay.
                        adapter.clearSelected();
                        if (refreshListener != null)
                            refreshListener.onDownloadedStatusRefresh();
                        progressBar.setVisibility(View.GONE);
                        // The application context still shows the toast once the user has left.
                        Toast.makeText(AppController.getMyInstence(), (Boolean) result ? "Downloaded Successfully" : "Download Failed", Toast.LENGTH_SHORT).show();
                    }

                }).getAsyncTask();


                break;
            case R.id.iv_delete:
                // Deletion only starts from the dialog's yes button.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure want to delete?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A running fetch is revoked once the delete is confirmed; No
                                // leaves it running.
                                media.revoke();
                                new AsyncTask(new AsyncTask.OnAsyncTaskListener() {

                                    @Override
                                    public Object onBackground() {
                                        // The Storage helper is built from the activity inside
                                        // onBackground.
                                        Storage storage = new Storage(getActivity());

                                        //delete images
                                        ArrayList<STATUS> items = new ArrayList<>(selectedList.values());
                                        for (STATUS item : items) {
                                            //delete file
                                            storage.deleteFile(item.getPath());

                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onPreTask() {
                                        tv_loading_text.setText(getActivity().getResources().getString(R.string.loading));
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPostTask(Object result) {
                                        Toast.makeText(AppController.getMyInstence(), "Deleted Successfully", Toast.LENGTH_SHORT).show();

                                        // The list is emptied and fetched again so the grid shows
                                        // only the files left on disk.
                                        imagesList.clear();
                                        adapter.clearSelected();

                                        getImageStatus();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }).getAsyncTask();

                            }
                        })

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_danger)
                        .show();


                break;
        }
    }

    /**
     * Wraps the path in a File and does not touch the disk.
     */
    public File getFile(String path) {
        return new File(path);
    }

    /**
     * Returns false when the copy failed; its partial file is removed and nothing is inserted into
     * the media store for it.
     */
    public boolean copy(String sourceLocation, String targetLocation) {
        // Both streams start null so the finally block can close whichever ones were opened.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = getFile(sourceLocation);
        // A missing path or a directory is not copied and still counts as success.
        if (!file.isFile()) {
            return true;
        }


        try {
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(new File(targetLocation));
            FileChannel inChannel = inputStream.getChannel();
            FileChannel outChannel = outputStream.getChannel();
            // One channel transfer from position 0 for the source's size at the time of the call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
            new File(targetLocation).delete();
            return false;
        } finally {
            // Both are closed on success and on failure; closeSilently skips a stream that was
            // never opened.
            closeSilently(inputStream);
            closeSilently(outputStream);
        }

        // register the copied file with the media store
        ContentValues values = new ContentValues();
        // The DATA column holds the absolute target path, and the insert always goes to the images
        // collection.
        values.put(MediaStore.Images.Media.DATA, targetLocation);
        // This runs on the background thread, where the fragment may already be detached, so the
        // application context inserts it.
        Uri uri = AppController.getMyInstence().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The URI is only printed, and true is returned even when it is null.
        System.out.println("URI::" + uri);
        return true;
    }

    /**
     * Null-safe and swallows close errors, so the finally block in copy never throws over the copy
     * result.
     */
    private void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * The listener is set again before every fetch so results always come back to this fragment.
     */
    private void getImageStatus() {
        media.setListener(this);
        media.getImageStatuses();
    }

    /**
     * Reacts only to the "deleteRefresh" string, and only while Constant.refreshImages is set. It
     * then replaces imagesList with Constant.list as a whole and clears the flag, so each flag set
     * causes a single reload.
     */
    @Override
    public void onFragmentRefresh(Object obj) {
        if (obj != null) {
            if (obj.equals("deleteRefresh")) {
                if (Constant.refreshImages && adapter != null) {
                    imagesList.clear();
                    imagesList.addAll(Constant.list);
                    adapter.notifyDataSetChanged();
                    Constant.refreshImages = false;
                }
            }
        }
    }

    /**
     * The back icon is visible only while something is selected. In that case the selection is
     * cleared and false is returned; otherwise it returns true.
     */
    @Override
    public boolean onFragmentBack() {
        if (iv_back.getVisibility() == View.VISIBLE) {
            adapter.clearSelected();
            return false;
        }
        return true;
    }

}
