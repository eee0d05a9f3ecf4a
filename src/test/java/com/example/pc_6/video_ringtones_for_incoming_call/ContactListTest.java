/*
 * Robolectric tests of ContactList, opened for one video path through SetVideoURI, over three
 * contacts and an existing group named Family. The VideoSave preferences map numbers to videos,
 * and only 222 is saved with this video, so only 222 starts selected. The tests cover name order
 * and filtering, row toggling, select-all, the Done result's CheckAllSelect and Data_V extras, a
 * click made while loading, and creating a group.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pc_6.video_ringtones_for_incoming_call.Contact.ContactAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.example.pc_6.video_ringtones_for_incoming_call.Host.app;
import static com.example.pc_6.video_ringtones_for_incoming_call.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    /**
     * Number 222 is saved with this video and 333 with another one.
     */
    private static final String VIDEO = "/videos/a.mp4";
    private ContactList list;
    private RecyclerView rows;

    @Before
    public void open() throws Exception {
        // Listed out of name order and with one lowercase name, to exercise the case-insensitive
        // sort.
        Host.contacts(Arrays.asList(new String[]{"1", "carol", "333"}, new String[]{"2", "Alice", "111"},
                new String[]{"3", "Bob", "222"}), Collections.singletonList("Family"));
        // commit writes synchronously, before the activity is built.
        app().getSharedPreferences("VideoSave", Context.MODE_PRIVATE).edit()
                .putString("222", VIDEO).putString("333", "/videos/other.mp4").commit();
        list = Robolectric.buildActivity(ContactList.class,
                new Intent(app(), ContactList.class).putExtra("SetVideoURI", VIDEO)).setup().get();
        rows = list.findViewById(R.id.rcvclist);
        // The adapter is set only after the contacts finish loading in the background.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
    }

    private String name(int position) {
        return ((TextView) row(rows, position).findViewById(R.id.tvname)).getText().toString();
    }

    private Intent done() {
        list.findViewById(R.id.loutDone).performClick();
        return shadowOf(list).getResultIntent();
    }

    @Test
    public void showsContactsByNameWithThisVideosNumbersChecked() throws Exception {
        assertEquals("Alice", name(0));
        assertEquals("Bob", name(1));
        assertEquals("carol", name(2));
        // Only 222 starts selected: 333 belongs to another video and 111 has none.
        assertEquals(Collections.singletonList("222"), list.selectedContacts);

        ((ContactAdapter) rows.getAdapter()).getFilter().filter("car");
        // Filtering runs off the main thread, hence the wait for a single row.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("carol", name(0));
    }

    @Test
    public void rowTapsToggleAndDoneReturnsTheNumbers() {
        // Selects row 0 (Alice, 111) and deselects row 1 (Bob, 222, preselected), which leaves
        // only 111.
        row(rows, 0).performClick();
        row(rows, 1).performClick();
        Intent result = done();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Not everything is selected, so CheckAllSelect is false and Data_V carries the chosen
        // numbers.
        assertFalse(result.getBooleanExtra("CheckAllSelect", true));
        assertEquals(Collections.singletonList("111"), result.getSerializableExtra("Data_V"));
    }

    @Test
    public void selectAllReturnsAllAndClearingItLeavesNothingToReturn() {
        // The first click selects all three; the second clears them all, including the preselected
        // 222.
        list.findViewById(R.id.loutCheckClick).performClick();
        assertEquals(3, list.selectedContacts.size());
        list.findViewById(R.id.loutCheckClick).performClick();
        assertTrue(list.selectedContacts.isEmpty());
        // Done with nothing selected shows a toast and keeps the activity open.
        done();
        assertEquals("Please Select Any Contact", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());

        list.findViewById(R.id.loutCheckClick).performClick();
        // With everything selected, the result sets CheckAllSelect.
        assertTrue(done().getBooleanExtra("CheckAllSelect", false));
    }

    @Test
    public void selectAllWaitsForTheContactsToLoad() {
        // Holds the background loading task, so select-all is clicked before any contacts exist.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ContactList loading = Robolectric.buildActivity(ContactList.class,
                new Intent(app(), ContactList.class).putExtra("SetVideoURI", VIDEO)).setup().get();
        loading.findViewById(R.id.loutCheckClick).performClick();

        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // After loading, only the preselected 222 is chosen, so the early click left no select-all
        // behind.
        assertEquals(Collections.singletonList("222"), loading.selectedContacts);
    }

    @Test
    public void groupNameMustBeNewAndNotEmpty() {
        // The option icon opens the new-group dialog.
        list.findViewById(R.id.ivoption).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etname);

        // An empty name is refused with a toast.
        dialog.findViewById(R.id.ivdone).performClick();
        assertEquals("Name should not be empty", ShadowToast.getTextOfLatestToast());
        // Family already exists from open(), so this name is refused and the dialog stays open.
        name.setText("Family");
        dialog.findViewById(R.id.ivdone).performClick();
        assertEquals("Group already exits", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Friends");
        dialog.findViewById(R.id.ivdone).performClick();
        // A name that doesn't exist yet closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
