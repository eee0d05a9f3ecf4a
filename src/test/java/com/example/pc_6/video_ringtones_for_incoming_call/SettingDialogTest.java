/*
 * Opens the settings dialog from HomeActivity and works each control in turn. The volume seek bar
 * should store its value and apply it to the music stream. The vibrate and flash rows should
 * toggle a stored flag and swap the row's on/off icon, and turning vibrate on should vibrate. The
 * share, privacy-policy and rate rows should each start an outside intent, and the dialog should
 * be closed by the end.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.nextStarted;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {

    /**
     * Returns the resource id the row's ImageView drawable was created from, so on/off state is
     * compared by drawable id rather than by pixels.
     */
    private static int icon(Dialog settings, int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsStoreVolumeVibrateAndFlashAndLinkOut() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnSettings).performClick();
        // The dialog the settings button just showed.
        Dialog settings = ShadowDialog.getLatestDialog();

        ((SeekBar) settings.findViewById(R.id.seekBarVolume)).setProgress(7);
        // Setting progress 7 is expected to save 7 under storeVolumeValue and also set the music
        // stream to 7.
        assertEquals(7, prefs().getInteger("storeVolumeValue"));
        assertEquals(7, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        settings.findViewById(R.id.lout_Vibrate).performClick();
        assertTrue(prefs().getBoolean("vibrate"));
        assertEquals(R.drawable.ic_on1, icon(settings, R.id.img_Vibrate));
        // Turning vibrate on is expected to vibrate with the pattern 0, 200, 500 ms.
        assertArrayEquals(new long[]{0, 200, 500}, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // A second tap turns the flag back off and restores the off icon.
        settings.findViewById(R.id.lout_Vibrate).performClick();
        assertFalse(prefs().getBoolean("vibrate"));
        assertEquals(R.drawable.ic_off1, icon(settings, R.id.img_Vibrate));

        settings.findViewById(R.id.lout_Flash).performClick();
        assertTrue(prefs().getBoolean("flash"));
        assertEquals(R.drawable.ic_on1, icon(settings, R.id.img_Flash));
        settings.findViewById(R.id.lout_Flash).performClick();
        assertFalse(prefs().getBoolean("flash"));

        settings.findViewById(R.id.lout_Share).performClick();
        // Share is wrapped in a chooser whose inner intent is ACTION_SEND.
        Intent share = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.lout_Privacy_Policy).performClick();
        // The privacy row opens the URL kept in the policy_url string resource.
        assertEquals(home.getString(R.string.policy_url), nextStarted(home).getDataString());
        settings.findViewById(R.id.lout_RateUs).performClick();
        assertEquals("market://details?id=com.sampledev.video.ringtone", nextStarted(home).getDataString());
        // By the end of the link taps the dialog must no longer be showing.
        assertFalse(settings.isShowing());
    }
}
