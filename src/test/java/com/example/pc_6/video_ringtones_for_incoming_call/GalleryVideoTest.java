/*
 * Drives a video picked from the gallery through trimming to the preview screen, and checks what
 * each step starts and stores. The clips are real files that ffmpeg writes to the test's external
 * storage directory, and their length is registered with Robolectric's media retriever shadow. The
 * saved audio is read back with mp3agic. pick walks from the video screen to the picker's answer,
 * clip makes the input file, and trim sets the two seek bars and confirms. Each screen is built
 * from the intent the previous one started, which Host.nextStarted takes once background work has
 * produced it.
 */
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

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
        // The gallery is built from the very intent the video screen started, so any extras on
        // that intent reach it.
        GalleryView gallery = Robolectric.buildActivity(GalleryView.class, galleryIntent).setup().get();
        Intent pick = nextStarted(gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The answer is delivered against the pick intent the gallery started, which is how
        // Robolectric matches a result to its request; data is null for a cancel.
        shadowOf(gallery).receiveResult(pick, resultCode, data);
        return gallery;
    }

    /**
     * A 4-second clip on the device made by ffmpeg from its test sources.
     */
    private static File clip(String name, String... sources) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), name);
        // The storage directory may not exist yet, and ffmpeg cannot write into a missing folder.
        clip.getParentFile().mkdirs();
        // For the sources "testsrc=size=160x120" and "sine=frequency=500", the command becomes
        // ffmpeg -loglevel error -y -f lavfi -i testsrc=size=160x120:duration=4 -f lavfi -i
        // sine=frequency=500:duration=4 -shortest <path>; -y overwrites a clip left over from an
        // earlier run.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error", "-y"));
        for (String source : sources) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", source + ":duration=4"));
        }
        command.addAll(Arrays.asList("-shortest", clip.getPath()));
        // ffmpeg must be on the path of the machine running the tests, and any nonzero exit fails
        // the test here, before the app ever sees the file.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        // the device's media framework reads the clip's length
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        return clip;
    }

    /**
     * The start is the start bar's progress in seconds, but the length bar counts from one second,
     * so a length of 2 is progress 1; the tests then expect trim(t, 1, 2) to give a two-second
     * audio.
     */
    private static void trim(TrimmerActivity trimmer, int start, int length) {
        ((SeekBar) trimmer.findViewById(R.id.seekStart)).setProgress(start);
        ((SeekBar) trimmer.findViewById(R.id.seekLength)).setProgress(length - 1);
        trimmer.findViewById(R.id.btnDone).performClick();
    }

    @Test
    public void aPickedVideosPartBecomesTheRingtoneAudioAndIsPreviewed() throws Exception {
        Host.flashFeature();
        File clip = clip("beach.mp4", "testsrc=size=160x120", "sine=frequency=500");

        // Host.pickedFile makes the content URI the picker answers with resolve to the clip's
        // path.
        GalleryView picker = pick(Activity.RESULT_OK, new Intent().setData(Host.pickedFile(clip.getPath())));
        Intent trim = nextStarted(picker);
        assertEquals(TrimmerActivity.class.getName(), className(trim));
        // The gallery finishes itself once it has handed the clip to the trimmer.
        assertTrue(picker.isFinishing());

        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        // This takes 2 seconds starting at second 1 of the 4-second clip.
        trim(trimmer, 1, 2);
        Intent preview = nextStarted(trimmer);
        assertEquals(PreviewSetActivity.class.getName(), className(preview));

        // The audio is named after the clip, so beach.mp4 gives beach.mp3, in the app's folder on
        // external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "Video Ringtone/audios/beach.mp3");
        Mp3File audio = new Mp3File(saved);
        assertEquals("beach", audio.getId3v2Tag().getTitle());
        assertEquals(2, audio.getLengthInSeconds());
        // trimmed again, the new part replaces the audio saved under the same name
        TrimmerActivity again = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        trim(again, 1, 3);
        // The test relies on the preview's start to know that the second encoding has finished
        // writing the file.
        nextStarted(again);
        assertEquals(3, new Mp3File(saved).getLengthInSeconds());

        PreviewSetActivity set = Robolectric.buildActivity(PreviewSetActivity.class, preview).setup().get();
        // The preview plays the picked video itself, as a file URI, not the extracted audio.
        assertEquals(Uri.fromFile(clip).toString(), shadowOf((VideoView) set.findViewById(R.id.video)).getVideoPath());
        Host.grantCallPermissions();
        set.findViewById(R.id.btnSetForAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loutAllContacts).performClick();
        assertEquals(Uri.fromFile(clip).toString(), Host.prefs().getString("videouri"));
        assertTrue(Host.prefs().getBoolean("alvideo"));
    }

    @Test
    public void aVideoWithoutSoundGivesNoAudioAndNoPreview() throws Exception {
        // There is only a video source, so the clip has no audio stream.
        File clip = clip("silent.mp4", "testsrc=size=160x120");
        // The trimmer is built straight from an intent carrying the path, with no gallery
        // involved, and Done is pressed with the bars at their defaults.
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class,
                new Intent().putExtra(VideoThemeActivity.EXTRA_VIDEO_PATH, clip.getPath())).setup().get();
        trimmer.findViewById(R.id.btnDone).performClick();
        // The failure is reported by a toast that can appear only after background work, so the
        // test polls for its text instead of checking once.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Audio could not be made from this video".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(trimmer).getNextStartedActivity());
    }

    @Test
    public void aCancelledPickStartsNothing() throws Exception {
        // After a cancel nothing follows, so only the picker's own start is awaited inside pick;
        // calling nextStarted here would time out.
        GalleryView picker = pick(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(picker.isFinishing());
    }
}
