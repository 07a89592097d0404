/*
 * Opens MainActivity with the gallery tab on and a local HTTP server running, and waits for the
 * gallery's list to load. It then scrolls so a second page loads, taps a video row and checks the
 * intent started for VideoPlayerActivity. Banner rows are mixed into the list, so video rows are
 * counted by their view type.
 */
package com.ixdavio.statussaver.fragments.tab;

import static com.ixdavio.statussaver.Steps.row;
import static com.ixdavio.statussaver.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdavio.statussaver.Backend;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.activities.MainActivity;
import com.ixdavio.statussaver.activities.VideoPlayerActivity;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.models.FragmentType;
import com.ixdavio.statussaver.models.STATUS;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Gallery tab of the 5-tab MainActivity, paging the backend stand-in's videos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static int videos(RecyclerView.Adapter<?> adapter) {
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            count += adapter.getItemViewType(i); // 1 a video's row, 0 a banner's
        }
        return count;
    }

    @Test
    public void galleryListsPagesAndOpensTheViewerWithoutAds() throws Exception {
        server = Backend.start();
        // With the gallery flags on, the gallery is pager page 2. Banner ads are on with one
        // banner ID, so banner rows appear in the list.
        Constant.is_gallery = Constant.is_gallery_open = Constant.isBannerAds = true;
        Constant.bannerIDs = new ArrayList<>(Arrays.asList("banner"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        viewPager.setCurrentItem(2);
        Fragment gallery = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
        RecyclerView recyclerView = gallery.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Seven rows come first: six videos, then a banner at index 6.
        until(() -> adapter.getItemCount() >= 7);
        assertEquals(6, videos(adapter));
        assertEquals(0, adapter.getItemViewType(6));

        // Scrolling to the banner at the end of the first page leads to the next page loading,
        // which brings the video count to 8.
        recyclerView.scrollToPosition(6);
        until(() -> videos(adapter) == 8);
        recyclerView.scrollToPosition(7);
        // Row 7 is the seventh video, because the banner sits at row 6. The intent's list holds
        // only videos, so the position is 6.
        row(recyclerView, 7).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<STATUS> list = (ArrayList<STATUS>) intent.getSerializableExtra("list");
        assertEquals(8, list.size());
        assertEquals(6, intent.getIntExtra("pos", -1));
        STATUS tapped = list.get(6);
        assertEquals("sample7", tapped.getName());
        // Online items carry no type; the GALLERY fragment type and the http path mark them.
        assertNull(tapped.getType());
        assertEquals(FragmentType.GALLERY, tapped.getFragmentType());
        assertEquals("http://media.appbackend.example/videos/sample7.mp4", tapped.getPath());
    }
}
