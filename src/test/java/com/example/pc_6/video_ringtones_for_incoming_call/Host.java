/*
 * Test helpers that stand in for the device and drive the app. They set network state, the camera
 * flash feature, permissions and settings, and the default time zone, and they register content
 * providers for contacts and the media picker, all through Robolectric shadows or static fields
 * the providers read. The waiting helpers run the main looper between short sleeps, so that work
 * handed back from background threads gets to run. nextStarted, row and tap build on these to
 * follow started activities and to touch list rows. The contact and picked-file data live in
 * static fields, so each call replaces what an earlier one set.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pc_6.video_ringtones_for_incoming_call.Service.NLService;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device gives the app in the tests: network, permissions, contacts, the media picker's
 * file, the clock's hour; and ways to wait for the app's background work.
 */
public class Host {
    /**
     * The order matters: the preview test compares the app's permission request with this array
     * element by element.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each call returns a new Preference over the application; tests read and write the app's
     * preferences through it.
     */
    public static Preference prefs() {
        return new Preference(app());
    }

    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi network; offline means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void flashFeature() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * Everything the call screen needs: the runtime permissions, drawing over other apps and the
     * enabled notification listener.
     */
    public static void grantCallPermissions() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        // The value is the app's listener component flattened to its package/class string.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NLService.class).flattenToString());
    }

    /**
     * Sets the default time zone so that the local hour now is the given one.
     */
    public static void localHour(int hour) {
        // Whole hours since the epoch, taken modulo 24, give the current UTC hour.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // The double modulo keeps the difference in 0..23 even when hour is below the UTC hour,
        // and offsets above 12 then turn negative, so the zone stays between GMT-11 and GMT+12.
        // For example, hour 20 at UTC hour 2 gives 18, then -6, which is GMT-06:00; hour 2 at UTC
        // hour 20 gives (-18 % 24 + 24) % 24 = 6, which is GMT+06:00.
        long offset = ((hour - utcHour) % 24 + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        // %+03d writes a sign and two digits, as +05 or -06, which is the GMT+hh:mm form that
        // TimeZone.getTimeZone accepts for custom zones.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * Runs the main looper while background work goes on, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 20 seconds it gives up with an AssertionError, so a condition that never holds
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so one that already holds returns at once without
        // running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Each pass sleeps 20 ms for the background threads and then runs the tasks that are
            // due on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper for a while, as background work that nothing waits for goes on.
     */
    public static void settle(long ms) throws InterruptedException {
        // This runs in 20 ms steps and rounds up: 50 ms gives three passes and 60 ms of sleep,
        // while zero or less does nothing.
        for (long waited = 0; waited < ms; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Intent nextStarted(final Activity activity) throws Exception {
        // A one-element array is used because the anonymous Callable can only write through a
        // final local.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the intent off the shadow's queue of started activities, so a
                // later nextStarted on the same activity returns the next start, not the same one.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static String className(Intent intent) {
        // An implicit intent has no component, so this throws a NullPointerException for it.
        return intent.getComponent().getClassName();
    }

    /**
     * The row at the position of a laid-out RecyclerView.
     */
    public static View row(RecyclerView recyclerView, int position) {
        // Idling first lets layout posted to the main looper run, so the view holder exists; for a
        // position that is not laid out, the lookup returns null and reading itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger's tap on the row at the position, as the RecyclerView's touch listeners see it.
     */
    public static void tap(RecyclerView recyclerView, int position) {
        View row = row(recyclerView, position);
        // The row's left and top are relative to the RecyclerView, so this is the row's centre in
        // the coordinates the RecyclerView dispatches with.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // A down at time 0 and an up at 10 ms at the same point, with no move events between them,
        // make up the whole gesture.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Whether a visible TextView in the view tree shows the text.
     */
    public static boolean shows(View view, String text) {
        // An invisible or gone view hides its whole subtree, so the search stops here before
        // looking at its children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The text must match exactly, compared with the TextView's text as a string.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The children are searched depth first, stopping at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The device's contacts, each {id, name, number}, and its contact groups.
     */
    public static void contacts(List<String[]> phones, List<String> groups) {
        // The data is held in static fields so the provider instance Robolectric creates can read
        // it; each call registers a new provider under the contacts authority.
        Contacts.phones = phones;
        Contacts.groups = groups;
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    /**
     * The file that the media picker answers with.
     */
    public static Uri pickedFile(String path) {
        // The path is static for the same reason as the contacts, and each call registers a new
        // provider under the media authority.
        Media.path = path;
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // Media.query never examines the row id in this URI.
        return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/file/1");
    }

    public static class Contacts extends ContentProvider {
        static List<String[]> phones = new ArrayList<>();
        static List<String> groups = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries are routed by the first path segment, phone_lookup, data or groups; any
            // other path gives null.
            String path = uri.getPathSegments().get(0);
            if (path.equals("phone_lookup")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.PHOTO_URI});
                for (String[] phone : phones) {
                    // The number looked up is the last path segment, trimmed, compared exactly
                    // with each entry's third element; every match yields a row holding that
                    // entry's name and no photo.
                    if (phone[2].equals(uri.getLastPathSegment().trim())) {
                        cursor.addRow(new Object[]{phone[1], null});
                    }
                }
                return cursor;
            }
            if (path.equals("data")) {
                // Each {id, name, number} entry fills the caller's projection in order, so the
                // projection must have three columns or MatrixCursor rejects the row.
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String[] phone : phones) {
                    cursor.addRow(phone);
                }
                return cursor;
            }
            if (path.equals("groups")) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String group : groups) {
                    // A group matches when it equals the first selection argument, giving one row
                    // with the value 1 for each equal entry, so duplicates give several rows and a
                    // missing group gives none.
                    if (group.equals(args[0])) {
                        cursor.addRow(new Object[]{1});
                    }
                }
                return cursor;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it needs no setup because its data is
            // static.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Media extends Contacts only to reuse the stubbed insert, update, delete and getType methods.
     */
    public static class Media extends Contacts {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any URI yields a single row holding the path, so the projection must ask for exactly
            // one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }
}
