/*
 * Lists video statuses in a two-column staggered grid, lets the user select items to save or
 * delete, and opens VideoPlayerActivity when an item is tapped, after a permission check and an
 * ad. GetStatuses fetches in the background and calls back onMediaFetched, which appends to
 * videosList on the UI thread, so every refetch first clears videosList and then calls
 * getVideoStatus. The adapter reports selection changes through onStatusSelected, which copies
 * them into selectedList and switches the toolbar between a title-with-refresh state and a
 * selection state with back, delete and download. Save and delete run over a snapshot of
 * selectedList in the AsyncTask helper and then clear the selection, and a static listener is told
 * after each save.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
 * Video tab of the status list. The adapter is built over videosList itself, so every change to
 * that list must be followed by an adapter notify call.
 */
public class MyVideoStatusFragment extends Fragment implements OnImageClickListener, GetStatuses.OnMediaFetchListener, View.OnClickListener, OnFragmentRefreshListener {
    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public MyVideoStatusFragment() {

    }

    private RecyclerView recyclerView;
    private StatusAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private GetStatuses media;
    /**
     * Cleared and appended in place and never reassigned in this class, so the adapter keeps
     * reading the same list object.
     */
    private ArrayList<STATUS> videosList = new ArrayList<>();
    /**
     * A copy of the adapter's current selection, replaced as a whole in onStatusSelected; save and
     * delete iterate a snapshot of its values.
     */
    private HashMap<String, STATUS> selectedList = new HashMap<>();
    private ImageView iv_back, iv_delete, iv_download, iv_refresh;
    private TextView tv_title, tv_loading_text, no_status;
    private TabLayout tabLayout;
    private LinearLayout progressBar;
    /**
     * Static, so one listener is shared by every instance of this fragment and outlives any one of
     * them; setOnDwnloadedRefreshListener replaces it, and it is called only after a save.
     */
    private static OnDwnloadedRefreshListener refreshListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // media must exist before initUi and getVideoStatus, because the click handlers and the
        // fetch both use it. A kept fragment whose view is made again fetches into an empty list.
        media = new GetStatuses(getActivity());
        initUi(view);
        videosList.clear();
        getVideoStatus();
        super.onViewCreated(view, savedInstanceState);
    }

    public void setOnDwnloadedRefreshListener(OnDwnloadedRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Views are wired only while attached, because the adapter and getString both need the
     * activity as a context.
     */
    private void initUi(View view) {
        if (getActivity() != null) {
            tabLayout = view.findViewById(R.id.tabLayout);
            recyclerView = view.findViewById(R.id.recyclerView);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            // Tells RecyclerView that item changes do not alter its own size, so inserts don't
            // force a layout pass of the RecyclerView itself.
            recyclerView.setHasFixedSize(true);
            adapter = new StatusAdapter(getActivity(), videosList, this);
            recyclerView.setAdapter(adapter);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            // The pull gesture is disabled; the layout only serves as a spinner, started by the
            // refresh button and stopped in onMediaFetched.
            swipeRefresh.setEnabled(false);
            progressBar = view.findViewById(R.id.progressBar);
            iv_back = view.findViewById(R.id.iv_back);
            iv_download = view.findViewById(R.id.iv_download);
            iv_delete = view.findViewById(R.id.iv_delete);
            iv_refresh = view.findViewById(R.id.iv_refresh);
            tv_title = view.findViewById(R.id.tv_title);
            tv_loading_text = view.findViewById(R.id.tv_loading_text);
            no_status = view.findViewById(R.id.no_status);
            tv_title.setText(getString(R.string.videos));
            iv_back.setOnClickListener(this);
            iv_download.setOnClickListener(this);
            iv_delete.setOnClickListener(this);
            iv_refresh.setOnClickListener(this);
        }
    }

    @Override
    public void onStatusClick(final ArrayList<STATUS> list, final int position) {
        // Both storage permissions must be granted before the player opens; if either is denied,
        // nothing happens and no message is shown.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // Checked again because the permission result can arrive after the
                            // fragment has left its activity.
                            if (getActivity() != null) {
                                final Bundle bundle = new Bundle();
                                // The whole list and the tapped index are passed so the player can
                                // start at that item; putSerializable needs the list and its
                                // STATUS items to be serializable.
                                bundle.putSerializable("list", list);
                                bundle.putInt("pos", position);
                                // The listener is set before AdHelper.show so that the player is
                                // started from onAdMobClose once the ad flow reports it closed.
                                AdHelper.setListener(new OnAdListener() {
                                    @Override
                                    public void onAdMobClose() {
                                        GoTo.startWithExtra(getActivity(), VideoPlayerActivity.class, bundle);
                                    }

                                    @Override
                                    public void onAdMobFail(int errorCode) {

                                    }
                                });
                                AdHelper.show(getActivity(), AdKey.THUMB_CLICK, Constant.thumb_click_ratio, progressBar);
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system permission dialog without showing any
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStatusSelected(HashMap<String, STATUS> selectedlist, int selectedPos) {
        if (getActivity() != null) {
            selectedList.clear();
            selectedList.putAll(selectedlist);
            if (selectedlist.size() > 0) {
                tv_title.setText(selectedlist.size() + " Selected");
                iv_back.setVisibility(View.VISIBLE);
                iv_delete.setVisibility(View.VISIBLE);
                iv_download.setVisibility(View.VISIBLE);
                iv_refresh.setVisibility(View.GONE);
            } else {
                tv_title.setText(getActivity().getResources().getString(R.string.videos));
                iv_back.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                iv_download.setVisibility(View.GONE);
                iv_refresh.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMediaFetched(final ArrayList<STATUS> list) {
        // Rows are appended, never replaced, on the UI thread where the adapter reads videosList.
        // Callers must clear videosList before fetching again, or entries show up twice.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videosList.addAll(list);
                    swipeRefresh.setRefreshing(false);
                    // The list already holds the new items by now, so getItemCount() is the end of
                    // the new range, not its start. For example, 4 rows plus 3 fetched gives
                    // notifyItemRangeInserted(4, 3).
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Only the adapter's selection is cleared here; in this class the toolbar changes
                // only through onStatusSelected.
                adapter.clearSelected();
                break;
            case R.id.iv_download:
                new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
                    @Override
                    public Object onBackground() {
                        boolean saved = true;
                        // A snapshot, so the loop runs over a fixed copy while selectedList may
                        // still be replaced on the UI thread.
                        ArrayList<STATUS> filterList = new ArrayList<>(selectedList.values());
                        for (STATUS data : filterList) {
                            // Files whose name already exists in the download folder are skipped
                            // and leave the result alone, so saving an item that is already saved
                            // still reports success.
                            if (!DownloadUtils.isExist(new File(data.getPath()).getName())) {
                                // copy is called before && saved, so every file is tried even
                                // after a failure; saved stays true only if no copy returned
                                // false. For example, results true, false, true leave saved false.
                                saved = copy(data.getPath(), DownloadUtils.getFolder() + "/" + new File(data.getPath()).getName()) && saved;
                            }
                        }
                        return saved;
                    }

                    @Override
                    public void onPreTask() {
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
                        // Both ad callbacks do nothing; the outcome of the save is shown only from
                        // onPostTask.
                        AdHelper.show(getActivity(), AdKey.DOWNLOAD, Constant.download_ratio, progressBar);
                    }

                    @Override
                    public void onPostTask(Object result) {
                        // The selection is cleared before the listener and the toast, so the
                        // toolbar returns to its normal state whatever the result.
                        adapter.clearSelected();
                        if (refreshListener != null) {
                            // Called after every save, even when all files were skipped or some
                            // copies failed.
                            refreshListener.onDownloadedStatusRefresh();
                        }
                        progressBar.setVisibility(View.GONE);
                        // The application context still shows the toast once the user has left.
                        Toast.makeText(AppController.getMyInstence(), (Boolean) result ? "Downloaded Successfully" : "Download Failed", Toast.LENGTH_SHORT).show();
                    }
                }).getAsyncTask();
                break;
            case R.id.iv_delete:
                // Nothing is deleted until the user confirms in this dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure want to delete?")
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The fetch is revoked once the delete is confirmed. Choosing
                                // "No" leaves it running.
                                media.revoke();
                                new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
                                    @Override
                                    public Object onBackground() {
                                        Storage storage = new Storage(getActivity());
                                        ArrayList<STATUS> filterList = new ArrayList<>(selectedList.values());
                                        for (STATUS data : filterList) {
                                            // Each selected path is deleted through the Storage
                                            // library; onBackground returns null and onPostTask
                                            // does not read it.
                                            storage.deleteFile(data.getPath());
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
                                        // The grid is rebuilt by a fresh fetch rather than by
                                        // removing rows one by one, so it matches what is left on
                                        // disk.
                                        videosList.clear();
                                        adapter.clearSelected();
                                        getVideoStatus();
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
            case R.id.iv_refresh:
                // The spinner starts now and is stopped by onMediaFetched when the new fetch
                // delivers.
                swipeRefresh.setRefreshing(true);
                if (adapter != null) {
                    // The running fetch is revoked first; the clear and the refetch are then
                    // posted 1000 ms later on a Handler tied to the calling thread's looper.
                    media.revoke();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videosList.clear();
                            adapter.clearSelected();
                            getVideoStatus();
                        }
                    }, 1000);
                }
                break;
        }
    }

    /**
     * copy gets its source File through this method.
     */
    public File getFile(String path) {
        return new File(path);
    }

    /**
     * Copies the source into destPath and then registers destPath with MediaStore as a video. If
     * the source is not a regular file, the method returns without touching MediaStore. Returns
     * false when the copy failed; its partial file is removed and MediaStore is not touched.
     */
    public boolean copy(String sourcePath, String destPath) {
        File file = getFile(sourcePath);
        // A missing path or a directory gives true, so in the download loop it counts as a
        // success.
        if (!file.isFile()) {
            return true;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(new File(destPath));
            FileChannel inChannel = fileInputStream.getChannel();
            FileChannel outChannel = fileOutputStream.getChannel();
            // Copies from position 0 through inChannel.size() into the destination, which
            // FileOutputStream has created or truncated.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
            new File(destPath).delete();
            return false;
        } finally {
            // Closed in finally on both success and failure; the null check in closeSilently
            // covers a stream that was never opened.
            closeSilently(fileInputStream);
            closeSilently(fileOutputStream);
        }

        // This runs on the background thread, where the fragment may already be detached, so the
        // application context inserts the row.
        ContentValues values = new ContentValues();
        // Only the DATA column, the absolute destination path, is given to the insert.
        values.put(MediaStore.Video.Media.DATA, destPath);
        Uri uri = AppController.getMyInstence().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        System.out.println("URI::" + uri);
        return true;
    }

    /**
     * Swallows IOException from close, so cleanup in finally cannot replace copy's own return
     * value.
     */
    private void closeSilently(Closeable c) {
        if (c == null)
            return;

        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * This fragment is registered as the callback before the fetch starts, so results reach
     * onMediaFetched.
     */
    private void getVideoStatus() {
        media.setListener(this);
        media.getVideoStatuses();
    }

    @Override
    public void onFragmentRefresh(Object object) {
        if (object != null) {
            // Only the "deleteRefresh" signal, and only when Constant.refreshVideos is set. It
            // copies Constant.list into the video list, then resets Constant.refreshVideos.
            if (object.equals("deleteRefresh") && Constant.refreshVideos) {
                // If the view was never built, Constant.refreshVideos stays set, so the copy runs
                // on a later signal once the adapter exists.
                if (adapter != null) {
                    videosList.clear();
                    videosList.addAll(Constant.list);
                    // A full notify rather than a range notify, since the whole list was replaced.
                    adapter.notifyDataSetChanged();
                    Constant.refreshVideos = false;
                }
            }
        }
    }

    @Override
    public boolean onFragmentBack() {
        // A visible back button means a selection is active, so the first back press only clears
        // it and returns false; with no selection it returns true.
        if (iv_back.getVisibility() == View.VISIBLE) {
            adapter.clearSelected();
            return false;
        } else {
            return true;
        }
    }
}
