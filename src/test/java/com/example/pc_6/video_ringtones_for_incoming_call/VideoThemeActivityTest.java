/*
 * Checks the video-ringtone grid against a local HTTP server serving stubs/content, restarted for
 * each test. The grid always starts with LOCAL cells. The online list is fetched once a
 * connectivity broadcast arrives, and the URL, list JSON and a cache stamp are saved to prefs.
 * Offline, a cached list fills the grid with a notice shown, and its cells open nothing. Online
 * taps should open PreviewSetActivity with a local or online video and set PreviewSetActivity.from
 * to 0 or 1, and the first cell should clear all-contacts mode.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.className;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.nextStarted;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoThemeActivityTest {
    // the "none" cell and the bundled raw video
    private static final int LOCAL = 2;
    /**
     * Base address of the served videos; the list, video and thumbnail URLs checked below are
     * built from it.
     */
    private static final String URL = "http://localhost:" + ContentServer.PORT + "/videos";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test on ContentServer.PORT; stopping it after each test frees the
        // port.
        server = ContentServer.start(new File("stubs/content"), ContentServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static RecyclerView grid(VideoThemeActivity activity) {
        return activity.findViewById(R.id.rcvvid);
    }

    /**
     * Polls until the adapter holds exactly count cells, since the list arrives on a background
     * load.
     */
    private static void waitForCells(final VideoThemeActivity activity, final int count) throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(activity).getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void withNothingCachedTheListIsFetchedOnceTheNetworkComes() throws Exception {
        VideoThemeActivity activity = Robolectric.buildActivity(VideoThemeActivity.class).setup().get();
        // Before any network event only the LOCAL cells exist.
        assertEquals(LOCAL, grid(activity).getAdapter().getItemCount());

        // The connectivity broadcast is what starts the fetch, giving LOCAL + 3 cells for the
        // three served names.
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitForCells(activity, LOCAL + 3);
        assertEquals(URL, prefs().getString("url"));
        assertEquals("[\"Green Field.jpg\",\"Ocean.jpg\",\"Sunset.jpg\"]", prefs().getString("list"));
        // A nonzero cache value shows the fetch recorded when it ran.
        assertTrue(prefs().getInteger("cache") != 0);
    }

    @Test
    public void offlineTheCachedListShowsWithANotice() throws Exception {
        prefs().setString("url", URL);
        prefs().setString("list", "[\"Ocean.jpg\"]");
        // With a cached URL and one-name list but no network, the grid should show LOCAL + 1
        // cells.
        Host.online(false);
        VideoThemeActivity activity = Robolectric.buildActivity(VideoThemeActivity.class).setup().get();
        // Lets any queued main-looper work run before counting.
        Host.settle(100);
        assertEquals(LOCAL + 1, grid(activity).getAdapter().getItemCount());
        assertTrue(Host.shows(activity.getWindow().getDecorView(), "No Internet Connection"));

        // an online video can't be opened offline
        row(grid(activity), LOCAL).findViewById(R.id.relvid).performClick();
        // Tapping the first online cell while offline must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapsOpenThePreviewOrTurnAllContactsModeOff() throws Exception {
        // The cached list has one name, but online the fresh fetch replaces it, so three online
        // cells are expected.
        prefs().setString("list", "[\"Green Field.jpg\"]");
        VideoThemeActivity activity = Robolectric.buildActivity(VideoThemeActivity.class).setup().get();
        waitForCells(activity, LOCAL + 3);
        RecyclerView grid = grid(activity);

        prefs().setBoolean("checkAllConService", true);
        row(grid, 0).findViewById(R.id.relvid).performClick();
        // Tapping cell 0 turns all-contacts mode off.
        assertFalse(prefs().getBoolean("checkAllConService"));

        row(grid, 1).findViewById(R.id.relvid).performClick();
        Intent local = nextStarted(activity);
        assertEquals(PreviewSetActivity.class.getName(), className(local));
        // Cell 1 passes the bundled raw video as an android.resource Uri and sets from to 0.
        assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.video1, local.getStringExtra("OffLineUri"));
        assertEquals(0, PreviewSetActivity.from);

        row(grid, LOCAL).findViewById(R.id.relvid).performClick();
        Intent online = nextStarted(activity);
        // The title drops the file extension, the space is encoded as %20 in both URLs, and the
        // thumbnail sits under /thum; from becomes 1.
        assertEquals("Green Field", online.getStringExtra("title"));
        assertEquals(URL + "/Green%20Field.mp4", online.getStringExtra("path"));
        assertEquals(URL + "/thum/Green%20Field.jpg", online.getStringExtra("thumb"));
        assertEquals(1, PreviewSetActivity.from);
    }
}
