/*
 * Checks background theme choice. Tapping a bundled theme, or picking a gallery image through
 * ACTION_PICK, should store the theme and a flag telling the two kinds apart. It should also store
 * a smaller blurred copy as a file and set defaultCheck. For a bundled theme the screen is then
 * expected to return RESULT_OK, and any picked theme is expected to finish the screen. Reopening
 * the screen should mark only the stored theme as selected.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * Builds a new activity each time, so a second call reads the choice saved by the first.
     */
    private static ThemeActivity open() {
        return Robolectric.buildActivity(ThemeActivity.class).setup().get();
    }

    /**
     * The stored background is a blurred copy, a quarter of the 270x400 theme.
     */
    private static void assertBlurredCopyStored(Preference prefs) {
        // 270 / 4 = 67.5, truncated to 67, the width of the stored copy.
        assertEquals(67, BitmapFactory.decodeFile(prefs.getString("bgThemePath")).getWidth());
        assertTrue(prefs.getBoolean("defaultCheck"));
    }

    @Test
    public void anAssetThemeIsStoredAndMarked() {
        ThemeActivity themes = open();
        // Position 2 is the third cell, which maps to theme/bg3.jpg.
        Host.tap((RecyclerView) themes.findViewById(R.id.rcvbg), 2);

        Preference prefs = prefs();
        assertEquals("theme/bg3.jpg", prefs.getString("bgTheme"));
        // boolTheme is false for a bundled theme and true for a gallery image.
        assertFalse(prefs.getBoolean("boolTheme"));
        assertBlurredCopyStored(prefs);
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());

        // A freshly opened screen must show the selected marker on row 2 and hide it on row 1.
        RecyclerView grid = open().findViewById(R.id.rcvbg);
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.loutSelected).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.loutSelected).getVisibility());
    }

    @Test
    public void aGalleryImageIsStored() throws Exception {
        // The gallery file is a copy of bundled bg1.jpg, so it has the same 270x400 size and the
        // same 67-pixel check applies.
        File picture = new File(app().getCacheDir(), "picture.jpg");
        InputStream in = app().getAssets().open("theme/bg1.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read() returns -1 at the end of the asset.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        // A Uri that the screen can resolve to the cached picture's path.
        Uri picked = Host.pickedFile(picture.getPath());

        ThemeActivity themes = open();
        themes.findViewById(R.id.ivoption).performClick();
        // Tapping ivoption must start an image pick for a result.
        ShadowActivity.IntentForResult pick = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Returns the picked Uri as the result, as a gallery would.
        shadowOf(themes).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Preference prefs = prefs();
        // The stored theme is the Uri string itself, not a file path.
        assertEquals(picked.toString(), prefs.getString("bgTheme"));
        assertTrue(prefs.getBoolean("boolTheme"));
        assertBlurredCopyStored(prefs);
        assertTrue(themes.isFinishing());
    }
}
