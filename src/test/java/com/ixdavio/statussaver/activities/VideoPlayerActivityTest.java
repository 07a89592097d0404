/*
 * Opens VideoPlayerActivity with a serialized list of STATUS items starting at position 0, then
 * works its pager and floating menu. The tests cover zooming, saving and sharing an image,
 * downloading and reposting online videos from a local HTTP server, deleting pages, and playing a
 * video. Files live under target/external, which setUp empties and sets as external storage. The
 * shared Constant flags and list are reset so each test reads only its own effects. Helpers build
 * items, launch the viewer, reach the current page's view, open the menu before a click and accept
 * the latest dialog.
 */
package com.ixdavio.statussaver.activities;

import static com.ixdavio.statussaver.Steps.image;
import static com.ixdavio.statussaver.Steps.status;
import static com.ixdavio.statussaver.Steps.until;
import static com.ixdavio.statussaver.Steps.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixdavio.statussaver.Backend;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.models.FragmentType;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.models.Type;
import com.ixdavio.statussaver.utils.DownloadUtils;
import com.ixdavio.statussaver.views.zoom.ZoomableDraweeView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The viewer as the tabs start it: its pages, and the menu's save, share and delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {
    private HttpServer server;

    /**
     * FileProvider keeps the roots of its first use for the whole run, so every test here keeps
     * external storage in the same folder, emptied first.
     */
    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, made absolute so every later use resolves
        // to the same folder.
        File external = new File("target/external").getAbsoluteFile();
        if (external.exists()) {
            try (Stream<Path> files = Files.walk(external.toPath())) {
                // Reverse order deletes children before their parent folders, since File.delete
                // fails on a folder that is not empty.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // These flags are set by the activity on save and delete, so they start false and the
        // tests assert on their change.
        Constant.downloadRefresh = false;
        Constant.refreshImages = Constant.refreshVideos = Constant.refreshDownloaded = false;
        // Constant.list receives the viewer's remaining items after a delete, which the delete
        // test reads.
        Constant.list.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The name is the last path segment; for a URL ending in sample2.mp4 that gives "sample2.mp4",
     * which the online test replaces.
     */
    private static STATUS item(String path, Type type, FragmentType fragmentType) {
        STATUS status = new STATUS();
        status.setPath(path);
        status.setName(new File(path).getName());
        status.setType(type);
        status.setFragmentType(fragmentType);
        return status;
    }

    /**
     * The list goes in as an ArrayList under "list" and the start index under "pos". These are the
     * same extras the tab tests find in the intents they start. setup() runs the activity through
     * create, start and resume.
     */
    private static VideoPlayerActivity viewer(STATUS... list) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", new ArrayList<>(Arrays.asList(list)));
        bundle.putInt("pos", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /**
     * instantiateItem on the current index returns the fragment the pager already holds there, so
     * this is the page on screen.
     */
    private static View page(VideoPlayerActivity activity) {
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        return ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).getView();
    }

    /**
     * Opens the floating menu and lets a second of main-looper time pass before the button is
     * clicked.
     */
    private static void menu(VideoPlayerActivity activity, int button) {
        ((FloatingActionMenu) activity.findViewById(R.id.image_floatingMenu)).open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(button).performClick();
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be an androidx AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sends two taps 100 ms apart, each a down at (50, 50) and an up 50 ms later. All times are
     * based on the current uptime, so a gesture detector reads them as one double tap.
     */
    private static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        for (long at : new long[]{start, start + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
    }

    @Test
    public void imagePageZoomsSavesOnceAndShares() throws Exception {
        File file = image(status("a.png"));
        VideoPlayerActivity activity = viewer(item(file.getPath(), Type.IMAGE, FragmentType.IMAGE));
        ZoomableDraweeView zoomable = page(activity).findViewById(R.id.iv_full);
        // The first double tap zooms in; after a second of idle time, the second one returns the
        // scale to exactly 1.
        doubleTap(zoomable);
        assertTrue(zoomable.getScaleFactor() > 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        doubleTap(zoomable);
        assertEquals(1f, zoomable.getScaleFactor(), 0f);

        // Save copies the file into DownloadUtils.getFolder() under the same name, and equal
        // lengths show the copy is whole.
        menu(activity, R.id.fb_save);
        until(() -> Constant.downloadRefresh);
        File saved = new File(DownloadUtils.getFolder(), "a.png");
        assertEquals(file.length(), saved.length());
        // A second save of a file already in the folder only shows a toast.
        activity.findViewById(R.id.fb_save).performClick();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());

        // Share wraps a send intent in a chooser. Its stream is a content URI whose authority is
        // the app's package name.
        activity.findViewById(R.id.fb_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ixdavio.statussaver", stream.getAuthority());
    }

    @Test
    public void onlineStatusDownloadsBehindTheProgressViewAndReposts() throws Exception {
        server = Backend.start();
        // A null type with the GALLERY fragment type marks an online item. Its name is set without
        // the extension, yet the saved file below still ends in .mp4.
        STATUS online = item("http://media.appbackend.example/videos/sample2.mp4", null, FragmentType.GALLERY);
        online.setName("sample2");
        STATUS next = item("http://media.appbackend.example/videos/sample3.mp4", null, FragmentType.GALLERY);
        next.setName("sample3");
        VideoPlayerActivity activity = viewer(online, next);
        View progressView = activity.findViewById(R.id.progressView);
        menu(activity, R.id.fb_save);
        // One task at a time, so the progress view is seen before the download's end hides it.
        for (int i = 0; i < 500 && progressView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, progressView.getVisibility());
        until(() -> progressView.getVisibility() == View.GONE);
        // The saved copy must match the length of the local file with the same name.
        assertEquals(new File("stubs/backend/videos/sample2.mp4").length(), new File(DownloadUtils.getFolder(), "sample2.mp4").length());
        assertTrue(Constant.downloadRefresh);
        until(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Repost on the second page downloads that item as well. It then starts a chooser around a
        // send intent that carries the saved file as its stream.
        menu(activity, R.id.fb_repost);
        // peek leaves the intent queued so the next line can still take it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/StatusSaver/sample3.mp4"));
        assertEquals(new File("stubs/backend/videos/sample3.mp4").length(), new File(DownloadUtils.getFolder(), "sample3.mp4").length());
    }

    @Test
    public void deleteRemovesThePageFlagsItsTabAndTheLastClosesTheViewer() throws Exception {
        File image = image(status("a.png"));
        File saved = video(new File(DownloadUtils.getFolder(), "b.mp4"));
        // One status image and one saved video, so each delete raises a different tab's refresh
        // flag.
        VideoPlayerActivity activity = viewer(item(image.getPath(), Type.IMAGE, FragmentType.IMAGE), item(saved.getPath(), Type.VIDEO, FragmentType.DOWNLOAD));
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        menu(activity, R.id.fb_delete);
        confirm();
        // After the first delete the pager holds one page, only the image tab is flagged, and
        // Constant.list keeps just the saved video.
        until(() -> viewPager.getAdapter().getCount() == 1);
        assertFalse(image.exists());
        assertTrue(Constant.refreshImages);
        assertFalse(Constant.refreshDownloaded);
        assertEquals(saved.getPath(), Constant.list.get(0).getPath());

        menu(activity, R.id.fb_delete);
        confirm();
        // Deleting the last page finishes the activity, and the downloaded tab is flagged in turn.
        until(activity::isFinishing);
        assertFalse(saved.exists());
        assertTrue(Constant.refreshDownloaded);
    }

    @Test
    public void videoPageIsReadyPausedAndPlaysOnATap() throws Exception {
        File file = video(status("v.mp4"));
        VideoPlayerActivity activity = viewer(item(file.getPath(), Type.VIDEO, FragmentType.VIDEO));
        View page = page(activity);
        Player player = ((PlayerView) page.findViewById(R.id.video_view)).getPlayer();
        View play = page.findViewById(R.id.iv_play);
        // The player gets prepared but not started: it reaches READY with playWhenReady false and
        // the play icon showing.
        until(() -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(player.getPlayWhenReady());

        // A tap on the icon starts playback and hides the icon; the icon shows again once the
        // video plays to its end.
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.GONE, play.getVisibility());
        until(() -> player.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
