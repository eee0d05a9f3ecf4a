/*
 * Wraps the private SharedPreferences file "video_ringtone" with typed getters and setters, and
 * every instance reads that same file. Missing keys read as null, false or 0 unless a default is
 * passed.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class Preference {
    private final SharedPreferences preferences;

    public Preference(Context context) {
        preferences = context.getSharedPreferences("video_ringtone", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply writes to disk in the background, but later reads see the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInteger(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
