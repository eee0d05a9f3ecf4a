/*
 * Checks the call-screen preview under Robolectric with a camera flash feature present. The
 * preview should play the stored video or, when isColor is set, the stored colour video, and
 * should load the accept button image saved under Constant.cgreen. With flash on, the torch should
 * turn on about 400 ms after the video reports prepared, go off on pause and come back after
 * resume. The mute row should toggle the music stream between 0 and its earlier level. That level
 * should come back when the screen closes while muted, and accept and decline should each finish
 * the screen.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

import java.util.concurrent.Callable;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Before
    public void setUp() {
        // Declares the flash feature before each test, so the preview takes its flash path.
        Host.flashFeature();
    }

    private static VideoPreviewActivity open() {
        return Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
    }

    @Test
    public void playsTheStoredVideoWithTheChosenButtons() throws Exception {
        prefs().setBoolean("alvideo", true);
        prefs().setString("videouri", "/videos/everyone.mp4");
        // A style 1 image saved as the accept button.
        prefs().setString(Constant.cgreen, "file:///android_asset/call/c1/0.png");
        VideoPreviewActivity preview = open();
        VideoView video = preview.findViewById(R.id.video);
        assertEquals("/videos/everyone.mp4", shadowOf(video).getVideoPath());
        assertEquals(View.VISIBLE, video.getVisibility());

        // style 1's accept button is a square: its corner is painted, where style 0's round one is clear
        final ImageView accept = preview.findViewById(R.id.accept);
        // The button image loads asynchronously, so poll until a bitmap is in place.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accept.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Alpha 255 at pixel (1,1) means the corner is fully opaque.
        assertEquals(255, Color.alpha(((BitmapDrawable) accept.getDrawable()).getBitmap().getPixel(1, 1)));

        // alvideo and videouri stay set, so this open also covers the case where isColor is set
        // together with them.
        prefs().setBoolean("isColor", true);
        prefs().setString("coloruri", "/videos/colour.mp4");
        VideoView colour = open().findViewById(R.id.colorVideo);
        assertEquals("/videos/colour.mp4", shadowOf(colour).getVideoPath());
        assertEquals(View.VISIBLE, colour.getVisibility());
    }

    @Test
    public void withFlashOnTheTorchBlinksOnceVideoIsPreparedAndAgainAfterAPause() {
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" so the screen has a camera whose torch it can switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        prefs().setBoolean("flash", true);
        prefs().setBoolean("alvideo", true);
        prefs().setString("videouri", "/videos/everyone.mp4");
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class).setup();
        VideoView video = controller.get().findViewById(R.id.video);
        // Robolectric plays no video, so the prepared callback is fired by hand.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        // Right after prepare the torch is still off: turning it on is delayed.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After 400 ms of looper time the delayed step has turned it on.
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        // Pausing must switch the torch off at once.
        controller.pause();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        controller.resume();
        // Resuming starts the delayed cycle again, so another 400 ms turns the torch back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void muteSilencesTheMusicStreamUntilTappedAgainAndTheButtonsClose() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // 7 is the level unmuting must restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class).setup();
        VideoPreviewActivity preview = controller.get();
        View mute = preview.findViewById(R.id.loutMuteRingtone);
        mute.performClick();
        // The first tap saves 7 and sets music to 0, and the second tap puts back 7.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        mute.performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // still muted when the screen closes, the volume comes back
        mute.performClick();
        // Accept closes the screen while music is still muted.
        preview.findViewById(R.id.accept).performClick();
        assertTrue(preview.isFinishing());
        controller.pause().stop().destroy();
        // Finishing the lifecycle through destroy brings music back to 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        VideoPreviewActivity declined = open();
        // Decline on a fresh screen closes it too.
        declined.findViewById(R.id.decline).performClick();
        assertTrue(declined.isFinishing());
    }
}
