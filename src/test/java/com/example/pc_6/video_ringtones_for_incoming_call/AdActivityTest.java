/*
 * Robolectric tests of AdActivity against a local HTTP server started for each test from a content
 * folder. They check that the app list is fetched, that it is cached under AdJson with a refetch
 * date under nextCallDate, and when the rating dialog shows on back press. The default time zone
 * is saved and restored around each test.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * A cached list of one app whose base URL points at port 1, so a grid showing one item proves
     * the cache was used rather than the server.
     */
    private static final String CACHED = "{\"url\": \"http://localhost:1/\", \"list\": [{\"id\": \"a\", \"nm\": \"Cached\", \"ic\": \"a.png\"}]}";
    private final TimeZone zone = TimeZone.getDefault();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(new File("stubs/content"), ContentServer.PORT);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        TimeZone.setDefault(zone);
    }

    private RecyclerView open() {
        return Robolectric.buildActivity(AdActivity.class).setup().get().findViewById(R.id.recycler_view);
    }

    @Test
    public void fetchesTheAppListAndKeepsItThreeDays() throws Exception {
        // 15:00 shows a 12-hour clock in the stored date
        Host.localHour(15);
        final RecyclerView grid = open();
        // The fetch finishes asynchronously; the server's list is expected to hold three apps.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 3;
            }
        });
        assertTrue(prefs().getString("AdJson").contains("Alarm Clock"));
        // Parsing with the 24-hour HH pattern catches a date written with a 12-hour clock, which
        // at 15:00 would read 03 and land twelve hours off.
        Date next = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).parse(prefs().getString("nextCallDate"));
        long expected = Constant.addDays(new Date(), 3).getTime();
        // Allows one minute between the activity writing the date and this check.
        assertTrue(Math.abs(next.getTime() - expected) < 60000);
    }

    @Test
    public void refetchesOnlyOnceTheStoredDateHasPassed() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        Preference prefs = prefs();
        prefs.setString("AdJson", CACHED);
        // One hour ahead, so the cache is still fresh and opening must not fetch.
        prefs.setString("nextCallDate", format.format(new Date(System.currentTimeMillis() + 3600000)));
        RecyclerView grid = open();
        // Lets any pending fetch finish before asserting that nothing changed.
        Host.settle(1000);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(CACHED, prefs.getString("AdJson"));

        // One minute in the past, so the next open must refetch and replace the cache.
        prefs.setString("nextCallDate", format.format(new Date(System.currentTimeMillis() - 60000)));
        final RecyclerView refreshed = open();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refreshed.getAdapter().getItemCount() == 3;
            }
        });
        assertTrue(prefs.getString("AdJson").contains("Alarm Clock"));
    }

    @Test
    public void ratingDialogComesFirstThenEveryRateCountUntilRated() {
        AdActivity ads = Robolectric.buildActivity(AdActivity.class).setup().get();
        // The very first back press already shows the dialog.
        ads.onBackPressed();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // okay offline doesn't count as rated
        Host.online(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();
        // Okay finishes the activity even when the press is not counted as rated.
        assertTrue(ads.isFinishing());
        assertFalse(prefs().getBoolean("ratingGiven"));

        // rateCnt - 1 more back presses (4 when rateCnt is 5) show no dialog; the press after them
        // shows the second one.
        for (int i = 1; i < Constant.rateCnt; i++) {
            Robolectric.buildActivity(AdActivity.class).setup().get().onBackPressed();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Robolectric.buildActivity(AdActivity.class).setup().get().onBackPressed();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        Host.online(true);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.okay).performClick();
        assertTrue(prefs().getBoolean("ratingGiven"));
        AdActivity rated = Robolectric.buildActivity(AdActivity.class).setup().get();
        rated.onBackPressed();
        // Still two dialogs: once rated, a back press only finishes the activity.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(rated.isFinishing());
    }
}
