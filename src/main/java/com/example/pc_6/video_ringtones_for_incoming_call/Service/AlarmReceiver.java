/*
 * Runs a self-renewing check that posts a daily reminder notification. Each broadcast first arms a
 * one-shot alarm for this same receiver a minute ahead, then compares the current hour with the
 * hours listed in the notification_time string resource. The "daily" preference carries state
 * between broadcasts: it is set once a notification is posted in a matching hour and cleared in
 * any hour that does not match. With listed hours 9 and 10, the flag stays set from 9:00 to 10:59,
 * so that stretch yields one notification, not two. Tapping the notification opens PlayScreen.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.example.pc_6.video_ringtones_for_incoming_call.R;
import com.example.pc_6.video_ringtones_for_incoming_call.PlayScreen;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
    Preference mPreference;
    /**
     * Preference key of the flag that marks a notification as already posted for the current
     * stretch of matching hours.
     */
    public static final String daily_pref = "daily";
    /**
     * Filled on every onReceive before checkForHour reads it; each entry must be a bare integer
     * hour, because checkForHour parses it with Integer.parseInt.
     */
    String[] hourCheck;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("Dev-morgan : ", "Alarm Receiver");
        Log.d("RRR", "Receiver");

        hourCheck = context.getString(R.string.notification_time).split(",");
        mPreference = new Preference(context);
        intent.getStringExtra("first");

        // reschedule this receiver one minute from now
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("first", "second");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is one-shot, so the minute-by-minute chain goes on only because each run arms the
        // next one; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so arming
        // again replaces the pending alarm instead of adding a second.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(context, 0, i, PendingIntent
                .FLAG_UPDATE_CURRENT));

        // HOUR_OF_DAY is 0 to 23 in the device time zone, so the listed hours must use that range.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Boolean isDaily = mPreference.getBoolean(daily_pref);
        Log.d("HHH", "" + hour);

        // Example: with hours "9,18", the first run at 9:00 finds the flag clear, posts and sets
        // it; runs at 9:01 to 9:59 skip; the run at 10:00 clears it, so 18:00 posts again.
        if (checkForHour(hour))
        {
            Log.d("HHH", "Hour matched");
            if (!isDaily)
            {
                showNotification(context, context.getString(R.string.notification_tital), context
                        .getString(R.string.notification_message));
                mPreference.setBoolean(daily_pref, true);
            }
        }
        else
        {
            // Clearing on every non-matching run is what lets the next listed hour post again.
            mPreference.setBoolean(daily_pref, false);
        }

        Log.d("HHH", "func end");
    }

    /**
     * Builds a high-priority, auto-cancelling notification whose tap opens PlayScreen, using a
     * channel on Android 8 and later and a plain builder before that, then posts it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(Context context, String title, String messages)
    {
        NotificationManager mNotificationManager;
        Notification.Builder mBuilder;
        NotificationChannel notificationChannel;
        String NOTIFICATION_CHANNEL_ID = "notification_id";
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent
                (context, PlayScreen.class), 0);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel; creating a channel with an id that
        // already exists does not add a second one, so repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channel_name = "notification";
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channel_name,
                    NotificationManager.IMPORTANCE_HIGH);
            mBuilder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID).setSmallIcon
                    (R.drawable.ic_launcher_background).setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(resultPendingIntent).setContentTitle(title).setContentText
                            (messages).setAutoCancel(true);

            mBuilder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

            if (mNotificationManager != null)
            {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        else
        {
            mBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher_background)
                    .setPriority(Notification.PRIORITY_HIGH).setContentIntent(resultPendingIntent)
                    .setContentTitle(title).setContentText(messages).setAutoCancel(true);

            mBuilder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        }

        // setColor only exists from Lollipop, which is why the older branch sets only the icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_background);
            mBuilder.setColor(context.getResources().getColor(R.color.black));
        }
        else
        {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_background);
        }

        mBuilder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

        if (mNotificationManager != null)
        {
            // The id comes from the clock cut to an int, so notifications posted at different
            // moments get different ids and do not replace one another.
            mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        }
    }

    /**
     * Linear scan that returns true on the first entry equal to the hour; for example {"9","18"}
     * with 18 returns true and with 10 returns false.
     */
    boolean checkForHour(int givenHour)
    {
        for (String s : hourCheck)
        {

            if (Integer.parseInt(s) == givenHour)
            {
                return true;
            }
        }
        return false;
    }
}
