/*
 * Reads the picked video's duration, sizes two seek bars in whole seconds from it, and plays the
 * video, with the start bar seeking playback. Done writes the start, the length, the length in
 * milliseconds and the file Uri into VideoThemeActivity's static fields, sets PreviewSetActivity's
 * flags, and passes the path and the bare file name to AsyncTaskForAudioTrimer. All of these
 * statics are written before the task is created.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.pc_6.video_ringtones_for_incoming_call.Service.AsyncTaskForAudioTrimer;

import java.io.File;

/**
 * Plays the video picked in GalleryView and lets the user choose a start and a length in whole
 * seconds; Done extracts that part's audio and opens the preview with the video.
 */
public class TrimmerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Which way the user came: VideoThemeActivity sets 2 before opening the gallery.
     */
    public static int avint;

    VideoView videoView;
    SeekBar seekStart, seekLength;
    TextView txtStart, txtLength;
    String path;
    int totalSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        path = getIntent().getStringExtra(VideoThemeActivity.EXTRA_VIDEO_PATH);

        String durationMs = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing duration counts as one second, and any duration under one second is raised to
        // one, so both bars get a max of at least 0. For example, 125400 ms gives 125 seconds.
        totalSeconds = Math.max(1, durationMs == null ? 1 : Integer.parseInt(durationMs) / 1000);

        videoView = findViewById(R.id.trimVideo);
        txtStart = findViewById(R.id.txtStart);
        txtLength = findViewById(R.id.txtLength);
        seekStart = findViewById(R.id.seekStart);
        seekLength = findViewById(R.id.seekLength);
        // The start runs from 0 to the last whole second; the length, shown as progress + 1,
        // from 1 second to the whole video.
        seekStart.setMax(totalSeconds - 1);
        seekLength.setMax(totalSeconds - 1);
        // The length starts at its maximum, which is the whole video.
        seekLength.setProgress(totalSeconds - 1);
        seekStart.setOnSeekBarChangeListener(this);
        seekLength.setOnSeekBarChangeListener(this);
        showTimes();

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * The chosen length, cut so that the part ends within the video.
     */
    int length() {
        // A 10-second video with start 7 and length progress 9 (10 s) gives min(10, 10 - 7) = 3,
        // so the part runs from second 7 to second 10.
        return Math.min(seekLength.getProgress() + 1, totalSeconds - seekStart.getProgress());
    }

    void showTimes() {
        txtStart.setText(getString(R.string.trim_start) + ": " + seekStart.getProgress());
        txtLength.setText(getString(R.string.trim_length) + ": " + length());
    }

    void done() {
        File video = new File(path);
        String name = video.getName();
        // An index of 0 means a leading dot, as in ".clip", and the whole name is kept; "a.b.mp4"
        // becomes "a.b".
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        int length = length();
        VideoThemeActivity.startTime = String.valueOf(seekStart.getProgress());
        VideoThemeActivity.duration = String.valueOf(length);
        VideoThemeActivity.durationMillis = length * 1000;
        VideoThemeActivity.videoUri = Uri.fromFile(video);
        PreviewSetActivity.from = 0;
        PreviewSetActivity.isDef = true;
        // Stops playback while the audio is extracted.
        videoView.pause();
        new AsyncTaskForAudioTrimer(this, "Other", getString(R.string.app_name),
                getString(R.string.app_name), name, "mp3", "default", path, name);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == seekStart) {
            // Only the start bar moves playback, converted to milliseconds; the length bar changes
            // just its label.
            videoView.seekTo(progress * 1000);
        }
        // Both labels refresh for either bar, because the shown length also depends on the start.
        showTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
