/*
 * Sends the phone-state broadcasts the system would send and checks how the app reacts: which
 * service is started or stopped, the number it keeps, and the torch of a fake camera. setUp grants
 * every permission the call screen needs and adds camera "0" to Robolectric's camera manager, so
 * torch changes can be read back. Each broadcast is followed by running the main looper, so the
 * receiver has handled it before the assertions. startedService takes one started service at a
 * time off the application shadow's queue.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.example.pc_6.video_ringtones_for_incoming_call.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.time.Duration;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private ShadowApplication host;
    private ShadowCameraManager camera;

    @Before
    public void setUp() {
        Host.grantCallPermissions();
        host = shadowOf(app());
        camera = shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE));
        // Camera id 0 has default characteristics, and the torch checks below read its mode.
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /**
     * The phone's broadcast of a call state, as the system sends it.
     */
    private void phone(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startedService() {
        Intent started = host.getNextStartedService();
        // This returns null when no service has been started since the last call.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void ringingInAllContactsModeShowsTheCallScreenAndTheCallsEndStopsIt() {
        // Nothing is stored in the preferences here, and the test expects all-contacts behaviour
        // from that.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        assertEquals(CallerService.class.getName(), startedService());
        // The receiver keeps the number in a static field.
        assertEquals("5550001", CallReceiver.incomingNumber);

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550001");
        // Going off hook and then hanging up each stop CallerService once.
        assertEquals(CallerService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550001");
        assertEquals(CallerService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        assertFalse(camera.getTorchMode("0"));
    }

    @Test
    public void ringingOutsideAllContactsModeShowsTheCallScreenOnlyForAStoredNumber() {
        // This switches to per-number mode, with a video stored only for 5550002 in VideoSave.
        prefs().setBoolean("checkAllConService", false);
        app().getSharedPreferences("VideoSave", Context.MODE_PRIVATE).edit().putString("5550002", "/videos/a.mp4").commit();

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550003");
        assertNull(startedService());
        // The first call ends before the next one rings.
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550003");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        assertEquals(CallerService.class.getName(), startedService());
    }

    @Test
    public void aStoredNumberInAllContactsModeRingsOnceAndBlinksTheTorch() {
        prefs().setBoolean("flash", true);
        app().getSharedPreferences("VideoSave", Context.MODE_PRIVATE).edit().putString("5550002", "/videos/a.mp4").commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        assertEquals(CallerService.class.getName(), startedService());
        // A number covered both by all-contacts mode and by its own entry still starts the service
        // only once.
        assertNull(startedService());
        // The flash preference also lights the torch while ringing.
        assertTrue(camera.getTorchMode("0"));
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550002");
    }

    @Test
    public void aMissingPermissionStartsNothing() {
        // Everything else stays granted from setUp; only the camera is denied.
        host.denyPermissions(Manifest.permission.CAMERA);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        assertNull(startedService());
    }

    @Test
    public void withFlashOnTheTorchBlinksWhileRinging() {
        prefs().setBoolean("flash", true);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        // Timeline: the torch is on at the ring, off after 300 ms and on again after 600 ms, as
        // the looper's clock is advanced.
        assertTrue(camera.getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(camera.getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(camera.getTorchMode("0"));

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550001");
        // 900 ms after answering, which is three 300 ms steps, the torch is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(camera.getTorchMode("0"));
    }
}
