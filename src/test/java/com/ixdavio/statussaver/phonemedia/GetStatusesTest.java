/*
 * Checks that a GetStatuses whose revoke() is called before getVideoStatuses() never calls its
 * listener. A second GetStatuses, not revoked and scanning the same files, shows when a scan has
 * had time to deliver.
 */
package com.ixdavio.statussaver.phonemedia;

import static com.ixdavio.statussaver.Steps.status;
import static com.ixdavio.statussaver.Steps.until;
import static com.ixdavio.statussaver.Steps.video;
import static org.junit.Assert.assertTrue;

import com.ixdavio.statussaver.models.STATUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class GetStatusesTest {

    @Test
    public void revokedListenerGetsNoResults() throws Exception {
        video(status("a.mp4"));
        // Vector is synchronized, so the listeners can add to these lists from another thread
        // while the test thread reads them.
        List<ArrayList<STATUS>> revoked = new Vector<>();
        List<ArrayList<STATUS>> control = new Vector<>();
        GetStatuses media = new GetStatuses(RuntimeEnvironment.getApplication());
        media.setListener(revoked::add);
        // revoke() comes before the scan starts, so no result from this instance may reach the
        // listener.
        media.revoke();
        media.getVideoStatuses();
        GetStatuses other = new GetStatuses(RuntimeEnvironment.getApplication());
        other.setListener(control::add);
        other.getVideoStatuses();
        // The control's single delivery shows that a scan of these files does produce a result;
        // the 200 ms sleep then gives the revoked scan's work time to finish before the test
        // checks that it delivered nothing.
        until(() -> control.size() == 1);
        Thread.sleep(200);
        assertTrue(revoked.isEmpty());
    }
}
