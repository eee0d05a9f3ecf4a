/*
 * Checks navigation from launch. Offline, the launch activity should start AdActivity and finish
 * itself, and AdActivity's start button should open HomeActivity. HomeActivity should start
 * DailyService when it is set up. Its four buttons should open their screens, and its settings
 * button should show a dialog holding the volume seek bar.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.example.pc_6.video_ringtones_for_incoming_call.Service.DailyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.className;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsThroughTheAppListToHome() throws Exception {
        // Offline, so the splash step does not wait on any network load.
        Host.online(false);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(PlayScreen.class, launch).setup().get();

        // The splash screen has already started AdActivity by the end of setup, and is finishing.
        Intent toAds = nextStarted(splash);
        assertEquals(AdActivity.class.getName(), className(toAds));
        assertTrue(splash.isFinishing());

        // Built from the same intent the splash screen sent.
        Activity ads = Robolectric.buildActivity(AdActivity.class, toAds).setup().get();
        ads.findViewById(R.id.btn_start).performClick();
        assertEquals(HomeActivity.class.getName(), className(nextStarted(ads)));
    }

    @Test
    public void homeOpensEveryScreenAndStartsTheDailyService() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Setting up HomeActivity alone is expected to start DailyService.
        assertEquals(DailyService.class.getName(), className(shadowOf(app()).getNextStartedService()));

        // Parallel arrays: tapping buttons[i] must start screens[i].
        int[] buttons = {R.id.btnVideoRingtone, R.id.btnBackground, R.id.btnCallButtons, R.id.btnPreview};
        Class<?>[] screens = {VideoThemeActivity.class, ThemeActivity.class, SelectButtonActivity.class,
                VideoPreviewActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // nextStarted takes each intent in turn, so every check sees only the intent its own
            // tap started.
            assertEquals(screens[i].getName(), className(nextStarted(home)));
        }

        home.findViewById(R.id.btnSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertTrue(settings.findViewById(R.id.seekBarVolume) != null);
    }
}
