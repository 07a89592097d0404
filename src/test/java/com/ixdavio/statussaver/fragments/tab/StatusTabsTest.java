/*
 * Puts status images and videos on external storage, builds MainActivity on first use in each
 * test, and works its Images, Videos and Downloaded tabs. The tests open the viewer, select rows
 * by long click, download, delete and reload. tab and fragment reach each page through the pager
 * adapter rather than the fragment manager. Pausing and resuming the controller makes the tabs
 * read the refresh flags and Constant.list that the viewer leaves behind. setUp resets those
 * static fields before each test.
 */
package com.ixdavio.statussaver.fragments.tab;

import static com.ixdavio.statussaver.Steps.image;
import static com.ixdavio.statussaver.Steps.row;
import static com.ixdavio.statussaver.Steps.status;
import static com.ixdavio.statussaver.Steps.until;
import static com.ixdavio.statussaver.Steps.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdavio.statussaver.LegacyMediaStore;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.activities.MainActivity;
import com.ixdavio.statussaver.activities.VideoPlayerActivity;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.utils.DownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The Images, Videos and Downloaded tabs of MainActivity, over files on external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusTabsTest {
    /**
     * Built on first use by fragment(), so any files written before that call are already present
     * when the tabs first load.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Constant.is_gallery = false;
        Constant.isBannerAds = false;
        Constant.downloadRefresh = false;
        Constant.refreshImages = Constant.refreshVideos = Constant.refreshDownloaded = false;
        Constant.list.clear();
        LegacyMediaStore.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The page's fragment as MainActivity reaches it (its onCreate adds unseen duplicates of the
     * first tabs, so getFragments() is no guide), shown.
     */
    private View tab(int page) {
        return fragment(page).getView();
    }

    /**
     * setCurrentItem selects the page, and instantiateItem then returns the fragment the pager
     * holds for that index.
     */
    private Fragment fragment(int page) {
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        }
        ViewPager viewPager = controller.get().findViewById(R.id.viewPager);
        viewPager.setCurrentItem(page);
        return (Fragment) viewPager.getAdapter().instantiateItem(viewPager, page);
    }

    private static int count(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * A row must be selected first; this clicks the tab's delete icon and accepts the confirmation
     * dialog.
     */
    private static void confirmDelete(View tab) {
        tab.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void imagesTabOpensTheViewerAndDownloadsTheSelected() throws Exception {
        image(status("a.png"));
        image(status("b.jpg"));
        video(status("c.mp4"));
        // Without the gallery, Downloaded is page 2. It is built before Images so it is live when
        // the download lands, and it starts empty with no_status showing.
        View downloaded = tab(2);
        View images = tab(0);
        RecyclerView recyclerView = images.findViewById(R.id.recyclerView);
        until(() -> count(images) == 2 && downloaded.findViewById(R.id.no_status).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, images.findViewById(R.id.no_status).getVisibility());

        // Tapping the second image starts the viewer with both images and pos 1.
        row(recyclerView, 1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<STATUS> list = (ArrayList<STATUS>) intent.getSerializableExtra("list");
        assertEquals(2, list.size());
        assertEquals(1, intent.getIntExtra("pos", -1));

        // A long click starts selection: the title shows the count, and the download and delete
        // icons appear.
        row(recyclerView, 0).performLongClick();
        assertEquals("1 Selected", ((TextView) images.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, images.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.VISIBLE, images.findViewById(R.id.iv_delete).getVisibility());
        images.findViewById(R.id.iv_download).performClick();
        // The Downloaded tab shows the new file without being reopened, and the download icon
        // hides once the selection ends.
        until(() -> count(downloaded) == 1);
        // list.get(0) is the long-clicked row's item, and its copy must have the same length.
        File selected = new File(list.get(0).getPath());
        assertEquals(selected.length(), new File(DownloadUtils.getFolder(), selected.getName()).length());
        assertEquals(View.GONE, downloaded.findViewById(R.id.no_status).getVisibility());
        assertEquals(View.GONE, images.findViewById(R.id.iv_download).getVisibility());
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesAndVideosTabsReportADownloadThatFails() throws Exception {
        image(status("a.png"));
        video(status("b.mp4"));
        // A file where the save folder should be: no copy can be written.
        new File(Environment.getExternalStorageDirectory(), "StatusSaver").createNewFile();
        // Page 0 is Images and page 1 is Videos, each holding one file; both end the selection and
        // show the failure toast.
        for (int page : new int[]{0, 1}) {
            View tab = tab(page);
            until(() -> count(tab) == 1);
            row((RecyclerView) tab.findViewById(R.id.recyclerView), 0).performLongClick();
            tab.findViewById(R.id.iv_download).performClick();
            until(() -> tab.findViewById(R.id.iv_download).getVisibility() == View.GONE);
            assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void videosTabDeletesRefreshesAndTakesTheViewersList() throws Exception {
        File a = video(status("a.mp4"));
        File b = video(status("b.mp4"));
        image(status("c.png"));
        View videos = tab(1);
        until(() -> count(videos) == 2);

        row((RecyclerView) videos.findViewById(R.id.recyclerView), 0).performLongClick();
        confirmDelete(videos);
        // Which of a and b is removed depends on list order, so the check is only that exactly one
        // of them is left.
        until(() -> count(videos) == 1 && a.exists() != b.exists());

        File d = video(status("d.mp4"));
        // The refresh icon reads storage again and picks up d.mp4.
        videos.findViewById(R.id.iv_refresh).performClick();
        until(() -> count(videos) == 2);

        // A delete in the viewer leaves its list in Constant.list and flags the tab it came from.
        STATUS kept = new STATUS();
        kept.setPath(d.getPath());
        Constant.list.add(kept);
        Constant.refreshVideos = true;
        // The flag is read on resume: the count drops from 2 to the single item in Constant.list,
        // and the flag is cleared.
        controller.pause().resume();
        assertEquals(1, count(videos));
        assertFalse(Constant.refreshVideos);
    }

    @Test
    public void downloadedTabDeletesByPathAndReloadsAfterADownloadElsewhere() throws Exception {
        // Written straight into the download folder, so only the Downloaded tab lists it.
        File saved = image(new File(DownloadUtils.getFolder(), "s.png"));
        // With the gallery's tab, the Downloaded tab is page 3.
        Constant.is_gallery = Constant.is_gallery_open = true;
        View downloaded = tab(3);
        until(() -> count(downloaded) == 1);

        row((RecyclerView) downloaded.findViewById(R.id.recyclerView), 0).performLongClick();
        assertEquals("1 Selected", ((TextView) downloaded.findViewById(R.id.tv_title)).getText().toString());
        // A selected saved file offers delete but no download icon.
        assertEquals(View.GONE, downloaded.findViewById(R.id.iv_download).getVisibility());
        confirmDelete(downloaded);
        until(() -> count(downloaded) == 0 && !saved.exists());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.no_status).getVisibility());

        video(new File(DownloadUtils.getFolder(), "t.mp4"));
        // This is the flag a download elsewhere raises; resume clears it and reloads the list,
        // which picks up t.mp4.
        Constant.downloadRefresh = true;
        controller.pause().resume();
        assertFalse(Constant.downloadRefresh);
        until(() -> count(downloaded) == 1);

        // A pager that drops the tab's view and makes it again keeps the fragment and its list.
        Fragment fragment = fragment(3);
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        // Waits one second of wall time, then runs the main looper, before counting rows in the
        // recreated view.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(fragment.getView()));
    }
}
