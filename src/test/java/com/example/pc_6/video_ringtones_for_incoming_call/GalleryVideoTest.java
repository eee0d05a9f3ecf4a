package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.example.pc_6.video_ringtones_for_incoming_call.Galary.GalleryView;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.className;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryVideoTest {

    /**
     * "Select from gallery" on the video screen, and the gallery's answer to the pick.
     */
    private static GalleryView pick(int resultCode, Intent data) throws Exception {
        VideoThemeActivity videos = Robolectric.buildActivity(VideoThemeActivity.class).setup().get();
        videos.findViewById(R.id.btnSelectFromGallery).performClick();
        Intent galleryIntent = nextStarted(videos);
        assertEquals(GalleryView.class.getName(), className(galleryIntent));
        GalleryView gallery = Robolectric.buildActivity(GalleryView.class, galleryIntent).setup().get();
        Intent pick = nextStarted(gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(gallery).receiveResult(pick, resultCode, data);
        return gallery;
    }

    @Test
    public void aPickedVideosPartBecomesTheRingtoneAudioAndIsPreviewed() throws Exception {
        Host.flashFeature();
        File clip = new File(Environment.getExternalStorageDirectory(), "beach.mp4");
        clip.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x120:duration=4", "-f", "lavfi", "-i", "sine=frequency=500:duration=4",
                "-shortest", clip.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // the device's media framework reads the clip's length
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        GalleryView picker = pick(Activity.RESULT_OK, new Intent().setData(Host.pickedFile(clip.getPath())));
        Intent trim = nextStarted(picker);
        assertEquals(TrimmerActivity.class.getName(), className(trim));
        assertTrue(picker.isFinishing());

        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        ((SeekBar) trimmer.findViewById(R.id.seekStart)).setProgress(1);
        ((SeekBar) trimmer.findViewById(R.id.seekLength)).setProgress(1);
        trimmer.findViewById(R.id.btnDone).performClick();
        Intent preview = nextStarted(trimmer);
        assertEquals(PreviewSetActivity.class.getName(), className(preview));

        Mp3File audio = new Mp3File(new File(Environment.getExternalStorageDirectory(), "Video Ringtone/audios/beach.mp3"));
        assertEquals("beach", audio.getId3v2Tag().getTitle());
        assertEquals(2, audio.getLengthInSeconds());

        PreviewSetActivity set = Robolectric.buildActivity(PreviewSetActivity.class, preview).setup().get();
        assertEquals(Uri.fromFile(clip).toString(), shadowOf((VideoView) set.findViewById(R.id.video)).getVideoPath());
        Host.grantCallPermissions();
        set.findViewById(R.id.btnSetForAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loutAllContacts).performClick();
        assertEquals(Uri.fromFile(clip).toString(), Host.prefs().getString("videouri"));
        assertTrue(Host.prefs().getBoolean("alvideo"));
    }

    @Test
    public void aCancelledPickStartsNothing() throws Exception {
        GalleryView picker = pick(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(picker.isFinishing());
    }
}
