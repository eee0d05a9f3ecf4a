package com.example.pc_6.video_ringtones_for_incoming_call.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.request.RequestOptions;
import com.example.pc_6.video_ringtones_for_incoming_call.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Preference keys, asset folders, the video-list URL and small shared helpers.
 */
public class Constant {
    public static final String TAG = "VideoRingtone";

    // Preference keys of the chosen call buttons: the thumbnail, the accept and the decline image
    public static final String scall = "scall";
    public static final String cgreen = "cgreen";
    public static final String cred = "cred";
    public static final String data = "data";

    // Asset folders: callFolder/c<N>/0.png accepts, callFolder/c<N>/1.png declines, and
    // cthumbFolder holds the thumbnail of each style N in the same sorted order.
    public static final String callFolder = "call";
    public static final String cthumbFolder = "callthumb";

    // Back presses between two showings of the rating dialog
    public static final int rateCnt = 5;
    public static int cfrom = 0;

    // The video list of the content stand-in (stubs/java/contentserver) on this machine
    public static final String DataCallingURL = "http://localhost:8765/videos";

    /**
     * Glide options: the launcher background shows until the image loads, and thumoption also
     * crops to fill.
     */
    public static final RequestOptions albumoption = new RequestOptions().placeholder(R.drawable.ic_launcher_background);
    public static final RequestOptions thumoption = new RequestOptions().placeholder(R.drawable.ic_launcher_background).centerCrop();

    /**
     * Calendar carries over months and years, so 3 days after the 30th of a 31-day month is the
     * 2nd of the next. Negative days go back.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * False when there is no active network or it is not connected. Needs the network-state
     * permission.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
