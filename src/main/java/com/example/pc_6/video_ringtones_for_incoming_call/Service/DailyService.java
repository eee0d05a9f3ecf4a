package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service kept alive with START_STICKY. Registering sends the first broadcast to AlarmReceiver,
 * which then schedules itself again every minute.
 */
public class DailyService extends Service {
    Context context;
    AlarmReceiver ar;


    public DailyService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerAlarmReceiver();
        Log.i("Dev-krushna : ", "Daily Service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerAlarmReceiver; the alarm that AlarmReceiver scheduled stays set.
        unregisterAlarmReceiver();
    }

    public void registerAlarmReceiver() {
        Intent in = new Intent(getBaseContext(), AlarmReceiver.class);
        in.putExtra("first", "first");
        sendBroadcast(in);
    }

    public void unregisterAlarmReceiver() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

}
