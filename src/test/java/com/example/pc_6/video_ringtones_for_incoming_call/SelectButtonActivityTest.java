/*
 * Checks that picking a call button style in SelectButtonActivity's grid stores that style's
 * thumbnail and two call images as asset URIs, closes the screen, and moves the selection mark to
 * the chosen style when the screen is opened again.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.prefs;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectButtonActivityTest {

    private static SelectButtonActivity open() {
        return Robolectric.buildActivity(SelectButtonActivity.class).setup().get();
    }

    @Test
    public void aStyleIsStoredAndMarked() {
        SelectButtonActivity buttons = open();
        RecyclerView grid = buttons.findViewById(R.id.rcvcall);
        // With no style stored, the first row is marked.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.loutSelected).getVisibility());
        Host.tap(grid, 1);

        // Row 1 is style c1: its thumbnail and images 0 and 1 from its call folder go under scall,
        // cgreen and cred.
        assertEquals("file:///android_asset/callthumb/c1.png", prefs().getString(Constant.scall));
        assertEquals("file:///android_asset/call/c1/0.png", prefs().getString(Constant.cgreen));
        assertEquals("file:///android_asset/call/c1/1.png", prefs().getString(Constant.cred));
        assertTrue(buttons.isFinishing());

        // A new instance reads the stored style, so only row 1 is marked.
        RecyclerView marked = open().findViewById(R.id.rcvcall);
        assertEquals(View.GONE, row(marked, 0).findViewById(R.id.loutSelected).getVisibility());
        assertEquals(View.VISIBLE, row(marked, 1).findViewById(R.id.loutSelected).getVisibility());
    }
}
