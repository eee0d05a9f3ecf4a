package com.example.pc_6.video_ringtones_for_incoming_call;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Helper;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * State lives in instance fields shared by the lifecycle callbacks, the click listeners and the
 * flash loops; only isDef and from are static, so they keep their values across instances.
 */
public class PreviewSetActivity extends AppCompatActivity {
    ImageView themeBG;
    /**
     * Video to play and store; null means nothing to play, and DonePreview then only shows a
     * toast. On the remote path it starts as the remote path and is replaced by a local file path
     * once one is known.
     */
    String uri;
    VideoView videoView;
    RelativeLayout videoLay;
    CircleImageView photoIV;
    ImageView ivthumb;
    ProgressBar pbar;
    ImageView accept, decline;
    TextView tvname, tvnumber;
    /**
     * When from is 0 this picks VideoThemeActivity.videoUri over the OffLineUri extra; init sets
     * it to true on the remote path. DonePreview and startDownload store uri under videouri when
     * it is true and under coloruri when it is false.
     */
    public static boolean isDef = false;

    LinearLayout ivBack, ldata, lbtn, lnamepic;
    Context context;
    /**
     * stopPosition is saved in onPause and passed to seekTo in onResume; width and height are the
     * screen size in pixels used by setLayout.
     */
    int width, height, stopPosition;
    Typeface tf;
    /**
     * Asset file name of the font that setTypeface applies to the name and number labels.
     */
    String medium = "Roboto-Medium.ttf";
    /**
     * Filled from intent extras only when from is not 0; title also names the local file as title
     * + ".mp4".
     */
    String path, title, thumb;
    private DownloadManager downloadManager;
    private Bitmap blurBitmap = null;
    private Button btnSetForAll;
    private Boolean controlsShown = true;
    Preference mPreference;
    /**
     * Request code sent with the whole permissionsRequired array, not only the contacts
     * permission.
     */
    private int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * hasPermissions returns false as soon as any one of these six is not granted, so a single
     * missing permission sends both set options back to the request.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};
    Animation loadAnimation;
    /**
     * Read once in onCreate from the "flash" preference; setFlash starts a blink loop only when it
     * is true.
     */
    private boolean flashEnabled;
    private Vibrator vibrate;
    /**
     * Waveform of wait and on/off times in ms: 0 wait, 200 on, 1000 off, 400 on, 1000 off, so one
     * cycle lasts 2600 ms; setVibrate repeats it from index 0 until cancelled.
     */
    long[] pattern = {0, 200, 1000, 400, 1000};
    /**
     * Request code for ContactList, matched in onActivityResult.
     */
    int REQUEST_CONTACT = 101;
    /**
     * 1 when the video is already local, either because from is 0 or because the file for title
     * already exists; 0 by default, which makes DonePreview and onActivityResult download first.
     */
    int download;
    View vspace;
    /**
     * 0 selects a local source in init; any other value selects the title, path and thumb extras.
     */
    public static int from = 0;
    private InterstitialAd iad;
    /**
     * Set only when the SDK is above M, from the first id in the camera list; the camera2 torch
     * methods use them.
     */
    private String mCameraId;
    private CameraManager mCameraManager;
    private Animation slideDown, slideright;
    Snackbar snack;
    /**
     * Torch state on the legacy Camera path, flipped only by turnOnFlash and turnOffFlash.
     */
    boolean isFlashOn;
    /**
     * handler is created in onCreate; runnable is replaced by each setFlash call, and FlashOff
     * removes whichever one is current.
     */
    Handler handler;
    Runnable runnable;
    Camera.Parameters params;
    /**
     * Default asset URIs for the accept and decline images, used when Constant.cgreen or
     * Constant.cred has no saved value.
     */
    String cgd, crd;
    Camera camera = null;
    /**
     * Torch state on the camera2 path, flipped by flashLightOn and flashLightOff.
     */
    boolean isFlashCheck;
    boolean condition = false;

    /**
     * Posts the current runnable with no delay, so the first toggle runs on the next pass of the
     * main looper; handler is created in onCreate after init, so this must not run before then.
     */
    public void startAction() {
        handler.postDelayed(runnable, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_set);

        // The ad starts loading at once so it may be ready by the time an option in the set dialog
        // is tapped; if it is not loaded, the option goes straight to its permission check.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));
        iad.loadAd(new AdRequest.Builder().build());

        context = this;
        mPreference = new Preference(this);

        // Read only here, so a change to the setting while this screen is open is not seen.
        flashEnabled = mPreference.getBoolean("flash");

        videoView = findViewById(R.id.video);
        videoLay = findViewById(R.id.videoLay);
        photoIV = findViewById(R.id.photoIV);

        ivthumb = findViewById(R.id.ivthumb);
        pbar = findViewById(R.id.pbar);
        themeBG = findViewById(R.id.themeBG);
        accept = findViewById(R.id.accept);
        decline = findViewById(R.id.decline);
        tvname = findViewById(R.id.nameTV);
        tvnumber = findViewById(R.id.numberTV);
        ldata = findViewById(R.id.lineardata);
        lbtn = findViewById(R.id.linearbtn);


        ivBack = findViewById(R.id.ivBack);
        btnSetForAll = findViewById(R.id.btnSetForAll);
        lnamepic = findViewById(R.id.linearname);
        vspace = findViewById(R.id.vspace);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Needs tvname and tvnumber, which are found above.
        setTypeface();

        // Order matters: init uses the views found above and reads the intent, and setLayout needs
        // width and height.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        vibrate = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
        init();
        setLayout();
        handler = new Handler();

        // On a device without a camera flash, a dialog is shown whose OK button finishes the
        // activity.
        if (!getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

            showNoFlashError();

        }
        // If the camera list is empty, indexing it throws, the exception is caught here and
        // mCameraId stays null.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                mCameraId = mCameraManager.getCameraIdList()[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnSetForAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(PreviewSetActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_contact);
                try {
                    // A transparent window background lets the dialog layout's own shape show; the
                    // catch covers a dialog without a window.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            Color.TRANSPARENT));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                LinearLayout lallcontact = dialog.findViewById(R.id.loutAllContacts);
                LinearLayout lindivcontact = dialog.findViewById(R.id.loutAnIndividual);

                lallcontact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // This option pauses the video and sets checkAllConService before
                            // anything else; with an ad ready, the permission check waits for the
                            // ad to close.
                            videoView.pause();
                            mPreference.setBoolean("checkAllConService", true);
                            if (iad.isLoaded()) {
                                iad.show();
                            } else {
                                checkPermissionForAll();
                            }

                            // The listener is attached right after show(), and the close event
                            // comes later when the user dismisses the ad, so checkPermissionForAll
                            // then runs; it also replaces any listener left by the other option.
                            iad.setAdListener(new AdListener() {
                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }

                                @Override
                                public void onAdClosed() {
                                    checkPermissionForAll();
                                }
                            });
                            // Here the dialog closes at once, while the individual option keeps it
                            // open until its permission check has run.
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

                lindivcontact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Unlike the all-contacts option, this one neither pauses the video
                            // nor sets checkAllConService.
                            if (iad.isLoaded()) {
                                iad.show();
                            } else {
                                checkPermissionForIndividual();
                                dialog.dismiss();
                            }

                            iad.setAdListener(new AdListener() {
                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }

                                @Override
                                public void onAdClosed() {
                                    checkPermissionForIndividual();
                                    dialog.dismiss();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
                dialog.show();
            }
        });

        // Loaded before the entrance animations below use them.
        slideright = AnimationUtils.loadAnimation(this,
                R.anim.slideright);
        slideDown = AnimationUtils.loadAnimation(this,
                R.anim.slidedown);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // onBackPressed in this class stops vibration and flash and finishes the activity.
                onBackPressed();
                VibrateOff();
                FlashOff();
                finish();
            }
        });

        // The buttons end visible with their entrance slides running, which matches controlsShown
        // starting as true.
        ivBack.setVisibility(View.GONE);
        btnSetForAll.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.startAnimation(slideright);
        btnSetForAll.setVisibility(View.VISIBLE);
        btnSetForAll.startAnimation(slideDown);

        videoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // controlsShown records whether the back button and the set button are shown. Each
                // tap on the video toggles both, together with their slide animations.
                if (controlsShown) {
                    // If either button is not visible, the tap changes nothing and controlsShown
                    // keeps its value.
                    if (ivBack.getVisibility() == View.VISIBLE && btnSetForAll.getVisibility() == View.VISIBLE) {
                        ivBack.setVisibility(View.GONE);
                        btnSetForAll.setVisibility(View.GONE);
                        btnSetForAll.startAnimation(SlideToDown());
                        ivBack.startAnimation(outToLeftAnimation());
                        controlsShown = false;

                    }
                } else {
                    if (ivBack.getVisibility() == View.GONE && btnSetForAll.getVisibility() == View.GONE) {
                        ivBack.setVisibility(View.VISIBLE);
                        btnSetForAll.setVisibility(View.VISIBLE);
                        ivBack.startAnimation(slideright);
                        btnSetForAll.startAnimation(slideDown);
                        controlsShown = true;

                    }
                }

            }
        });


    }

    /**
     * Checks three things: overlay permission, that this package is an enabled notification
     * listener, and the runtime permissions. If any is missing, every missing one is asked for in
     * turn, so one tap can open two settings screens and a permission prompt; when all are
     * present, ContactList opens for a result.
     */
    void checkPermissionForIndividual() {

        // canDrawOverlays exists only from API 23, so the version test also guards the call.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(PreviewSetActivity.this))
                || !NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext())
                .contains(getApplicationContext().getPackageName())
                || !hasPermissions(this, permissionsRequired)) {

            VibrateOff();
            FlashOff();
            if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext())
                    .contains(getApplicationContext().getPackageName())) {
                //Notification Listener Service  Permission

                Intent settingIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(settingIntent);

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(PreviewSetActivity.this)) {

                //Draw over other app permission

                Toast.makeText(getApplicationContext(), "Please Enable application Permission", Toast.LENGTH_SHORT).show();
                // The "package:" URI opens the overlay setting for this app.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
            if (!hasPermissions(this, permissionsRequired)) {

                // Normal Permission
                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSIONS_REQUEST_READ_CONTACTS);

            }

        } else {
            VibrateOff();
            FlashOff();
            // ContactList gets the video through the SetVideoURI extra; its result arrives in
            // onActivityResult under REQUEST_CONTACT. With a null uri nothing opens.
            if (uri != null)
                startActivityForResult(new Intent(PreviewSetActivity.this, ContactList.class).putExtra("SetVideoURI", uri), REQUEST_CONTACT);
        }

    }

    /**
     * Same checks and settings screens as checkPermissionForIndividual, but once everything is
     * granted the video is stored for all callers through DonePreview instead of opening the
     * contact picker.
     */
    void checkPermissionForAll() {

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(PreviewSetActivity.this))
                || (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())
                || !hasPermissions(this, permissionsRequired))) {

            VibrateOff();
            FlashOff();
            if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                //Notification Listener Service  Permission

                Intent settingIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(settingIntent);

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(PreviewSetActivity.this)) {

                //Draw over other app permission

                Toast.makeText(getApplicationContext(), "Please Enable application Permission", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
            if (!hasPermissions(this, permissionsRequired)) {

                // Normal Permission

                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSIONS_REQUEST_READ_CONTACTS);

            }

        } else {

            VibrateOff();
            FlashOff();
            DonePreview();

        }

    }

    private void setTypeface() {
        tf = Typeface.createFromAsset(getAssets(), medium);
        tvname.setTypeface(tf);
        tvnumber.setTypeface(tf);


    }

    /**
     * Picks the video source, starts preparing it, and then sets up looping, the button images and
     * their bounce, and the background theme. The whole body is in one try, so an exception
     * part-way skips the remaining steps and is only printed.
     */
    public void init() {

        uri = null;
        try {
            // A local source needs no download, so download is set to 1 and DonePreview stores uri
            // directly.
            if (from == 0) {
                if (isDef)
                    uri = VideoThemeActivity.videoUri.toString();
                else
                    uri = getIntent().getStringExtra("OffLineUri");

                download = 1;
            } else {
                title = getIntent().getStringExtra("title");
                path = getIntent().getStringExtra("path");
                thumb = getIntent().getStringExtra("thumb");

                Log.i("D-K_", " : Title : " + title);
                Log.i("D-K_", " : Path : " + path);
                Log.i("D-K_", " : Thumb : " + thumb);

                isDef = true;
                ivthumb.setVisibility(View.VISIBLE);
                // The thumbnail covers the video until the playback check hides it.
                Glide.with(context).load(thumb).apply(Constant.thumoption).into(ivthumb);

                uri = path;

                // For a title of "sunset", this looks for sunset.mp4 in a hidden folder named
                // after the app with a leading dot at the root of external storage; mkdirs creates
                // the folder if absent.
                File folder = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "." + getResources().getString(R.string.app_name));
                folder.mkdirs();
                File file = new File(folder.getAbsolutePath() + File.separator + title + ".mp4");
                // A file already there is played instead of the remote path, and download becomes
                // 1 so no second download happens.
                if (file.exists()) {
                    download = 1;
                    uri = file.getAbsolutePath();
                }
            }

            // With a null uri no video is set, yet the progress bar below is still shown.
            if (null != uri) {
                Log.e("uriii", uri);
                videoView.setVideoPath(uri);       //played video from uri
            }

            // The progress bar stays visible until onPrepared hides it.
            pbar.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    Log.i("vvvv", " : Video Prepare State");
                    pbar.setVisibility(View.GONE);
                    new Helper(PreviewSetActivity.this).enableSound(mediaPlayer);
                    videoView.start();
                    PreviewSetActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // keep the thumbnail until playback has actually advanced, looking
                            // again every 100 ms so that the main thread stays free meanwhile
                            if (videoView.isPlaying()) {
                                Log.d("MainActivity", "position " + videoView.getCurrentPosition());
                                if (videoView.getCurrentPosition() != 0) {
                                    ivthumb.setVisibility(View.GONE);
                                    // Vibration and flash start here, once, when the position
                                    // first leaves 0; the polling then stops. If the video is not
                                    // playing when a check runs, polling ends with no vibration or
                                    // flash.
                                    setVibrate();
                                    setFlash();
                                } else {
                                    ivthumb.setVisibility(View.VISIBLE);
                                    videoView.postDelayed(this, 100);
                                }
                            }
                        }
                    });
                }
            });


            if (videoView.isPlaying()) {
                btnSetForAll.setVisibility(View.VISIBLE);
                btnSetForAll.startAnimation(slideDown);
            }
            // Restarting on completion makes the preview loop like a repeating ringtone.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });

            cgd = "file:///android_asset/" + Constant.callFolder + "/c0/0.png";
            crd = "file:///android_asset/" + Constant.callFolder + "/c0/1.png";

            // Saved images under Constant.cgreen and Constant.cred override the defaults built
            // above.
            String acpt = mPreference.getString(Constant.cgreen, cgd);
            String decl = mPreference.getString(Constant.cred, crd);

            Glide.with(context).load(Uri.parse(acpt)).into(accept);
            Glide.with(context).load(Uri.parse(decl)).into(decline);

            // One Animation object drives both buttons, so they bounce in step.
            loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_jump);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
            loadAnimation.setInterpolator(interpolator);
            accept.startAnimation(loadAnimation);
            decline.startAnimation(loadAnimation);

            // The music volume and its maximum are only logged.
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            Log.i("music_volume_level : ", "1 : " + currentVolume);
            Log.i("music_volume_level : ", "2 : " + maxVolume);

            setTheme();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved before pausing, so onResume can seek back to it; on the first
        // resume it is still 0.
        stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Vibration and flash stop whenever the screen leaves the foreground.
        VibrateOff();
        FlashOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.seekTo(stopPosition);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VibrateOff();
        FlashOff();
    }

    /**
     * Works like startDownload but writes no video preferences. An existing file for title in
     * Helper.getDownPath only changes uri and leaves the progress bar showing. Online, the
     * download is enqueued and uri is set to the expected local path before the download finishes;
     * offline, a Retry snackbar calls this method again.
     */
    public void IndividualDonePreview() {
        pbar.setVisibility(View.VISIBLE);

        final File destinationFile = new File(Helper.getDownPath(context) + File.separator + title + ".mp4");
        if (destinationFile.exists()) {

            uri = destinationFile.getAbsolutePath();

        } else {

            if (isNetworkAvailable()) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
                // Wi-Fi or mobile data may be used, but not while roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle(Helper.getFileNameFromURL(path));
                request.setVisibleInDownloadsUi(true);
                // The system notification shows during the download and stays after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                // create the folder if necessary
                File folder = new File(Environment.getExternalStorageDirectory().toString(),
                        "." + getResources().getString(R.string.app_name));
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The destination is relative to the public external storage root, the same
                // dot-prefixed folder created above, with the file named by
                // Helper.getFileNameFromURL.
                request.setDestinationInExternalPublicDir("." + getResources()
                        .getString(R.string.app_name), Helper.getFileNameFromURL(path));

                // enqueue file
                downloadManager.enqueue(request);

                String dirPath = folder.getAbsolutePath() + "/" + title + ".mp4";
                Log.i("dirPath : ", "1 : " + dirPath);
                if (folder.exists()) {
                    uri = dirPath;

                    Toast.makeText(PreviewSetActivity.this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                    gotoMain();
                }

            } else {
                snack = Snackbar.make(videoLay, "No Internet Connection", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IndividualDonePreview();
                                snack.dismiss();
                            }
                        });
                snack.setActionTextColor(Color.RED);
                snack.show();
            }
        }


    }

    /**
     * Acts only on RESULT_OK for REQUEST_CONTACT. A selection of all contacts clears every
     * per-number mapping and stores the video globally; otherwise each returned number is mapped
     * to uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CONTACT) {

                SharedPreferences.Editor contactPref = getSharedPreferences("VideoSave", Context.MODE_PRIVATE).edit();
                // getBoolean returns false when the extra is absent, which leads to the per-number
                // branch.
                Boolean isAllSelected = data.getExtras().getBoolean("CheckAllSelect");
                if (isAllSelected) {
                    // Clearing VideoSave removes every per-number video, so the global one applies
                    // to all callers.
                    contactPref.clear();
                    contactPref.commit();
                    DonePreview();
                    mPreference.setBoolean("checkAllConService", true);
                } else {
                    // For a remote video this first sets uri to the local download path, so the
                    // mappings below point there; offline, uri stays the remote path and is stored
                    // as is.
                    if (download == 0) {
                        IndividualDonePreview();
                    }
                    final ArrayList<String> dataList = (ArrayList<String>) data.
                            getSerializableExtra("Data_V");

                    if (dataList != null) {
                        for (int i = 0; i < dataList.size(); i++) {
                            String number = dataList.get(i);
                            Log.i("Replace", " Num : " + number);
                            // Phone numbers are the keys, so a number already mapped is
                            // overwritten by the new video.
                            contactPref.putString(number, uri);
                            contactPref.apply();
                            contactPref.commit();
                        }
                        // A toast and gotoMain follow only when the list is present; a null list
                        // leaves the screen open with nothing stored.
                        Toast.makeText(PreviewSetActivity.this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                        gotoMain();
                    }
                }
            }
        }
    }

    /**
     * Stores uri as the video for all callers, together with a thumbnail and the videouri/coloruri
     * keys, and then returns home. Any exception inside is dropped without being logged.
     */
    public void DonePreview() {
        try {
            if (null != uri) {
                if (videoView.isPlaying()) videoView.pause();

                // Remote videos not yet on disk are downloaded first. startDownload stores its own
                // keys and closes the screen itself, and the code below then runs as well. Offline,
                // uri stays the remote path: nothing is stored, and the screen stays for Retry.
                if(download==0){
                    startDownload();
                    if (uri.equals(path)) return;
                }
                // For a local source the video path itself is saved as the thumbnail value; for a
                // remote one the thumb extra is saved.
                if(from==0){
                    mPreference.setString("videoThumb",uri);
                }else {
                    Log.i("videoThumb : ", " " + thumb);
                    mPreference.setString("videoThumb",thumb);
                }


                // alvideo and isColor are always written as opposites, marking which of the two
                // keys holds the current video.
                if(isDef){
                    mPreference.setString("videouri",uri);
                    Log.e("videouri", uri);
                    mPreference.setBoolean("alvideo",true);
                    mPreference.setBoolean("isColor",false);
                }else {
                    mPreference.setString("coloruri",uri);
                    Log.e("coloruri", uri);
                    mPreference.setBoolean("isColor",true);
                    mPreference.setBoolean("alvideo",false);
                }
                // RESULT_OK lets the caller that started this activity see that a video was set.
                setResult(RESULT_OK);
                Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
                gotoMain();

            } else {
                Toast.makeText(context, "Select Another Video", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same download steps as IndividualDonePreview, but it also writes videouri or coloruri and
     * returns home itself. When the file already exists only uri changes, and DonePreview, its
     * caller here, stores it; a Retry tap calls this method directly, so on that route only this
     * method's own writes happen.
     */
    private void startDownload() {
        pbar.setVisibility(View.VISIBLE);

        final File destinationFile = new File(Helper.getDownPath(context) + File.separator + title + ".mp4");
        if (destinationFile.exists()) {
            uri = destinationFile.getAbsolutePath();
        } else {

            if (isNetworkAvailable()) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle(Helper.getFileNameFromURL(path));
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                // create the folder if necessary
                File folder = new File(Environment.getExternalStorageDirectory().toString(),
                        "." + getResources().getString(R.string.app_name));
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                request.setDestinationInExternalPublicDir("." + getResources()
                        .getString(R.string.app_name), Helper.getFileNameFromURL(path));

                // enqueue file
                downloadManager.enqueue(request);

                String dirPath = folder.getAbsolutePath() + "/" + title + ".mp4";
                Log.i("dirPath : ", "1 : " + dirPath);
                if (folder.exists()) {
                    uri = dirPath;

                    if(isDef){
                        mPreference.setString("videouri",uri);
                        Log.e("videouri", "vvvvv"+uri);
                        mPreference.setBoolean("alvideo",true);
                        mPreference.setBoolean("isColor",false);
                    }else {
                        mPreference.setString("coloruri",uri);
                        Log.e("coloruri", "vvvvv : "+uri);
                        mPreference.setBoolean("isColor",true);
                        mPreference.setBoolean("alvideo",false);
                    }
                    setResult(RESULT_OK);
                    Toast.makeText(PreviewSetActivity.this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                    gotoMain();
                }

            } else {
                snack = Snackbar.make(videoLay, "No Internet Connection", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload();
                                snack.dismiss();
                            }
                        });
                snack.setActionTextColor(Color.RED);
                snack.show();
            }
        }


    }


    /**
     * Button size is scaled from a 1080 x 1920 reference, where it is 218 px square; on a 720 x
     * 1280 screen, 720 * 218 / 1080 and 1280 * 218 / 1920 both give 145 after integer division.
     */
    void setLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width * 218) / 1080, (height * 218) / 1920);
        accept.setLayoutParams(params);
        decline.setLayoutParams(params);

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above HomeActivity when it is already in the
     * back stack, so the user lands on it rather than a new copy on top.
     */
    public void gotoMain() {
        VibrateOff();
        FlashOff();
        finish();
        Intent mainIntent = new Intent(PreviewSetActivity.this, HomeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    /**
     * Returns true when context or the array is null or the array is empty; otherwise the first
     * permission not granted makes it false.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions)
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Gives 1 - e^(-t / amplitude) * cos(frequency * t): 0 at t = 0, about 1.46 at t = 0.157 with
     * amplitude 0.2 and frequency 20, and about 0.997 at t = 1, so the bounce overshoots early and
     * settles near the end. The field defaults are always replaced by the constructor.
     */
    class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * When defaultCheck is true the saved path is decoded as a plain file, and a failed decode
     * gives a null bitmap that clears the image; otherwise Glide loads the path, which also
     * handles the android_asset URI used as the default.
     */
    public void setTheme() {
        try {
            boolean defaultValue = mPreference.getBoolean("defaultCheck", false);
            String themePath = mPreference.getString("bgThemePath", "file:///android_asset/theme/bg2.jpg");
            if (themePath != null)
                if (defaultValue) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(themePath);
                    themeBG.setImageBitmap(myBitmap);
                } else {

                    Glide.with((Activity) this).load(themePath).into(themeBG);

                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the view one parent width to the left over 800 ms, speeding up; it plays on a view
     * that has already been set to GONE.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(800);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Slides the view 5.2 parent heights down over 800 ms, speeding up.
     */
    private Animation SlideToDown() {
        Animation outToDown = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 5.2f);
        outToDown.setDuration(800);
        outToDown.setInterpolator(new AccelerateInterpolator());
        return outToDown;
    }


    /**
     * Opens the camera only when none is held; a failure is printed and leaves camera null.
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


    /**
     * Legacy Camera torch. If getCamera fails, camera stays null, the next step throws, the
     * exception is caught and isFlashOn stays false.
     */
    public void turnOnFlash() {
        try {
            if (!isFlashOn) {

                Log.i("FlashLight", " :Flash Helper :  On");
                if (camera == null || params == null) {
                    getCamera();
                }
                // Parameters are read again each time rather than reusing the cached ones.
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

    /**
     * camera2 torch on SDK above M; a CameraAccessException is ignored and isFlashCheck keeps its
     * value.
     */
    private void flashLightOn() {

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
     * Builds a runnable that toggles the torch every 400 ms, on for 400 ms then off for 400 ms,
     * and starts it only when flashEnabled is true, clearing condition first.
     */
    private void blinkFlash() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // FlashOff sets this flag and a new loop clears it. After a FlashOff, runs of
                    // the old runnable stop toggling, though they keep rescheduling until removed.
                    if (!condition) {
                        if (isFlashCheck) {

                            flashLightOff();
                        } else {

                            flashLightOn();
                        }
                    }
                    handler.postDelayed(this, 400);

                }
            };

            if (flashEnabled) {
                condition = false;
                startAction();
            }
        }
    }


    /**
     * Above M the camera2 loop at 400 ms is used; otherwise a legacy Camera loop toggles every 300
     * ms. The legacy loop does not read condition and ends only when FlashOff removes it.
     */
    public void setFlash() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Log.i("PIECheck", " : PIE true");
                blinkFlash();
            } else {
                Log.i("PIECheck", " : PIE False");
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isFlashOn) {

                            turnOffFlash();
                        } else {
                            turnOnFlash();
                        }
                        handler.postDelayed(this, 300);

                    }
                };

                if (flashEnabled) startAction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whichever blink loop is current and switches the torch off on the path that matches
     * the SDK version; failures are printed.
     */
    public void FlashOff() {
        try {
            // The blink loop is removed first, on both paths, so it stops even if switching the
            // torch off throws.
            handler.removeCallbacks(runnable);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    // Setting condition stops blink toggles.
                    condition = true;
                    mCameraManager.setTorchMode(mCameraId, false);
                } catch (CameraAccessException e) {
                }
            } else {
                // On the legacy path, the camera is opened if needed just to switch it off, and is
                // then released; the field is cleared so that the next use opens it again.
                if (camera == null || params == null) {
                    getCamera();
                }

                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tapping OK finishes the activity, so on a device without a flash the preview ends there.
     */
    public void showNoFlashError() {

        AlertDialog alert = new AlertDialog.Builder(this)
                .create();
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

    /**
     * vibrate is set in onCreate; the null check covers calls before that.
     */
    public void VibrateOff() {
        if (vibrate != null)
            vibrate.cancel();
    }

    /**
     * Runs only when the "vibrate" preference is true; VibrationEffect exists from API 26, so
     * older devices use the pattern overload, and both repeat until VibrateOff.
     */
    public void setVibrate() {
        if (mPreference.getBoolean("vibrate")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate.vibrate(VibrationEffect.createWaveform(pattern, 0));
            } else {
                vibrate.vibrate(pattern, 0);
            }
        }
    }

    /**
     * Reached from the system back action and from the back button; vibration and flash are
     * stopped on both routes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("Preview", " OnBackPress: ");
        VibrateOff();
        FlashOff();
        finish();
    }
}
