/*
 * Shows a full-screen incoming-call preview: a looping video chosen in preferences, bouncing
 * accept and decline buttons, a repeating vibration and a blinking camera flash. onCreate binds
 * the views, sets the font and runs init. init loads the button images and background theme and
 * starts either the "alvideo" or the "isColor" video, whose prepared callback starts vibration and
 * flash. The flash blinks through one Runnable field posted on the Handler; setFlash, FlashOff and
 * the lifecycle methods remove and repost that loop. Above API M the torch goes through
 * CameraManager, otherwise through the legacy Camera, and onDestroy restores the music volume if
 * this screen muted it.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Helper;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoPreviewActivity extends AppCompatActivity {
    AudioManager audioManager;
    /**
     * Music stream volume read once in findViewById, before any muting, and written back by the
     * unmute click and by onDestroy.
     */
    int music_volume_level;
    /**
     * Torch state of the legacy Camera path, toggled only by turnOnFlash and turnOffFlash.
     */
    boolean isFlashOn;
    /**
     * Torch state of the CameraManager path, toggled only by flashLightOn and flashLightOff.
     */
    boolean isFlashCheck;
    private CameraManager mCameraManager;
    Animation loadAnimation;
    Typeface tf;
    Context context;
    Handler handler;
    String cgd, crd;
    Runnable runnable;
    VideoView videoView, colorVideo;
    String medium = "Roboto-Medium.ttf";
    RelativeLayout videoLay;
    CircleImageView photoIV;
    ImageView accept, decline;
    ImageView themeBG;
    int width, height;
    View vspace;
    LinearLayout loutMuteRingtone, ldata, lbtn;
    ImageView imgMuteSound;
    TextView tvname, tvnumber;
    /**
     * Off/on durations in ms for the vibrator: wait 0, vibrate 200, pause 1000, vibrate 400, pause
     * 1000; setVibrate repeats it from index 0 until cancelled.
     */
    long[] pattern = {0, 200, 1000, 400, 1000};
    Preference mPreference;
    private Vibrator vibrate;
    /**
     * Playback position of videoView saved in onPause and sought back to in onResume.
     */
    int stopPosition;
    private String mCameraId;
    /**
     * Read once in onCreate; both flash loops start only when it is true.
     */
    private boolean flashEnabled;
    Camera.Parameters params;
    Camera camera = null;
    /**
     * When true, the CameraManager blink loop keeps reposting itself but stops toggling the torch;
     * FlashOff sets it and blinkFlash clears it.
     */
    boolean condition = false;
   MyBounceInterpolator interpolator;
    /**
     * True while the music stream is not muted by this screen.
     */
    Boolean checkVolume = true;

    /**
     * Posts the current runnable with no delay, so callers assign runnable before calling this.
     */
    public void startAction() {
        handler.postDelayed(runnable, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById must run before init, since it sets context, which init passes to Glide,
        // and binds the views that setTypeface and init use.
        setContentView(R.layout.activity_incoming);
        mPreference = new Preference(this);
        flashEnabled = mPreference.getBoolean("flash");
        findViewById();
        setTypeface();
        init();
        // Uses context, which findViewById has already set.
        vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // setFlash, reached from onResume and from the video's prepared callback, posts on this
        // handler.
        handler = new Handler();
        // Without a flash unit the dialog is shown, and its OK button finishes the activity.
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            showNoFlashError();
        }
        try {
            // Only API levels above M use CameraManager; the first listed camera id is used for
            // the torch. If the list is empty, the index throws, the catch logs it and mCameraId
            // stays null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                mCameraId = mCameraManager.getCameraIdList()[0];
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    private void findViewById() {
        context = this;
         videoView = (VideoView) findViewById(R.id.video);
        colorVideo = (VideoView) findViewById(R.id.colorVideo);

        videoLay = (RelativeLayout) findViewById(R.id.videoLay);
        photoIV = (CircleImageView) findViewById(R.id.photoIV);
        accept = (ImageView) findViewById(R.id.accept);
        decline = (ImageView) findViewById(R.id.decline);
        themeBG = (ImageView) findViewById(R.id.themeBG);
        tvname = (TextView) findViewById(R.id.nameTV);
        tvnumber = (TextView) findViewById(R.id.numberTV);
        ldata = (LinearLayout) findViewById(R.id.lineardata);
        lbtn = (LinearLayout) findViewById(R.id.linearbtn);
        vspace = findViewById(R.id.vspace);
        loutMuteRingtone = (LinearLayout) findViewById(R.id.loutMuteRingtone);
        imgMuteSound = (ImageView) findViewById(R.id.imgMuteSound);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured here so the original level can be restored after muting.
        music_volume_level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        loutMuteRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The muted state is kept only in checkVolume; onDestroy restores the music volume
                // if it is still muted.
                if (checkVolume) {
                    imgMuteSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Flags 0 set the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    checkVolume = false;

                } else {
                    imgMuteSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_unmute));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music_volume_level, 0);
                    checkVolume = true;
                }
            }
        });
    }

    private void setTypeface() {
        tf = Typeface.createFromAsset(getAssets(), medium);
        tvname.setTypeface(tf);
        tvnumber.setTypeface(tf);
    }

    public void init() {


        // Default accept and decline images inside the app assets; stored preference values under
        // Constant.cgreen and Constant.cred override them.
        cgd = "file:///android_asset/" + Constant.callFolder + "/c0/0.png";
        crd = "file:///android_asset/" + Constant.callFolder + "/c0/1.png";
        String scgd = mPreference.getString(Constant.cgreen, cgd);
        String scrd = mPreference.getString(Constant.cred, crd);
        Glide.with(context).load(Uri.parse(scgd)).into(accept);
        Glide.with(context).load(Uri.parse(scrd)).into(decline);

        // The "alvideo" and "isColor" blocks are independent; if both flags are set, the second
        // block runs last and its visibility settings are the ones left in place.
        if (mPreference.getBoolean("alvideo")) {
            String uri = mPreference.getString("videouri");

            // A missing stored path hides the whole video area.
            if (uri == null) {
                videoLay.setVisibility(View.GONE);
            } else {
                videoLay.setVisibility(View.VISIBLE);
                colorVideo.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                Log.e("uriii", uri);

                videoView.setVideoPath(uri);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Only this video path hands the player to Helper.enableSound; the colour
                        // path below does not.
                        new Helper(VideoPreviewActivity.this).enableSound(mp);
                        setVibrate();
                        setFlash();

                    }
                });
                // VideoView defers playback until preparation finishes, so start may come before
                // the prepared callback fires.
                videoView.start();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion makes the video loop.
                        videoView.start();
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPreviewActivity.this);
                        builder.setMessage("Please Wait.. Video Downloading is in progress!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog of its own and does not call the completion listener.
                        return true;
                    }
                });
            }
        }

        if (mPreference.getBoolean("isColor")) {
            String colorUri = mPreference.getString("coloruri");
            if (colorUri == null) {
                videoLay.setVisibility(View.GONE);
            } else {
                videoLay.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                colorVideo.setVisibility(View.VISIBLE);
                Log.e("uriii", colorUri);
                colorVideo.setVideoPath(colorUri);
                // Vibration and flash start only once this video is prepared, as in the other
                // video path.
                colorVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        setVibrate();
                        setFlash();


                    }
                });
                colorVideo.start();
                colorVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        colorVideo.start();
                    }
                });
                colorVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPreviewActivity.this);
                        builder.setMessage("Please Wait.. Video Downloading is in progress!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        Log.d("video....", "setOnErrorListener ");
                        return true;
                    }
                });
            }
        }
        // One Animation instance drives both buttons, so they bounce in step.
        loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_jump);
        // Amplitude 0.2 and frequency 20: at t=0.1 the value is 1 - e^-0.5 * cos(2) ≈ 1 + 0.607 *
        // 0.416 ≈ 1.25, an overshoot, and at t=1 it is ≈ 1 - 0.0067 * 0.41 ≈ 0.997, settled near
        // 1.
        interpolator = new MyBounceInterpolator(0.2, 20);
        if (interpolator != null) {
            loadAnimation.setInterpolator(interpolator);
        }
        accept.startAnimation(loadAnimation);
        decline.startAnimation(loadAnimation);
        // Accept and decline behave the same: both leave the preview and stop vibration and flash.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                VibrateOff();
                FlashOff();
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                VibrateOff();
                FlashOff();
            }
        });

        // Theme and button sizes are applied after the images and animations are set up.
        setTheme();
        setLayout();
    }

    public void setTheme() {
        try {
            // With defaultCheck set, the stored path is read as a plain file by BitmapFactory,
            // which returns null for a path it cannot read and so leaves themeBG empty; otherwise
            // Glide loads the path, which defaults to an asset URL.
            boolean isDefaultTheme = mPreference.getBoolean("defaultCheck", false);
            String themePath = mPreference.getString("bgThemePath", "file:///android_asset/theme/bg2.jpg");
            if (themePath == null) {
                return;
            }
            if (isDefaultTheme) {
                Bitmap bitmap = BitmapFactory.decodeFile(themePath);
                themeBG.setImageBitmap(bitmap);
            } else {
                Glide.with((Activity) this).load(themePath)
                        .into(themeBG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setLayout() {
        // Scales a 218 px button from a 1080x1920 reference screen; on 720x1280, w = 720*218/1080
        // = 145 and h = 1280*218/1920 = 145. Multiplying before dividing keeps the integer ratio
        // from truncating to 0.
        int w = getResources().getDisplayMetrics().widthPixels * 218 / 1080;
        int h = getResources().getDisplayMetrics().heightPixels * 218 / 1920;
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(w, h);
        accept.setLayoutParams(lparam);
        decline.setLayoutParams(lparam);
    }

    /**
     * Opens the legacy camera only when none is held. On failure camera stays null, and the
     * callers' next use of it throws inside their own catch blocks.
     */
    public void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showNoFlashError() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Oops!");
        alert.setMessage("Flash not available in this device...");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alert.show();
    }

    private void flashLightOn() {
        // Acts only when the torch is believed off. If setTorchMode throws, the exception is
        // swallowed and isFlashCheck keeps its old value, so the next tick tries again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                if (!isFlashCheck) {
                    mCameraManager.setTorchMode(mCameraId, true);
                    isFlashCheck = true;
                }
            } catch (CameraAccessException e) {
            }
        }
    }

    private void flashLightOff() {
        // Mirror of flashLightOn: switches off only when isFlashCheck says the torch is on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                if (isFlashCheck) {
                    mCameraManager.setTorchMode(mCameraId, false);
                    isFlashCheck = false;
                }
            } catch (CameraAccessException e) {
            }
        }
    }

    /**
     * Each tick flips the torch and reposts itself 400 ms later, so one on/off cycle takes 800 ms.
     */
    private void blinkFlash() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            runnable = new Runnable() {
                public void run() {
                    if (!condition) {
                        if (isFlashCheck)
                            flashLightOff();
                        else
                            flashLightOn();
                    }
                    // Reposts even when condition is true; only removeCallbacks ends the loop.
                    handler.postDelayed(this, 400);
                }
            };
            // The loop starts only when the "flash" preference was true at onCreate. Later changes
            // to that setting are not picked up. An earlier FlashOff set condition, so it is
            // cleared for the new loop.
            if (flashEnabled) {
                condition = false;
                startAction();
            }
        }
    }

    public void setFlash() {
        try {
            // onResume and onPrepared both call this, so the loop already posted is removed first.
            handler.removeCallbacks(runnable);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Log.i("PIECheck", " : PIE true");
                blinkFlash();
            } else {
                Log.i("PIECheck", " : PIE False");
                // Legacy blink loop: it toggles through turnOnFlash and turnOffFlash every 300 ms
                // and has no condition check, so only removeCallbacks stops it.
                runnable = new Runnable() {
                    public void run() {
                        if (isFlashOn) {
                            turnOffFlash();
                        } else {
                            turnOnFlash();
                        }
                        handler.postDelayed(this, 300);
                    }
                };
                if (flashEnabled) {
                    startAction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void FlashOff() {
        try {
            // The blink loop is removed first, on both paths, so it stops even if switching the
            // torch off throws. setFlash removes an earlier loop before it makes a new one, so the
            // field holds the only loop.
            handler.removeCallbacks(runnable);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    condition = true;
                    // condition is set so that any tick of the blink loop that still runs leaves
                    // the torch alone.
                    mCameraManager.setTorchMode(mCameraId, false);
                } catch (CameraAccessException e) {

                }
            } else {
                // Opens the camera first if needed, because this path switches flash off through
                // camera parameters.
                if (camera == null || params == null) {
                    getCamera();
                }
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                // The camera is released and the field cleared, so a later turnOnFlash reopens it.
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the camera if needed, sets torch mode and starts preview; isFlashOn turns true only
     * after all of these succeed, since a throw skips the assignment.
     */
    public void turnOnFlash() {
        try {
            if (!isFlashOn) {
                Log.i("FlashLight", " :Flash Helper :  On");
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

    /**
     * Switches flash mode off and stops preview but keeps the camera open, so the blink loop can
     * turn it on again without reopening.
     */
    public void turnOffFlash() {
        try {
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

    public void setVibrate() {
        // Vibrates only when the "vibrate" preference is set; repeat index 0 loops the pattern
        // until VibrateOff cancels it.
        if (mPreference.getBoolean("vibrate")) {
            // API 26 and above take a VibrationEffect; older versions use the deprecated pattern
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate.vibrate(VibrationEffect.createWaveform(pattern, 0));
            } else {
                vibrate.vibrate(pattern, 0);
            }
        }
    }

    public void VibrateOff() {
        if (vibrate != null) {
            vibrate.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only videoView's position is saved; colorVideo is not paused or tracked here.
        stopPosition = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Vibration and flash stop whenever the screen leaves the foreground, and onResume starts
        // them again.
        VibrateOff();
        FlashOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Returns the video to the position saved in onPause; on a first launch stopPosition
            // is 0.
            videoView.seekTo(stopPosition);
        }
        // Resume restarts vibration and flash even when the video is not yet prepared. On a first
        // launch onPrepared calls setFlash again, which replaces this loop.
        setVibrate();
        setFlash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VibrateOff();
        FlashOff();
        // Restores the level captured at start if the screen is still muted when destroyed.
        if (!checkVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music_volume_level, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back also stops vibration and flash, the same as the two buttons.
        super.onBackPressed();
        VibrateOff();
        FlashOff();
    }

     /**
      * Eases the button animation as a damped oscillation that overshoots and settles at 1; lower
      * amplitude damps faster and higher frequency adds more wobbles.
      */
     class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        // damped oscillation: 1 - e^(-t / amplitude) * cos(frequency * t)
        public float getInterpolation(float time) {
            // At t=0 this returns 1 - 1*cos(0) = 0, so the animation starts at its beginning.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
        }
    }



}
