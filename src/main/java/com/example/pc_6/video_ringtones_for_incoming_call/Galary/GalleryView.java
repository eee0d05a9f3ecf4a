/*
 * Opens the system picker for a video, turns the picked content Uri into a file path by querying
 * its DATA column, and starts TrimmerActivity with that path under EXTRA_VIDEO_PATH. The activity
 * shows no screen of its own and finishes after every result, whether or not a path was found.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Galary;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.example.pc_6.video_ringtones_for_incoming_call.TrimmerActivity;
import com.example.pc_6.video_ringtones_for_incoming_call.VideoThemeActivity;

/**
 * Lets the user pick a video from the device and hands its file path to TrimmerActivity.
 */
public class GalleryView extends AppCompatActivity {
    private static final int REQUEST_PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on a fresh start; after a re-creation the picker is already open and its
        // result still comes back here, so launching again would stack a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null) {
            // Resolves the picked content Uri to a file path through the DATA column.
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
            if (cursor != null) {
                // An empty cursor starts nothing.
                if (cursor.moveToFirst()) {
                    startActivity(new Intent(this, TrimmerActivity.class)
                            .putExtra(VideoThemeActivity.EXTRA_VIDEO_PATH, cursor.getString(0)));
                }
                cursor.close();
            }
        }
        // Also runs on cancel and on any other request code, so the user never returns to a blank
        // activity.
        finish();
    }
}
