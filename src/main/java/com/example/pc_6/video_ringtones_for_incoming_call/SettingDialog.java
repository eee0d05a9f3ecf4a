/*
 * Builds and shows a settings dialog over a given activity, and separately drives the camera flash
 * as a torch. setSetting inflates the dialog, ties a seek bar to the music stream volume, toggles
 * vibrate and flash flags in Preference, and opens rate, share and privacy-policy links. The
 * toggle rows read and write preferences on each tap. The flash methods share the camera, params
 * and isFlashOn fields: getCamera opens the camera lazily, turnOnFlash and turnOffFlash act only
 * when isFlashOn shows a change is needed, and FlashOff turns the torch off and releases the
 * camera without checking that flag.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

public class SettingDialog {
    TextView txtVolume;
    private Activity activity;
    Preference mPreference;
    private boolean vibr = false, flash = false;
    /**
     * Vibration timings in ms: wait 0, vibrate 200, pause 500. It is used with repeat index -1, so
     * it plays once.
     */
    private long[] pattern = {0, 200, 500};
    int storeVolume;
    Handler handler;
    AudioManager audioManager;
    boolean isFlashOn;
    Camera camera = null;
    Camera.Parameters params;

    SettingDialog(Activity activity) {
        this.activity = activity;
    }

    protected void setSetting() {
        final Dialog settingDialog = new Dialog(activity);
        settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingDialog.setContentView(R.layout.dialog_setting);
        LinearLayout loutSettingView = (LinearLayout) settingDialog.findViewById(R.id.loutSettingView);
        LinearLayout lout_Vibrate = (LinearLayout) settingDialog.findViewById(R.id.lout_Vibrate);
        LinearLayout lout_Flash = (LinearLayout) settingDialog.findViewById(R.id.lout_Flash);
        LinearLayout lout_RateUs = (LinearLayout) settingDialog.findViewById(R.id.lout_RateUs);
        LinearLayout loutShare = (LinearLayout) settingDialog.findViewById(R.id.lout_Share);
        LinearLayout lout_Privacy_Policy = (LinearLayout) settingDialog.findViewById(R.id.lout_Privacy_Policy);

        SeekBar seekBarVolume = (SeekBar) settingDialog.findViewById(R.id.seekBarVolume);
        txtVolume = (TextView) settingDialog.findViewById(R.id.txtVolume);
        final ImageView img_Vibrate = (ImageView) settingDialog.findViewById(R.id.img_Vibrate);
        final ImageView img_Flash = (ImageView) settingDialog.findViewById(R.id.img_Flash);


        handler = new Handler();

        mPreference = new Preference(activity);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the device's music-stream range, so each progress step is one volume
        // step.
        seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        storeVolume = mPreference.getInteger("storeVolumeValue");
        // A stored 0 is treated as unset and replaced with 15. setProgress clamps values above the
        // bar's max, so on a device whose maximum is 10 the bar shows 10.
        if (storeVolume == 0) {
            storeVolume = 15;

        }
        seekBarVolume.setProgress(storeVolume);
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each move saves the step and applies it to the music stream; flag 0 shows no
                // system volume UI.
                mPreference.setInteger("storeVolumeValue", i);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Only the on state changes the icon here; the off state keeps the icon from the layout.
        vibr = mPreference.getBoolean("vibrate");
        flash = mPreference.getBoolean("flash");

        if (vibr) {
            img_Vibrate.setImageResource(R.drawable.ic_on1);
        }
        if (flash) {
            img_Flash.setImageResource(R.drawable.ic_on1);
        }


        lout_Vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read from preferences on each tap, so the toggle works from the stored state.
                vibr = mPreference.getBoolean("vibrate");
                if (vibr) {
                    mPreference.setBoolean("vibrate", false);
                    img_Vibrate.setImageResource(R.drawable.ic_off1);
                } else {
                    mPreference.setBoolean("vibrate", true);
                    img_Vibrate.setImageResource(R.drawable.ic_on1);
                    // Turning vibrate on plays the pattern once as a preview. API 26 and later use
                    // VibrationEffect; older versions use the long[] overload.
                    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    } else {
                        v.vibrate(pattern, -1);
                    }
                }
            }
        });
        lout_Flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the preference and icon change here; the torch methods below are not called
                // from this dialog.
                flash = mPreference.getBoolean("flash", false);
                if (flash) {
                    mPreference.setBoolean("flash", false);
                    img_Flash.setImageResource(R.drawable.ic_off1);
                } else {
                    mPreference.setBoolean("flash", true);
                    img_Flash.setImageResource(R.drawable.ic_on1);
                }
            }
        });
        lout_RateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app URI first. When no app handles it,
                    // ActivityNotFoundException falls back to a web link made from the
                    // menu_share_link string plus the same package id.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sampledev.video.ringtone")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.menu_share_link) + "com.sampledev.video.ringtone")));
                }
                settingDialog.dismiss();
            }
        });

        loutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.menu_share_link) + "com.sampledev.video.ringtone");
                // createChooser lets the user pick which app receives the shared link text.
                activity.startActivity(Intent.createChooser(share, "Share link using"));
            }
        });


        lout_Privacy_Policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(activity.getResources().getString(R.string.policy_url)));
                activity.startActivity(intent);
            }
        });
        settingDialog.show();
    }


    public void getCamera() {
        // Opens the camera only when none is held; on failure camera stays null and the exception
        // is only logged.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void turnOnFlash() {
        try {
            if (!isFlashOn) {
                Log.i("FlashLight", " :Flash Helper :  On");
                // Opens the camera on first use. If that failed, camera.getParameters throws, the
                // outer catch logs it, and isFlashOn stays false.
                if (camera == null || params == null) {
                    getCamera();
                }
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOffFlash() {
        try {

            // Does nothing unless turnOnFlash has recorded the torch as on.
            if (isFlashOn) {
                Log.i("FlashLight", " :Flash Helper :  Off");
                if (camera == null || params == null) {
                    getCamera();
                }
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                isFlashOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void FlashOff() {
        try {
            if (camera == null || params == null) {
                getCamera();
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
