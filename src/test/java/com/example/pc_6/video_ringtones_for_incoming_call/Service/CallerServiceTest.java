/*
 * Checks the incoming-call service under Robolectric. setUp stores one contact, turns on the
 * all-contacts video and saves a video for that contact's number. Each test then sets the number
 * CallReceiver holds before the service is created. The first test expects a known number to show
 * the contact's name and own video, and any other number to fall back to the shared video. The
 * second expects the call to mute ring and music, and decline and destroy to put back the ringer
 * mode and both volumes.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.pc_6.video_ringtones_for_incoming_call.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerServiceTest {

    @Before
    public void setUp() {
        // One contact row, whose number 5550001 is also the key saved in VideoSave below, so name
        // and video lookups match the same caller.
        Host.contacts(Collections.singletonList(new String[]{"1", "Alice", "5550001"}), Collections.<String>emptyList());
        // With alvideo on, videouri is the video expected for any number that has no video of its
        // own.
        prefs().setBoolean("alvideo", true);
        prefs().setString("videouri", "/videos/everyone.mp4");
        // commit() writes synchronously, so the entry exists before any service is built.
        app().getSharedPreferences("VideoSave", Context.MODE_PRIVATE).edit().putString("5550001", "/videos/alice.mp4").commit();
    }

    /**
     * The number is a static field, so it must be set before create(); each call builds a fresh
     * service instance.
     */
    private CallerService ring(String number) {
        CallReceiver.incomingNumber = number;
        return Robolectric.buildService(CallerService.class).create().get();
    }

    @Test
    public void showsTheCallersNameAndTheirOwnVideo() {
        CallerService screen = ring("5550001");
        assertEquals("Alice", screen.nameTV.getText().toString());
        assertEquals("/videos/alice.mp4", shadowOf(screen.video).getVideoPath());

        // 5550009 is neither a contact nor a VideoSave key, so both the name and the video take
        // their fallback values.
        CallerService unknown = ring("5550009");
        assertEquals("Unknown number", unknown.nameTV.getText().toString());
        assertEquals("/videos/everyone.mp4", shadowOf(unknown.video).getVideoPath());
    }

    @Test
    public void declineRestoresTheRingerModeAndTheCallsEndTheVolumes() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // These starting values (vibrate, ring 5, music 7) are the ones the end of the test
        // expects back.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        CallReceiver.incomingNumber = "5550001";
        ServiceController<CallerService> call = Robolectric.buildService(CallerService.class).create();
        CallerService screen = call.get();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Changing the mode after the call starts means the vibrate check after decline proves the
        // mode saved at the start is put back, not whatever is current.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A volume-up key on the call screen must leave music at 0, not raise it.
        screen.viewIn.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        screen.decline.performClick();
        // Idling 300 ms lets work that decline posts with a delay run before the mode is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        call.destroy();
        // Ring and music are only expected back at 5 and 7 once the service is destroyed.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
