/*
 * Shows a swipeable full-screen viewer for a list of status items, images or videos, passed in
 * through the intent, with a floating menu to save, repost, set as, share or delete the current
 * item. onCreate reads the list and start page, initUI builds the pager and views, and onPage sets
 * which menu buttons are visible whenever the page, the menu state or the list changes. Each menu
 * action in onClick runs only after both storage permissions are granted. An action reuses a file
 * already saved, copies a local file with DownloadUtils.saveFile, or starts a network download
 * whose DownloadHelper callbacks drive the progress overlay and then finish the action by its tag.
 * Deleting removes the file, sets the matching Constant refresh flag and drops the page through
 * the adapter, which shifts item ids so fresh fragments are built.
 */
package com.ixdavio.statussaver.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.adhelper.AdHelper;
import com.ixdavio.statussaver.adhelper.AdKey;
import com.ixdavio.statussaver.fragments.ImageFragment;
import com.ixdavio.statussaver.fragments.VideoFragment;
import com.ixdavio.statussaver.helpers.AsyncTask;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.helpers.DownloadHelper;
import com.ixdavio.statussaver.helpers.GoTo;
import com.ixdavio.statussaver.helpers.ViewPagerListener;
import com.ixdavio.statussaver.interfaces.OnAdListener;
import com.ixdavio.statussaver.interfaces.OnDownloadListener;
import com.ixdavio.statussaver.models.FragmentType;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.models.Type;
import com.ixdavio.statussaver.utils.DownloadUtils;
import com.ixdavio.statussaver.views.CircularProgressBar;
import com.ixdavio.statussaver.views.DynamicHeightImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, ViewPagerListener.OnViewPagerListener, OnDownloadListener {
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private FloatingActionMenu floatMenu;
    private FloatingActionButton fb_save, fb_repost, fb_setas, fb_share, fb_delete;
    /**
     * Items shown by the pager; getCount, getItem and onPage all index into it, and RemoveFragment
     * shrinks it and copies it into Constant.list.
     */
    private ArrayList<STATUS> list = new ArrayList<>();
    private Bundle bundle;
    /**
     * Starting page taken from the "pos" extra; stays 0 when the intent has no list.
     */
    private int position = 0;
    private DownloadHelper downloadHelper;
    private DynamicHeightImageView iv_preview;
    private CircularProgressBar circleProgress;
    private RelativeLayout progressView;
    private LinearLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // The activity is passed both as context and as the OnDownloadListener, so download events
        // come back to OnDownloadStart, OnDownloadProgress and OnDownloadFinished here.
        downloadHelper = new DownloadHelper(this, this);
        bundle = GoTo.getIntent(this);
        // The intent's "list" extra is required for a non-empty pager.
        if (bundle != null && bundle.getSerializable("list") != null) {
            list.addAll((Collection<STATUS>) bundle.getSerializable("list"));
            position = bundle.getInt("pos");
        }

        // Must run after the bundle is read, because it uses list and position, and before the
        // click listeners below, because it assigns the buttons they are set on.
        initUI();

        fb_save.setOnClickListener(this);
        fb_repost.setOnClickListener(this);
        fb_setas.setOnClickListener(this);
        fb_share.setOnClickListener(this);
        fb_delete.setOnClickListener(this);

        // Registers this activity as the page listener, so swiping reaches onPage and the buttons
        // follow the new item.
        ViewPagerListener.set(viewPager, this);

        // Button visibility in onPage depends on floatMenu.isOpened(), so each open or close
        // re-runs it for the current page.
        floatMenu.setOnMenuToggleListener(opened -> {
            onPage(viewPager.getCurrentItem());
        });

    }

    private void initUI() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        floatMenu = findViewById(R.id.image_floatingMenu);
        fb_save = findViewById(R.id.fb_save);
        fb_repost = findViewById(R.id.fb_repost);
        fb_setas = findViewById(R.id.fb_setas);
        fb_share = findViewById(R.id.fb_share);
        fb_delete = findViewById(R.id.fb_delete);

        progressView = findViewById(R.id.progressView);
        iv_preview = findViewById(R.id.iv_preview);
        progressBar = findViewById(R.id.progressBar);
        circleProgress = findViewById(R.id.circleProgress);

        // Styles the download progress ring: 8 wide, white, rounded ends, no percentage text.
        circleProgress.setProgressWidth(8);
        circleProgress.setProgressColor(getResources().getColor(R.color.white));
        circleProgress.useRoundedCorners(true);
        circleProgress.showProgressText(false);

        // Runs last because onPage reads floatMenu and the buttons assigned above.
        onPage(position);
    }

    @Override
    public void onClick(View v) {
        // The item is taken at tap time; the permission callback reads viewPager.getCurrentItem()
        // again for the delete index and the type checks.
        STATUS status = list.get(viewPager.getCurrentItem());
        // Both storage permissions are requested together; the switch runs only when every one is
        // granted, and a refusal does nothing.
        Dexter.withActivity(this)
                .withPermissions(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            switch (v.getId()) {

                                case R.id.fb_delete:
                                    deleteStatus(status, viewPager.getCurrentItem());
                                    break;
                                case R.id.fb_save:
                                    // Saving is skipped when DownloadUtils.isExist finds either
                                    // the source file's name or the item name plus ".mp4". For
                                    // example, path ".../abc.mp4" with name "abc" checks "abc.mp4"
                                    // twice.
                                    if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                        // A path present on the device is copied with saveFile,
                                        // and the callback refreshes the buttons. Otherwise the
                                        // item must be fetched over the network.
                                        if (DownloadUtils.isExistPath(status.getPath())) {
                                            DownloadUtils.saveFile(VideoPlayerActivity.this, status.getPath(), path -> {
                                                Toast.makeText(VideoPlayerActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                                onPage(viewPager.getCurrentItem());
                                            });
                                        } else {
                                            // Only items with a null type are downloaded. The
                                            // "down" tag makes OnDownloadFinished show the success
                                            // toast.
                                            if (list.get(viewPager.getCurrentItem()).getType() == null)
                                                downloadHelper.startDownload(status.getPath(), status.getName() + ".mp4", DownloadUtils.getFolder(), "down");
                                        }
                                        // The ad listener's callbacks are empty. The ad is
                                        // requested with the download ratio on every save that
                                        // passes the existence check, whichever branch ran.
                                        AdHelper.setListener(new OnAdListener() {
                                            @Override
                                            public void onAdMobClose() {
                                            }

                                            @Override
                                            public void onAdMobFail(int resId) {
                                            }
                                        });
                                        AdHelper.show(VideoPlayerActivity.this, AdKey.DOWNLOAD, Constant.download_ratio, progressBar);
                                    } else {
                                        Toast.makeText(VideoPlayerActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                // Repost has three cases. Not on the device and not saved:
                                // download tagged "repost", finished in OnDownloadFinished. On the
                                // device but not saved: copy it first. Already saved: repost the
                                // saved copy.
                                case R.id.fb_repost:
                                    if (!DownloadUtils.isExistPath(status.getPath()) && !DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                        if (list.get(viewPager.getCurrentItem()).getType() == null)
                                            downloadHelper.startDownload(status.getPath(), status.getName() + ".mp4", DownloadUtils.getFolder(), "repost");
                                    } else {
                                        if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4"))
                                            DownloadUtils.saveFile(VideoPlayerActivity.this, status.getPath(), path -> {
                                                repost(path);
                                            });
                                        else {
                                            // Prefers the saved file with the source file's name
                                            // and falls back to the item name plus ".mp4" when
                                            // that one is absent.
                                            File file = DownloadUtils.getImage(new File(status.getPath()).getName());
                                            if (!DownloadUtils.isExist(new File(status.getPath()).getName()))
                                                file = DownloadUtils.getImage(status.getName() + ".mp4");
                                            repost(file.getAbsolutePath());
                                        }
                                    }
                                    break;
                                case R.id.fb_setas:
                                    // Set-as only acts when the source path exists on the device;
                                    // otherwise the tap does nothing. The copy-or-reuse step
                                    // matches repost.
                                    if (DownloadUtils.isExistPath(status.getPath())) {
                                        if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4"))
                                            DownloadUtils.saveFile(VideoPlayerActivity.this, status.getPath(), path -> {
                                                setWallpaper(path);
                                            });
                                        else {
                                            File file = DownloadUtils.getImage(new File(status.getPath()).getName());
                                            if (!DownloadUtils.isExist(new File(status.getPath()).getName()))
                                                file = DownloadUtils.getImage(status.getName() + ".mp4");
                                            setWallpaper(file.getAbsolutePath());

                                        }
                                    }

                                    break;
                                // Follows the same three cases as repost, using the "share" tag
                                // and shareStatus.
                                case R.id.fb_share:
                                    if (!DownloadUtils.isExistPath(status.getPath()) && !DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                        if (list.get(viewPager.getCurrentItem()).getType() == null)
                                            downloadHelper.startDownload(status.getPath(), status.getName() + ".mp4", DownloadUtils.getFolder(), "share");
                                    } else {
                                        if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4"))
                                            DownloadUtils.saveFile(VideoPlayerActivity.this, status.getPath(), path -> {
                                                shareStatus(path);
                                            });
                                        else {
                                            File file = DownloadUtils.getImage(new File(status.getPath()).getName());
                                            if (!DownloadUtils.isExist(new File(status.getPath()).getName()))
                                                file = DownloadUtils.getImage(status.getName() + ".mp4");
                                            shareStatus(file.getAbsolutePath());
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing without showing a rationale lets the permission request go on
                        // to the system prompt.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void deleteStatus(STATUS status, int pos) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The deletion runs only after "yes". Closing the menu there also fires the toggle
        // listener, which re-runs onPage.
        builder.setTitle("Are you sure you want delete this item?")
                .setPositiveButton("yes", (dialog, which) -> {
                    dialog.dismiss();
                    floatMenu.close(true);
                    new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
                        @Override
                        public void onPreTask() {
                        }

                        @Override
                        public Object onBackground() {
                            // Downloaded items with id -1 are plain files and are deleted
                            // directly. Other ids are deleted through MediaStore, images or videos
                            // by type. A downloaded item of any other type matches no branch, and
                            // nothing is deleted.
                            if (status.getFragmentType() == FragmentType.DOWNLOAD) {
                                if (status.getType() == Type.IMAGE)
                                    if (status.getId() == -1)
                                        new File(status.getPath()).delete();
                                    else
                                        deleteImage(status.getId());
                                else if (status.getType() == Type.VIDEO)
                                    if (status.getId() == -1)
                                        new File(status.getPath()).delete();
                                    else
                                        deleteVideo(status.getId());
                            } else new File(status.getPath()).delete();
                            // The background step returns nothing; onPostTask ignores its result.
                            return null;

                        }

                        @Override
                        public void onPostTask(Object result) {
                            Toast.makeText(VideoPlayerActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                            // Sets the refresh flag that matches the item's source list. A GALLERY
                            // item matches none of these, so no flag is set.
                            if (status.getFragmentType() == FragmentType.DOWNLOAD)
                                Constant.refreshDownloaded = true;
                            else if (status.getFragmentType() == FragmentType.IMAGE)
                                Constant.refreshImages = true;
                            else if (status.getFragmentType() == FragmentType.VIDEO)
                                Constant.refreshVideos = true;

                            // Uses the index captured when delete was tapped.
                            adapter.RemoveFragment(pos);
                        }
                    }).getAsyncTask();
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .setIcon(R.drawable.ic_danger).show();
    }

    public void deleteImage(int id) {
        // Builds the item's content URI by appending the numeric id to the external images URI.
        // The delete has no selection, so it targets that one row.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContentResolver().delete(uri, null, null);
    }

    public void deleteVideo(int id) {
        // Same as deleteImage but against the external video collection.
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        getContentResolver().delete(uri, null, null);
    }

    /**
     * Refreshes the buttons, then sends the file as a stream to the one package set on the intent.
     * The FileProvider authority is the app's package name.
     */
    private void repost(String path) {
        onPage(viewPager.getCurrentItem());
        System.out.println(path);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.whatsapp");
        share.setType("*/*");
        // The stream URI is built from the file that DownloadUtils.getImage returns for the given
        // path.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoPlayerActivity.this, getPackageName(), DownloadUtils.getImage(path)));
        startActivity(Intent.createChooser(share, "Repost.."));
    }

    /**
     * Hands the file to an attach-data handler, granting it read access to the content URI. The
     * MIME type comes from the path's extension.
     */
    private void setWallpaper(String path) {
        onPage(viewPager.getCurrentItem());
        System.out.println(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_ATTACH_DATA);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // This authority is written as a literal, while repost and shareStatus pass
        // getPackageName().
        intent.setDataAndType(FileProvider.getUriForFile(VideoPlayerActivity.this, "com.ixdavio.statussaver", DownloadUtils.getImage(path)), getMimeType(path));
        startActivity(intent);
    }

    /**
     * Sends the file with a recommendation text naming the app and a store link built from its
     * package id, through a chooser.
     */
    private void shareStatus(String path) {
        System.out.println(path);
        onPage(viewPager.getCurrentItem());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application " + getResources().getString(R.string.app_name) + " for more Photos like this: http://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoPlayerActivity.this, getPackageName(), DownloadUtils.getImage(path)));
        startActivity(Intent.createChooser(share, "Share Using.."));
    }

    /**
     * Maps a path's extension to a MIME type. For example, "x/photo.jpg" gives extension "jpg" and
     * "image/jpeg". A path with no known extension yields null.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public void onPage(int position) {
        // The last page's delete empties the list while the menu's close still calls back here.
        if (list.isEmpty())
            return;
        // Set-as is shown only for IMAGE items while the menu is open; in every other case it is
        // hidden.
        if (list.get(position).getType() != null && Type.IMAGE == list.get(position).getType() && floatMenu.isOpened())
            fb_setas.setVisibility(View.VISIBLE);
        else
            fb_setas.setVisibility(View.GONE);

        // Delete is hidden for GALLERY items and shown for others while the menu is open. When the
        // menu is closed, its visibility is left as it was.
        if (list.get(position).getFragmentType() != null && FragmentType.GALLERY == list.get(position).getFragmentType() && floatMenu.isOpened())
            fb_delete.setVisibility(View.GONE);
        else if (floatMenu.isOpened()) fb_delete.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnDownloadFinished(String url, String folder, String outputName, String tag) {
        // Marks downloads for refresh, then hides the overlay and resets the ring before scanning
        // the new file.
        Constant.downloadRefresh = true;
        progressView.setVisibility(View.GONE);
        circleProgress.setProgress(0);
        onPage(viewPager.getCurrentItem());
        // The saved file is scanned so the media store picks it up. The callback runs off the UI
        // thread, which is why the toast, repost and share are posted with runOnUiThread.
        MediaScannerConnection.scanFile(this, new String[]{folder + "/" + outputName}, null,
                (path, uri) -> {
                    // The tag is the one given to startDownload: "down" only reports, while
                    // "repost" and "share" go on with the scanned path.
                    switch (tag) {
                        case "down":
                            runOnUiThread(() -> {
                                Toast.makeText(VideoPlayerActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                            });
                            break;
                        case "repost":
                            runOnUiThread(() -> {
                                repost(path);
                            });
                            break;
                        case "share":
                            runOnUiThread(() -> {
                                shareStatus(path);
                            });
                            break;
                    }

                });
    }

    @Override
    public void OnDownloadStart(String url) {
        // Closes the menu and covers the viewer with the item's preview image behind the progress
        // ring until OnDownloadFinished hides it.
        floatMenu.close(true);
        STATUS status = list.get(viewPager.getCurrentItem());
        iv_preview.setImageURI(status.getImage());
        circleProgress.setProgress(0);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnDownloadProgress(String url, int progress) {
        // Progress goes straight to the ring, in whatever range DownloadHelper reports.
        circleProgress.setProgress(progress);
    }

    /**
     * Builds one fragment per list item. Every page is treated as changed, and item ids are
     * offset, so removals rebuild the fragments instead of reusing stale ones.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Offset added to every item id; notifyChangeInPosition grows it, so ids from before a
         * removal are not reused.
         */
        private long baseId = 0;

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // A null type leaves the string empty, so the item falls to the default branch and is
            // shown as a video.
            String type = "";
            if (list.get(position).getType() != null) {
                type = list.get(position).getType().name();
                System.out.println("TYPE:::" + type);
            }
            switch (type) {
                // IMAGE items get an ImageFragment with the path under "image". Every other item
                // gets a VideoFragment with the path under "link".
                case "IMAGE":
                    Fragment fragmentImage = new ImageFragment();
                    Bundle bundleImage = new Bundle();
                    bundleImage.putString("image", list.get(position).getPath());
                    fragmentImage.setArguments(bundleImage);
                    return fragmentImage;
                default:
                    Fragment fragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("link", list.get(position).getPath());
                    fragment.setArguments(bundle);
                    return fragment;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every current page on notifyDataSetChanged and
            // request them again.
            return POSITION_NONE;
        }

        void RemoveFragment(int position) {
            // Runs before the list shrinks because getItem reads the list at that index.
            destroyItem(null, position, getItem(position));
            list.remove(position);
            notifyChangeInPosition(position);
            notifyDataSetChanged();
            // After a removal the same index holds the following item. If the last item was
            // removed, the pager clamps the index to the new end. If the list becomes empty, the
            // viewer closes.
            viewPager.setCurrentItem(position, false);
            if (list.isEmpty())
                finish();
            onPage(viewPager.getCurrentItem());
            // Mirrors the remaining items into the shared Constant.list so other screens see the
            // removal.
            Constant.list.clear();
            Constant.list.addAll(list);
        }

        @Override
        public long getItemId(int position) {
            // The pager adapter keys its cached fragments by this id. For example, with baseId 0
            // and five items the ids are 0 to 4.
            return baseId + position;
        }

        // Shifts the item ids so the pager builds fresh fragments after a removal
        public void notifyChangeInPosition(int n) {
            // The sum is always larger than any id in use. For example, removing index 2 from five
            // items leaves four, and baseId becomes 0 + 4 + 2 = 6, so the new ids are 6 to 9 and
            // do not collide with 0 to 4.
            baseId += getCount() + n;
        }
    }
}
