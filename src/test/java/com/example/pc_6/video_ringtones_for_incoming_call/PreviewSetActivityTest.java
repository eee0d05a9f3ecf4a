/*
 * Exercises the screen that sets a video as the call video, both for a video bundled as a raw
 * resource and for one at a web address. Each test builds the activity from an intent, opens the
 * set dialog through set and clicks one of its choices. It then checks the stored preferences, the
 * download requests recorded by Robolectric's download manager shadow, and the activity started
 * next. Two static fields of PreviewSetActivity, from and isDef, are assigned before the activity
 * is built. Download destinations go through LegacyStorageRequest, which puts them under the
 * external storage directory so a test can create the downloaded file itself.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.className;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewSetActivityTest.LegacyStorageRequest.class)
public class PreviewSetActivityTest {
    /**
     * This is an android.resource URI that names the bundled raw video by its resource id.
     */
    private static final String LOCAL = "android.resource://com.example.pc_6.video_ringtones_for_incoming_call/" + R.raw.video1;
    /**
     * The tests check only the recorded request's URI against this address.
     */
    private static final String URL = "http://localhost:8765/videos";

    @Before
    public void setUp() {
        Host.flashFeature();
    }

    private static PreviewSetActivity local() {
        // These fields are static state, assigned before the build so they are in place while the
        // activity starts with the video in the OffLineUri extra.
        PreviewSetActivity.from = 0;
        PreviewSetActivity.isDef = false;
        return Robolectric.buildActivity(PreviewSetActivity.class,
                new Intent(app(), PreviewSetActivity.class).putExtra("OffLineUri", LOCAL)).setup().get();
    }

    private static Intent remote() {
        // Only the intent is returned, so a test can build the activity from it more than once;
        // the addresses are URL-encoded, with a space written as %20.
        PreviewSetActivity.from = 1;
        return new Intent(app(), PreviewSetActivity.class).putExtra("title", "Green Field")
                .putExtra("path", URL + "/Green%20Field.mp4").putExtra("thumb", URL + "/thum/Green%20Field.jpg");
    }

    private static void set(Activity preview, int choice) {
        // The choice is clicked inside the latest dialog, which is the one this button opened.
        preview.findViewById(R.id.btnSetForAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    @Test
    public void allContactsStoresABundledVideo() {
        Host.grantCallPermissions();
        PreviewSetActivity preview = local();
        set(preview, R.id.loutAllContacts);

        Preference prefs = prefs();
        // A bundled video is stored under the color keys, and its URI also serves as the
        // thumbnail.
        assertEquals(LOCAL, prefs.getString("coloruri"));
        assertTrue(prefs.getBoolean("isColor"));
        assertEquals(LOCAL, prefs.getString("videoThumb"));
        assertTrue(prefs.getBoolean("checkAllConService"));
        // After storing, the home screen is started.
        assertEquals(HomeActivity.class.getName(), className(shadowOf(preview).getNextStartedActivity()));
    }

    @Test
    public void allContactsDownloadsARemoteVideoWhereItIsThenRead() throws Exception {
        Host.grantCallPermissions();
        Intent intent = remote();
        PreviewSetActivity preview = Robolectric.buildActivity(PreviewSetActivity.class, intent).setup().get();
        set(preview, R.id.loutAllContacts);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // There is exactly one request, and it is for the video's own address.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(URL + "/Green%20Field.mp4", shadowOf(request).getUri().toString());
        Preference prefs = prefs();
        // videouri already points to the local destination, before any file has arrived there.
        assertEquals(shadowOf(request).getDestination().getPath(), prefs.getString("videouri"));
        assertTrue(prefs.getBoolean("alvideo"));
        assertEquals(URL + "/thum/Green%20Field.jpg", prefs.getString("videoThumb"));

        // once downloaded, the video is played and set from the disk
        File downloaded = new File(shadowOf(request).getDestination().getPath());
        // createNewFile needs the destination folder, which LegacyStorageRequest made, and it
        // returns false if the file already exists, which fails the test.
        assertTrue(downloaded.createNewFile());
        // Built again from the same intent, the activity finds the file and plays it by its path.
        PreviewSetActivity again = Robolectric.buildActivity(PreviewSetActivity.class, intent).setup().get();
        assertEquals(downloaded.getPath(), shadowOf((VideoView) again.findViewById(R.id.video)).getVideoPath());
        set(again, R.id.loutAllContacts);
        // There is still one request, because setting a video that is already on disk downloads
        // nothing.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void offlineARemoteVideoIsSetOnlyOnceRetryDownloadsIt() {
        Host.grantCallPermissions();
        // The network is turned off before the activity is built.
        Host.online(false);
        PreviewSetActivity preview = Robolectric.buildActivity(PreviewSetActivity.class, remote()).setup().get();
        set(preview, R.id.loutAllContacts);
        // Offline, nothing is stored and the screen stays open.
        assertNull(prefs().getString("videouri"));
        assertFalse(preview.isFinishing());

        Host.online(true);
        // The retry is the snackbar's own action view, reached through the activity's snack field.
        preview.snack.getView().findViewById(R.id.snackbar_action).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(shadowOf(request).getDestination().getPath(), prefs().getString("videouri"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aRemoteVideosThumbnailStaysUntilPlaybackAdvances() {
        PreviewSetActivity preview = Robolectric.buildActivity(PreviewSetActivity.class, remote()).setup().get();
        VideoView video = preview.findViewById(R.id.video);
        View thumb = preview.findViewById(R.id.ivthumb);
        // Preparation is simulated by calling the registered listener with a fresh MediaPlayer.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms after preparation, with playback still at its start, the thumbnail is still
        // shown.
        assertEquals(View.VISIBLE, thumb.getVisibility());

        // Moving playback to one second and then letting 100 ms pass hides the thumbnail.
        video.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, thumb.getVisibility());
    }

    @Test
    public void withoutPermissionsItAsksForThemAndStoresNothing() {
        // grantCallPermissions is not called here, so the app holds none of the permissions.
        PreviewSetActivity preview = local();
        set(preview, R.id.loutAllContacts);

        // The request holds the same permissions, in the same order, as Host.PERMISSIONS.
        assertArrayEquals(Host.PERMISSIONS, shadowOf(preview).getLastRequestedPermission().requestedPermissions);
        assertNull(prefs().getString("coloruri"));
    }

    @Test
    public void anIndividualStoresTheVideoForTheChosenNumbersOrForAll() {
        Host.grantCallPermissions();
        PreviewSetActivity preview = local();
        set(preview, R.id.loutAnIndividual);
        // Choosing an individual starts ContactList for a result and passes the video as
        // SetVideoURI.
        ShadowActivity.IntentForResult contacts = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(ContactList.class.getName(), className(contacts.intent));
        assertEquals(LOCAL, contacts.intent.getStringExtra("SetVideoURI"));

        // This is ContactList's answer: specific numbers in Data_V, with CheckAllSelect false.
        Intent chosen = new Intent().putExtra("CheckAllSelect", false)
                .putExtra("Data_V", new ArrayList<>(Arrays.asList("5550001", "5550002")));
        // The result is delivered against the same intent, so it matches the request the activity
        // made.
        shadowOf(preview).receiveResult(contacts.intent, Activity.RESULT_OK, chosen);
        // Per-number videos live in a separate VideoSave preferences file, keyed by phone number.
        SharedPreferences videoSave = app().getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
        assertEquals(LOCAL, videoSave.getString("5550001", null));
        assertEquals(LOCAL, videoSave.getString("5550002", null));
        // Choosing specific numbers leaves the all-contacts video unset.
        assertNull(prefs().getString("coloruri"));

        shadowOf(preview).receiveResult(contacts.intent, Activity.RESULT_OK, new Intent().putExtra("CheckAllSelect", true));
        // Selecting all instead clears every per-number entry and stores the video for all
        // contacts.
        assertTrue(videoSave.getAll().isEmpty());
        assertEquals(LOCAL, prefs().getString("coloruri"));
        assertTrue(prefs().getBoolean("checkAllConService"));
    }

    /**
     * The platform's download request as this app (target SDK 28, legacy external storage) gets
     * it: any folder of the external storage, which is the public folder's parent. Robolectric
     * applies Android 10's rule of standard folders only, whatever the target, and keeps its public
     * folders apart from the external storage.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * This is the real Request behind the shadow; setting its destination URI is what the
         * download manager shadow later reports.
         */
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The folder type becomes a subfolder of external storage, so
            // Environment.DIRECTORY_DOWNLOADS gives the Download folder under it. mkdirs lets a
            // test create the downloaded file there, and the request is returned for chaining, as
            // the platform method does.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
        }
    }
}
