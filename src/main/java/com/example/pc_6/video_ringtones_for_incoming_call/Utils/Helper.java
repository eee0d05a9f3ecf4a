/*
 * Static helpers plus one instance method that needs a Context. populateContacts reads one Contact
 * per phone number from the contacts provider, and getHeaderList filters that list and sorts it by
 * name; checkGroup looks up a contact group by its title. blurAsset and blurGallery decode a
 * bitmap from an asset or from a file and pass it through the same downscale-and-box-blur step,
 * which returns null when decoding fails. enableSound reads the volume that SettingDialog saved
 * under storeVolumeValue through Preference.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.example.pc_6.video_ringtones_for_incoming_call.Contact.Contact;
import com.example.pc_6.video_ringtones_for_incoming_call.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Contacts, messages, download paths, blurred backgrounds and the ringtone volume.
 */
public class Helper {
    /**
     * Used only by enableSound, for the audio service and the preferences.
     */
    private final Context context;

    public Helper(Context context) {
        this.context = context;
    }

    /**
     * Every phone number of the device's contacts, with the contact's id and display name.
     */
    public static ArrayList<Contact> populateContacts(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null);
        // With no cursor the list is returned empty, never null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is the contact id, 1 the name, 2 the
                // number.
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * The contacts that have a name and a number, in name order.
     */
    public static ArrayList<Contact> getHeaderList(ArrayList<Contact> list) {
        ArrayList<Contact> headerList = new ArrayList<>();
        for (Contact contact : list) {
            // Rows without a name or a number are dropped first, because the comparator calls
            // getName on both sides.
            if (contact.getName() != null && contact.getNumber() != null) {
                headerList.add(contact);
            }
        }
        Collections.sort(headerList, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact1, Contact contact2) {
                // Case-insensitive, so "Alice", "bob", "Carol" sort in that order; a plain
                // compareTo would put "bob" after "Carol". The sort is stable, so equal names keep
                // the provider's order.
                return contact1.getName().compareToIgnoreCase(contact2.getName());
            }
        });
        return headerList;
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String message) {
        Log.i(Constant.TAG, message);
    }

    /**
     * True when the device already has a contact group with this title.
     */
    public static boolean checkGroup(Context context, String name) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID}, ContactsContract.Groups.TITLE + " = ?",
                new String[]{name}, null);
        // A null cursor counts as no such group.
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * The hidden external folder that downloaded videos are saved to.
     */
    public static String getDownPath(Context context) {
        // Builds the path only; the folder is not created here.
        return new File(Environment.getExternalStorageDirectory(),
                "." + context.getString(R.string.app_name)).getAbsolutePath();
    }

    /**
     * The URL's last path segment, decoded: "http://host/my%20clip.mp4" gives "my clip.mp4".
     */
    public static String getFileNameFromURL(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    public static Bitmap blurAsset(Activity activity, String assetPath) {
        try {
            InputStream stream = activity.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return blur(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap blurGallery(Activity activity, String filePath) {
        // decodeFile returns null for a missing or unreadable file, and blur passes that null on.
        return blur(BitmapFactory.decodeFile(filePath));
    }

    /**
     * A box blur of radius 3 over a copy scaled to a quarter of the size.
     */
    private static Bitmap blur(Bitmap source) {
        if (source == null) {
            return null;
        }
        // Working at a quarter of the size cuts the pixel work about sixteenfold and widens the
        // visible blur. Math.max keeps images narrower than 4 pixels at 1 pixel rather than 0,
        // which createScaledBitmap rejects.
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the borders, so a corner pixel averages a 4x4 block of
                // 16 pixels and an inner pixel a 7x7 block of 49.
                for (int dy = Math.max(0, y - radius); dy <= Math.min(height - 1, y + radius); dy++) {
                    for (int dx = Math.max(0, x - radius); dx <= Math.min(width - 1, x + radius); dx++) {
                        int pixel = pixels[dy * width + dx];
                        // The unsigned shift makes an opaque alpha of 0xFF add 255 rather than a
                        // negative value.
                        a += pixel >>> 24;
                        r += (pixel >> 16) & 0xFF;
                        g += (pixel >> 8) & 0xFF;
                        b += pixel & 0xFF;
                        count++;
                    }
                }
                // The sums fit easily in an int, at most 49 times 255; integer division rounds
                // each average down.
                blurred[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        // The caller gets the quarter-size bitmap, not one the size of the source.
        return Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Applies the ringtone volume saved by SettingDialog to the music stream that the video plays
     * on, and plays the video at the full volume of that stream.
     */
    public void enableSound(MediaPlayer mediaPlayer) {
        int volume = new Preference(context).getInteger("storeVolumeValue");
        // A saved 0, which is also what an unsaved key reads as, leaves the system stream volume
        // unchanged.
        if (volume > 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Flag 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        // Player volume 1.0 is relative to the stream, so the stream level alone sets the
        // loudness.
        mediaPlayer.setVolume(1f, 1f);
    }
}
