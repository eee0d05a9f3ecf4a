/*
 * Reacts to phone-state broadcasts by showing a video caller screen and blinking the camera flash
 * while a call rings. Each broadcast reads the incoming number into a static field and, when the
 * "inCall" preference is on, sorts the state: RINGING starts CallerService and, if the "flash"
 * preference is on, the blink loop, while OFFHOOK and IDLE stop both. The last state is kept in
 * the "laststate" preference, because each broadcast gets a new receiver instance. Calls are
 * handled either for every caller ("checkAllConService") or only for numbers saved as keys in the
 * "VideoSave" preferences. The static HomeActivity.call flag is what keeps the blink loop running
 * or ends it.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.pc_6.video_ringtones_for_incoming_call.HomeActivity;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import java.util.Map;

public class CallReceiver extends BroadcastReceiver
{
    Preference mPreference;
    Handler mHandler;
    Runnable mRunnable;
    /**
     * Copy of the "laststate" preference for this broadcast; it is written back after every state
     * handled.
     */
    String lastState;
    /**
     * Static, so the number survives after this short-lived receiver instance is gone and can be
     * read elsewhere in the process.
     */
    public static String incomingNumber;
    static PhoneStateListener customPhoneListener;

    /**
     * Every one of these must be granted on Android 6 and later before the caller screen is
     * started.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest
            .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Log.i("Dev-morgan : ", "CallReceiver");
        try
        {
            // Registers one listener for the process, and it only logs the call state.
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // TelephonyManager object
            if (customPhoneListener == null)
            {
                customPhoneListener = new CustomPhoneStateListener();
                telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            // Throws when the intent has no extras; the outer catch then logs it and drops the
            // whole broadcast.
            incomingNumber = intent.getExtras().getString("incoming_number");
            Log.i("DK_CallNumber : ", " CallReceiver : " + incomingNumber);

            // Only used to release the flash on OFFHOOK and IDLE; the blink loop uses
            // FlashHelper's static methods.
            FlashHelper mFlash = new FlashHelper(context);
            mPreference = new Preference(context);
            boolean isFlash = mPreference.getBoolean("flash");

            // The default "default" matches none of the three states, so the first RINGING ever
            // seen is treated as a new call.
            lastState = mPreference.getString("laststate", "default");
            boolean inCall = mPreference.getBoolean("inCall", true);
            if (inCall)
            {
                // Cleared on every broadcast, so a blink loop left from an earlier ringing stops
                // at its next tick unless this broadcast is a new RINGING, which sets the flag
                // again.
                HomeActivity.call = false;
                // The Handler binds to the thread running onReceive, so the flash toggles run
                // there too.
                mHandler = new Handler();
                // blinks the flash every 300 ms while the call is ringing
                mRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each tick flips the flash, giving 300 ms on and 300 ms off, and the loop
                        // ends itself once the call flag turns false.
                        if (HomeActivity.call)
                        {
                            if (FlashHelper.isFlashOn)
                            {
                                FlashHelper.turnOffFlash();
                                Log.i("FlashLight", " : OffFlash");
                            }
                            else
                            {
                                FlashHelper.turnOnFlash();
                                Log.i("FlashLight", " : OnFlash");
                            }

                            mHandler.postDelayed(this, 300);
                        }
                        else
                        {
                            // Drops any tick still queued so that no further toggle runs after the
                            // call ends.
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.removeCallbacksAndMessages(null);
                        }
                    }
                };
                Bundle bundle = intent.getExtras();
                if (bundle != null)
                {
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    Log.i("checkAllConService", " : " + mPreference.getBoolean("checkAllConService", true));
                    // For all Contacts
                    if (mPreference.getBoolean("checkAllConService", true))
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            // All three gates must pass: overlay drawing, notification listener
                            // access for this package and every permission above; if any fails,
                            // this mode ignores the broadcast.
                            if (Settings.canDrawOverlays(context) && NotificationManagerCompat
                                    .getEnabledListenerPackages(context).contains(context
                                            .getPackageName()) && hasPermissions(context, permissionsRequired))
                            {
                                if (state != null)
                                {
                                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                                    {
                                        // A RINGING after OFFHOOK is a second call arriving during
                                        // a call in progress, so it starts neither the screen nor
                                        // the flash. Trace: RINGING with last "default" starts
                                        // both; OFFHOOK stops them; IDLE then leaves everything
                                        // stopped.
                                        if (!lastState.equalsIgnoreCase(TelephonyManager
                                                .EXTRA_STATE_OFFHOOK))
                                        {
                                            HomeActivity.call = true; // Call Status true
                                            if (isFlash)
                                                startAction();
                                            // Read again so the static field holds this
                                            // broadcast's number just before CallerService starts.
                                            incomingNumber = intent.getExtras().getString
                                                    ("incoming_number");

                                            context.startService(new Intent(context, CallerService
                                                    .class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                        }
                                        // Stored even when the start above was skipped, so once a
                                        // call is answered or ended, the next RINGING counts as a
                                        // new call.
                                        lastState = TelephonyManager.EXTRA_STATE_RINGING;
                                        mPreference.setString("laststate", lastState);
                                    }
                                    else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                                    {
                                        HomeActivity.call = false; // Call Status false
                                        lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                                        mPreference.setString("laststate", lastState);
                                        // Releases the flash, which may have been left on by the
                                        // last blink tick.
                                        mFlash.destroy(context);

                                        context.stopService(new Intent(context, CallerService.class)
                                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                                    else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                                    {
                                        HomeActivity.call = false; // Call Status false
                                        lastState = TelephonyManager.EXTRA_STATE_IDLE;
                                        mPreference.setString("laststate", lastState);
                                        mFlash.destroy(context);

                                        context.stopService(new Intent(context, CallerService.class)
                                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Below Android 6 there are no runtime overlay or permission checks,
                            // so a non-null state is enough.
                            if (state != null)
                            {
                                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                                {
                                    if (!lastState.equalsIgnoreCase(TelephonyManager
                                            .EXTRA_STATE_OFFHOOK))
                                    {
                                        HomeActivity.call = true; // Call Status true
                                        if (isFlash)
                                            startAction();
                                        incomingNumber = intent.getExtras().getString
                                                ("incoming_number");

                                        context.startService(new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                                    lastState = TelephonyManager.EXTRA_STATE_RINGING;
                                    mPreference.setString("laststate", lastState);
                                }
                                else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                                {
                                    HomeActivity.call = false; // Call Status false
                                    lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                                    mPreference.setString("laststate", lastState);
                                    mFlash.destroy(context);

                                    context.stopService(new Intent(context, CallerService.class)
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                }
                                else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                                {
                                    HomeActivity.call = false; // Call Status false
                                    lastState = TelephonyManager.EXTRA_STATE_IDLE;
                                    mPreference.setString("laststate", lastState);
                                    mFlash.destroy(context);

                                    context.stopService(new Intent(context, CallerService.class)
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                }
                            }
                        }
                    }
                    // Per-contact mode: keys in "VideoSave" are phone numbers, and only an exact
                    // string match with the incoming number triggers. A number stored in a
                    // different format, for example with or without a country code, never matches.
                    // In all-contacts mode the branch above has already handled the call.
                    SharedPreferences pref = context.getSharedPreferences("VideoSave", Context
                            .MODE_PRIVATE);
                    // The loop runs in both modes, but its condition below lets it act only when
                    // all-contacts mode is off.
                    Map<String, ?> map = pref.getAll();

                    for (Map.Entry<String, ?> entry : map.entrySet())
                    {
                        Log.i("D-K-SharedPreferences", ": " + entry.getKey() + " : " + entry
                                .getValue().toString());
                        Log.i("D-K-SharedPreferences", " : " + incomingNumber);
                        String number = entry.getKey();
                        Log.i("D-K-SharedPreferences", " number : " + number);
                        // Map keys are unique, so at most one entry can match and run this block
                        // per broadcast.
                        if (number.equals(incomingNumber) && !mPreference.getBoolean("checkAllConService", true))
                        {
                            Log.i("D-K-SharedPreferences", "D_K");

                            // The same gates as in all-contacts mode, checked only after the
                            // number has matched.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if (Settings.canDrawOverlays(context) && NotificationManagerCompat
                                        .getEnabledListenerPackages(context).contains(context
                                                .getPackageName()) && hasPermissions(context, permissionsRequired))
                                {
                                    if (state != null)
                                    {
                                        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                                        {
                                            if (!lastState.equalsIgnoreCase(TelephonyManager
                                                    .EXTRA_STATE_OFFHOOK))
                                            {
                                                HomeActivity.call = true; // Call Status true
                                                if (isFlash)
                                                    startAction();
                                                incomingNumber = intent.getExtras().getString
                                                        ("incoming_number");

                                                context.startService(new Intent(context,
                                                        CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                            }
                                            lastState = TelephonyManager.EXTRA_STATE_RINGING;
                                            mPreference.setString("laststate", lastState);
                                        }
                                        else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                                        {
                                            HomeActivity.call = false; // Call Status false
                                            lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                                            mPreference.setString("laststate", lastState);
                                            mFlash.destroy(context);

                                            context.stopService(new Intent(context,
                                                    CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                        }
                                        else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                                        {
                                            HomeActivity.call = false; // Call Status false
                                            lastState = TelephonyManager.EXTRA_STATE_IDLE;
                                            mPreference.setString("laststate", lastState);
                                            mFlash.destroy(context);

                                            context.stopService(new Intent(context,
                                                    CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Below Android 6 a matching number and a non-null state are
                                // enough to act.
                                if (state != null)
                                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                                    {
                                        if (!lastState.equalsIgnoreCase(TelephonyManager
                                                .EXTRA_STATE_OFFHOOK))
                                        {
                                            HomeActivity.call = true; // Call Status true
                                            if (isFlash)
                                                startAction();
                                            incomingNumber = intent.getExtras().getString
                                                    ("incoming_number");

                                            context.startService(new Intent(context, CallerService
                                                    .class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                        }
                                        lastState = TelephonyManager.EXTRA_STATE_RINGING;
                                        mPreference.setString("laststate", lastState);
                                    }
                                    else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                                    {
                                        HomeActivity.call = false; // Call Status false

                                        lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                                        mPreference.setString("laststate", lastState);
                                        mFlash.destroy(context);

                                        context.stopService(new Intent(context, CallerService.class)
                                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                                    else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                                    {
                                        HomeActivity.call = false; // Call Status false
                                        lastState = TelephonyManager.EXTRA_STATE_IDLE;
                                        mPreference.setString("laststate", lastState);
                                        mFlash.destroy(context);

                                        context.stopService(new Intent(context, CallerService.class)
                                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as missing extras or a missing service, only prints; steps already
            // taken, like a stored last state, stay as they are.
            e.printStackTrace();
        }
    }

    /**
     * Registered once per process; it logs each call state change and never touches the flash or
     * the service.
     */
    private class CustomPhoneStateListener extends PhoneStateListener
    {

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            Log.i("DK_CallNumber : ", " TelephonyManager : " + incomingNumber);
        }
    }

    /**
     * Returns false at the first permission not granted and true otherwise; a null context or a
     * null array also yields true.
     */
    public boolean hasPermissions(Context context, String... permissions)
    {
        if (context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager
                        .PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Posts the first blink tick at once; it relies on mHandler and mRunnable being set earlier in
     * the same onReceive.
     */
    public void startAction()
    {
        mHandler.postDelayed(mRunnable, 0);
    }
}
