/*
 * Checks the daily reminder under Robolectric. Creating DailyService should schedule an alarm and
 * post one notification that opens PlayScreen. AlarmReceiver is then called directly with
 * Host.localHour set to different hours. It should post at most one notification per listed hour
 * and none in other hours. The default time zone is captured when the test object is built and
 * restored after each test, so any change made while setting the hour does not leak into later
 * tests.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.pc_6.video_ringtones_for_incoming_call.Host;
import com.example.pc_6.video_ringtones_for_incoming_call.PlayScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.TimeZone;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    private final TimeZone zone = TimeZone.getDefault();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Shadow of the real notification manager, so notifications can be counted and inspected.
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void alarm() {
        // Calls the receiver directly instead of waiting for AlarmManager to fire it.
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class));
    }

    @Test
    public void dailyServiceStartsTheAlarmThatNotifiesInAListedHour() {
        Host.localHour(10);
        Robolectric.buildService(DailyService.class).create();
        // Runs the main-looper work that creating the service queued, so the first notification is
        // posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(PlayScreen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service must also have left an alarm scheduled for later runs.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void notifiesOncePerListedHourAndNeverOutsideOne() {
        Host.localHour(10);
        alarm();
        // A second alarm in the same hour adds nothing, so the count stays 1.
        alarm();
        assertEquals(1, notifications.size());

        Host.localHour(11);
        alarm();
        // Hour 11 is not a notifying hour, so the count is unchanged.
        assertEquals(1, notifications.size());

        Host.localHour(19);
        alarm();
        // Hour 19 is another listed hour, so it adds a second notification.
        assertEquals(2, notifications.size());
    }
}
