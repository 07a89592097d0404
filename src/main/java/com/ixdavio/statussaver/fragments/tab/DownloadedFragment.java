/*
 * Lists saved statuses in a two-column staggered grid and lets the user open, save again or delete
 * them. GetDownloadedStatuses fetches the items and reports them to onMediaFetched, which appends
 * them to the list shared with StatusAdapter. The refresh button, the delete action and the
 * "download" event each revoke the fetcher, clear the list and the selection, and then call
 * getStatus. The adapter reports selections through onStatusSelected, which copies them into
 * selectedList and switches the toolbar between selection mode and normal mode. Deletes and copies
 * run in the onBackground step of the helper AsyncTask.
 */
package com.ixdavio.statussaver.fragments.tab;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.ixdavio.statussaver.interfaces.OnFragmentRefreshListener;
import com.ixdavio.statussaver.interfaces.OnImageClickListener;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.models.Type;
import com.ixdavio.statussaver.phonemedia.GetDownloadedStatuses;
import com.ixdavio.statussaver.phonemedia.GetDownloadedStatuses.OnMediaFetchListener;
import com.ixdavio.statussaver.utils.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadedFragment extends Fragment implements OnImageClickListener, OnMediaFetchListener, View.OnClickListener, OnFragmentRefreshListener {
    /**
     * Shared by reference with the adapter, so it is changed in place and the adapter is notified,
     * never replaced.
     */
    private ArrayList<STATUS> list = new ArrayList<>();
    /**
     * Copy of the adapter's current selection. The download and delete actions iterate over a
     * snapshot of its values.
     */
    private HashMap<String, STATUS> selectedList = new HashMap<>();
    private RecyclerView recyclerView;
    private GetDownloadedStatuses media;
    private StatusAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout progressBar;
    private Dialog progressDialog;
    private TextView tv_loading_text;
    private TabLayout tabLayout;
    private ImageView iv_back, iv_download, iv_delete, iv_refresh;
    private TextView tv_title, no_status;
    private RelativeLayout rl_actionBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // media must exist before initUi and getStatus, and before setUserVisibleHint can reach
        // it. A kept fragment whose view is made again fetches into an empty list.
        media = new GetDownloadedStatuses(getActivity());
        initUi(view);
        list.clear();
        getStatus();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUi(View v) {
        if (getActivity() == null) {
            return;
        }
        tabLayout = v.findViewById(R.id.tabLayout);
        recyclerView = v.findViewById(R.id.recyclerView);
        // Two vertical columns. Fixed size means that changes to the items do not make the
        // RecyclerView resize itself.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        adapter = new StatusAdapter(getActivity(), list, this);
        recyclerView.setAdapter(adapter);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is turned off by the user; the spinner is shown and hidden only by
        // setRefreshing from the refresh button and from fetch results.
        swipeRefresh.setEnabled(false);
        progressBar = v.findViewById(R.id.progressBar);
        iv_back = v.findViewById(R.id.iv_back);
        iv_download = v.findViewById(R.id.iv_download);
        iv_delete = v.findViewById(R.id.iv_delete);
        iv_refresh = v.findViewById(R.id.iv_refresh);
        tv_title = v.findViewById(R.id.tv_title);
        tv_loading_text = v.findViewById(R.id.tv_loading_text);
        rl_actionBar = v.findViewById(R.id.rl_actionBar);
        no_status = v.findViewById(R.id.no_status);
        tv_title.setText(getString(R.string.downloaded_statuses));
        iv_back.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When hidden, revoke is called so results are ignored, and when visible the listener is
        // set again. Both branches check media because the hint can arrive before onViewCreated
        // creates it.
        if (!isVisibleToUser) {
            if (media != null) {
                media.revoke();
            }
        } else {
            if (media != null) {
                media.setListener(this);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStatusClick(final ArrayList<STATUS> list, final int position) {
        // The viewer opens only if both storage permissions are granted; otherwise nothing
        // happens.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    if (getActivity() == null) {
                        return;
                    }
                    final Bundle bundle = new Bundle();
                    // The whole list and the tapped position are passed on, so the activity
                    // receives every item and knows which one was chosen.
                    bundle.putSerializable("list", list);
                    bundle.putInt("pos", position);
                    // The viewer is started from onAdMobClose, after the ad is dismissed.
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

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Moves straight on to the system prompt without showing a rationale first.
                token.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    public void onStatusSelected(HashMap<String, STATUS> selected, int position) {
        if (getActivity() == null) {
            return;
        }
        // The entries are copied, not the map reference, so later changes to the adapter's map
        // reach selectedList only through the next callback.
        selectedList.clear();
        selectedList.putAll(selected);
        // For example, three selected items show "3 Selected" with the back and delete icons. The
        // download icon is hidden in both branches.
        if (selected.size() > 0) {
            tv_title.setText(selected.size() + " Selected");
            iv_back.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.VISIBLE);
            iv_download.setVisibility(View.GONE);
            iv_refresh.setVisibility(View.GONE);
        } else {
            tv_title.setText(getActivity().getResources().getString(R.string.downloaded_statuses));
            iv_back.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            iv_download.setVisibility(View.GONE);
            iv_refresh.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onMediaFetched(final ArrayList<STATUS> list) {
        // Adds the results to the list the adapter shares, on the UI thread where the adapter
        // reads it; results are appended, so callers must clear the list before fetching again or
        // rows repeat.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadedFragment.this.list.addAll(list);
                swipeRefresh.setRefreshing(false);
                // getItemCount already includes the new rows here, so the range ends at it.
                adapter.notifyItemRangeInserted(adapter.getItemCount() - list.size(), list.size());
                // no_status shows only when the whole list is empty, not merely when this batch is
                // empty.
                if (adapter.getItemCount() > 0) {
                    no_status.setVisibility(View.GONE);
                } else {
                    no_status.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                adapter.clearSelected();
                break;
            case R.id.iv_refresh:
                swipeRefresh.setRefreshing(true);
                if (adapter != null) {
                    // Revoking first makes results still in flight be ignored. After 1000 ms the
                    // list and the selection are cleared and a new fetch starts.
                    media.revoke();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            list.clear();
                            adapter.clearSelected();
                            getStatus();
                        }
                    }, 1000);
                }
                break;
            case R.id.iv_delete:
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure want to delete?")
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Stops further fetch results while the files are deleted.
                                media.revoke();
                                new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
                                    @Override
                                    public Object onBackground() {
                                        // An id of -1 marks an item with no MediaStore row, so its
                                        // file is deleted directly. Any other id is deleted
                                        // through the content resolver, for images or videos
                                        // according to its type.
                                        for (final STATUS data : new ArrayList<>(selectedList.values())) {
                                            if (data.getType() == Type.IMAGE) {
                                                if (data.getId() == -1) {
                                                    new File(data.getPath()).delete();

                                                } else {
                                                    deleteImage(data.getId());
                                                }
                                            } else if (data.getType() == Type.VIDEO) {
                                                if (data.getId() == -1) {
                                                    new File(data.getPath()).delete();
                                                } else {
                                                    deleteVideo(data.getId());
                                                }
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onPreTask() {
                                        // Runs before the background step and shows the loading
                                        // overlay with its text.
                                        tv_loading_text.setText(getActivity().getResources().getString(R.string.loading));
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPostTask(Object object) {
                                        // The list is fetched again from scratch so deleted items
                                        // disappear, and the selection is cleared to leave
                                        // selection mode.
                                        Toast.makeText(AppController.getMyInstence(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                                        list.clear();
                                        adapter.clearSelected();
                                        getStatus();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }).getAsyncTask();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_danger)
                        .show();
                break;
            case R.id.iv_download:
                new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
                    @Override
                    public Object onBackground() {
                        // Each selected file is copied into the download folder under its own
                        // name. The copy is skipped when DownloadUtils.isExist reports that name,
                        // so for example a selected IMG-1.jpg already there is not copied again.
                        Storage storage = new Storage(getActivity());
                        for (STATUS status : new ArrayList<>(selectedList.values())) {
                            if (!DownloadUtils.isExist(new File(status.getPath()).getName())) {
                                storage.copy(status.getPath(), DownloadUtils.getFolder() + "/" + new File(status.getPath()).getName());
                            }
                        }

                        return null;
                    }

                    @Override
                    public void onPreTask() {

                    }

                    @Override
                    public void onPostTask(Object object) {
                        // The selection is cleared after copying, but the list is not fetched
                        // again here.
                        adapter.clearSelected();
                        Toast.makeText(AppController.getMyInstence(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                    }
                }).getAsyncTask();
                break;
        }
    }

    /**
     * Runs on the background thread from delete, where the fragment may already be detached, so
     * the application context deletes the row.
     */
    public void deleteImage(int id) {
        // For example, id 42 becomes the images content URI with /42 appended, and that single row
        // is deleted.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        AppController.getMyInstence().getContentResolver().delete(uri, null, null);
    }

    public void deleteVideo(int id) {
        // Same as deleteImage but uses the video collection; the application context is used for
        // the same reason.
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        AppController.getMyInstence().getContentResolver().delete(uri, null, null);
    }

    private void getStatus() {
        // The listener is set before each fetch because the refresh paths call revoke first.
        media.setListener(this);
        media.getDownloaded();
    }

    @Override
    public void onFragmentRefresh(Object object) {
        if (object == null) {
            return;
        }

        // "deleteRefresh" copies Constant.list in only while Constant.refreshDownloaded is set,
        // then clears the flag so a repeated event does not reload. "download" revokes and fetches
        // again after 1000 ms, as the refresh button does.
        if (object.equals("deleteRefresh")) {
            if (Constant.refreshDownloaded) {
                if (adapter == null) {
                    return;
                }
                list.clear();
                list.addAll(Constant.list);
                adapter.notifyDataSetChanged();
                Constant.refreshDownloaded = false;
            }
        } else if (object.equals("download")) {
            if (adapter == null) {
                return;
            }
            media.revoke();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    list.clear();
                    adapter.clearSelected();
                    getStatus();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onFragmentBack() {
        // onStatusSelected shows the back icon only while items are selected. Returning false
        // means the back press was used to leave selection mode, and true lets the host handle it.
        if (iv_back.getVisibility() == View.VISIBLE) {
            adapter.clearSelected();
            return false;
        }
        return true;
    }
}
