/*
 * Shows a full-screen overlay for a ringing call, with the caller's name, number and photo, a
 * looping video, and accept and decline buttons. onCreate reads the number from CallReceiver and
 * runs incomingDisplay. incomingDisplay saves the ringer mode and the ring and music volumes, sets
 * the ring volume to 0, and binds the views. It then calls setTypeface, init and setLayout before
 * it adds the window. init picks the background, contact details, button icons and video from
 * preferences and wires the buttons; each button acts 300 ms after a tap, through media-button
 * events or reflection. onDestroy stops vibration, restores both volumes and removes the overlay.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.example.pc_6.video_ringtones_for_incoming_call.Interface.ITelephony;
import com.example.pc_6.video_ringtones_for_incoming_call.R;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Helper;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class CallerService extends Service {
    WindowManager windowManager;
    View viewIn;
    WindowManager.LayoutParams paramsIn;
    Context context;
    ImageView accept, decline;
    TextView nameTV, numberTV;
    RelativeLayout incomingLay, videoLay;
    ImageView themeBG;
    VideoView video;
    VideoView colorVideo;
    CircleImageView photoIV;
    private LinearLayout rLiner;
    /**
     * getProfile holds the PHOTO_URI that getContactsPhoto read last, and init shows the photo
     * only when it is non-null; finalUri is the video path init hands to the VideoView, or null
     * for no video.
     */
    String getProfile, finalUri;
    ITelephony telephonyService;
    int music_volume_level, ring_volume_level;
    Preference mPreference;
    private String name;
    LinearLayout ldata, lbtn, lnamepic;
    String cgd, crd;
    String incomingNumber = "";
    boolean show = false;
    AudioManager audioManager;
    int mode;
    View vspace;
    private Bitmap blurBitmap = null;
    /**
     * Waveform timings in milliseconds, alternating off and on and starting with off; they are
     * passed with repeat index 0, so the pattern loops from the start until the vibrator is
     * cancelled.
     */
    long[] pattern = {0, 200, 1000, 400, 1000};
    LinearLayout loutMuteRingtone;
    ImageView imgMuteSound;
    /**
     * True while the video sound is on; the mute tap flips it and chooses the icon from it.
     */
    Boolean checkVolume = true;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        mPreference = new Preference(context);
        // Reads a static field of CallReceiver, so the receiver must set it before starting this
        // service; the value drives the contact lookups and is the key for the per-number video.
        incomingNumber = CallReceiver.incomingNumber;
        Log.i("DK_CallNumber : ", " CallService : " + incomingNumber);
        incomingDisplay();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes binding fail, so clients can only start this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A killed service is not recreated: the call it showed may no longer ring, and
        // CallReceiver starts it again for the next one.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel() also ends the repeating waveform begun in onPrepared; it runs even when no
        // vibration was started.
        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
        vibrator.cancel();

        // Gives back the ring volume set to 0 for the video, and the music volume that mute or a
        // volume key turned down.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, ring_volume_level, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music_volume_level, 0);
        }

        // removeView throws when the view was never attached, for example after a failed addView;
        // that exception is only logged.
        if (viewIn != null) {
            try {

                if (windowManager != null) {
                    windowManager.removeView(viewIn);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }

    public void incomingDisplay() {

        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        // A full-screen overlay window uses TYPE_APPLICATION_OVERLAY from Android O and the older
        // system window type before it. The flags turn the screen on, show the window above the
        // lock screen and keep the screen on while it is shown.
        paramsIn = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, // width
                WindowManager.LayoutParams.MATCH_PARENT,// height
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, // Type
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, // Flag

                PixelFormat.TRANSLUCENT);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // This is read before the volume keys or the mute tap can set the music stream to 0; it is
        // the level that onDestroy and the unmute tap put back.
        music_volume_level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (audioManager != null) {

            // The ringer mode is saved so accept and decline can put it back; the ring stream goes
            // to 0 so the system ringtone does not play over the video, until onDestroy.
            mode = audioManager.getRingerMode();
            ring_volume_level = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is an anonymous LinearLayout, so key events reaching the window pass through
        // it. Either volume key sets the music stream to 0, and the event still goes on to normal
        // handling. checkVolume and the mute icon are not changed.
        rLiner = new LinearLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                        Log.i("VolumeKey", "Up : ");
                        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        Log.i("VolumeKey", "Down : ");
                        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };
        if (inflater != null) {
            // Inflating into rLiner attaches the layout to it and returns rLiner, so viewIn is the
            // key-intercepting root that addView places in the window.
            viewIn = inflater.inflate(R.layout.activity_incoming, rLiner);
        }

        incomingLay = viewIn.findViewById(R.id.incomingLay);
        nameTV = viewIn.findViewById(R.id.nameTV);
        numberTV = viewIn.findViewById(R.id.numberTV);
        themeBG = viewIn.findViewById(R.id.themeBG);
        videoLay = viewIn.findViewById(R.id.videoLay);

        // Video control
        video = viewIn.findViewById(R.id.video);
        colorVideo = viewIn.findViewById(R.id.colorVideo);
        // Image
        decline = viewIn.findViewById(R.id.decline);
        accept = viewIn.findViewById(R.id.accept);
        photoIV = viewIn.findViewById(R.id.photoIV);

        ldata = viewIn.findViewById(R.id.lineardata);
        lbtn = viewIn.findViewById(R.id.linearbtn);
        lnamepic = viewIn.findViewById(R.id.linearname);

        loutMuteRingtone = viewIn.findViewById(R.id.loutMuteRingtone);
        imgMuteSound = viewIn.findViewById(R.id.imgMuteSound);
        vspace = viewIn.findViewById(R.id.vspace);

        // These three calls need the views bound above, and init also needs incomingNumber from
        // onCreate.
        setTypeface();
        init();
        setLayout();

        // The first tap sets the music stream to 0 and shows the mute icon; the next tap restores
        // music_volume_level and shows the unmute icon, and so on alternately.
        loutMuteRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkVolume) {
                    imgMuteSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    checkVolume = false;
                } else {
                    imgMuteSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_unmute));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music_volume_level, 0);
                    checkVolume = true;
                }
            }
        });


        Log.i("Dev-krushna : ", "Caller Service");

        // The window is added last, once every view is bound and filled. If addView throws, for
        // example without overlay permission, the error is only logged, the service keeps running,
        // and onDestroy still tries removeView.
        try {
            if (windowManager != null) if (viewIn != null)
                windowManager.addView(viewIn, paramsIn);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setTypeface() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");

        nameTV.setTypeface(typeface);
        numberTV.setTypeface(typeface);
    }

    public void init() {

        // defaultCheck decides how bgThemePath is read: true treats it as a file path decoded by
        // BitmapFactory, false as a URI, such as the asset default, loaded by Glide.
        boolean check_bg = mPreference.getBoolean("defaultCheck", false);
        final String allBG = mPreference.getString("bgThemePath", "file:///android_asset/theme/bg2.jpg");
        // Here setting background
        try {
            if (allBG != null) {
                if (check_bg) {

                    Bitmap bitmap = BitmapFactory.decodeFile(allBG);
                    themeBG.setImageBitmap(bitmap);

                } else {
                    Glide.with(this).load(allBG).into(themeBG);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The name lookup, the photo query and numberTV all get the number with a space appended;
        // the VideoSave key below uses it without one.
        StringBuilder sb = new StringBuilder();
        sb.append(incomingNumber).append(" ");
        String contactName = getContactDisplayNameByNumber(sb.toString(), CallerService.this);
        // The log line runs the contact query a second time.
        Log.i("Contact_Name ", " 2 : " + getContactDisplayNameByNumber(sb.toString(), CallerService.this));

        // getContactDisplayNameByNumber returns "Unknown number" when no contact matches, so this
        // branch only catches an empty display name.
        if (contactName.equals("")) {
            contactName = "Unknown";
        }
        nameTV.setText(contactName);
        numberTV.setText(incomingNumber + " ");
        // getContactsPhoto sets getProfile as a side effect, so it must run before the check
        // below.
        Bitmap bmp = getContactsPhoto(incomingNumber + " ");

        if (getProfile != null) {
            photoIV.setVisibility(View.VISIBLE);
            photoIV.setImageBitmap(bmp);
        } else {
            photoIV.setVisibility(View.GONE);
        }


        // The default icons are asset URLs under Constant.callFolder; a choice saved under
        // Constant.cgreen or Constant.cred replaces them, and Glide loads either form.
        cgd = "file:///android_asset/" + Constant.callFolder + "/c0/0.png";
        crd = "file:///android_asset/" + Constant.callFolder + "/c0/1.png";
        String acceptIcon = mPreference.getString(Constant.cgreen, cgd);
        String declineIcon = mPreference.getString(Constant.cred, crd);

        Uri acceptIconUri = Uri.parse(acceptIcon);
        Uri declineIconUri = Uri.parse(declineIcon);

        Glide.with(context).load(acceptIconUri).into(accept);
        Glide.with(context).load(declineIconUri).into(decline);
        // Decline restores the ringer mode and hides the call content and the video at once. It
        // calls rejectCall 300 ms later on the main thread, and any failure there is only logged.
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioManager != null) {
                    audioManager.setRingerMode(mode);
                }
                show = false;
                incomingLay.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rejectCall();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 300);


            }
        });

        // Accept waits 300 ms, then runs Accept_receiver on a new thread. The fallback to
        // acceptCall and answerCall runs only if starting that thread or hiding the layout throws
        // here; an exception inside the thread's run never reaches this catch.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (audioManager != null) {
                    audioManager.setRingerMode(mode);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            new Thread(new Accept_receiver(context)).start();
                            incomingLay.setVisibility(View.GONE);
                            show = false;

                        } catch (Exception e) {
                            e.printStackTrace();
                            acceptCall(context);
                            answerCall();
                            show = false;
                            incomingLay.setVisibility(View.GONE);
                        }

                    }
                }, 300);


            }
        });
        // finalUri is chosen by precedence: videouri when alvideo is on, then coloruri when
        // isColor is on, then the caller's VideoSave entry, each later one replacing it. With
        // alvideo on and a VideoSave entry for the caller, the caller's own video plays.
        if (mPreference.getBoolean("alvideo")) {

            String video = mPreference.getString("videouri");

            if (video == null) {
                videoLay.setVisibility(View.GONE);
            } else {

                videoLay.setVisibility(View.VISIBLE);
                finalUri = video;
                Log.i("finalUri", " videouri : " + finalUri);
            }
        }

        if (mPreference.getBoolean("isColor")) {
            String video = mPreference.getString("coloruri");
            if (video == null) {
                videoLay.setVisibility(View.GONE);
            } else {

                videoLay.setVisibility(View.VISIBLE);
                finalUri = video;
                Log.i("finalUri", " coloruri : " + finalUri);
            }
        }

        try {
            SharedPreferences videoFile = getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
            String videoUri = videoFile.getString(incomingNumber, null);

            Log.i("finalUri", " Individual : " + videoUri);
            if (videoUri != null) {
                videoLay.setVisibility(View.VISIBLE);
                finalUri = videoUri;
                Log.i("finalUri", " Number : " + finalUri);
            } else {
                // This hide is undone just below when an earlier branch set finalUri, so in the
                // end videoLay is visible exactly when finalUri is non-null.
                videoLay.setVisibility(View.GONE);
            }

            if (finalUri != null) {
                videoLay.setVisibility(View.VISIBLE);
                Log.i("finalUri", " Set_Uri : " + finalUri);
                video.setVideoPath(finalUri);

            }

            colorVideo.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            Log.e("uriii", "" + finalUri);

            // Returning true marks the error handled, so VideoView shows no error dialog and skips
            // the completion listener that would restart playback; the video is just hidden.
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    Log.d("video", "setOnErrorListener ");
                    video.setVisibility(View.GONE);
                    return true;
                }
            });

            // Sound and vibration begin only once the media is prepared. With vibrate on, Android
            // O and later repeat the waveform until onDestroy, while older versions vibrate once
            // for 150 ms.
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    new Helper(context).enableSound(mp);

                    if (mPreference.getBoolean("vibrate")) {
                        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                        } else {
                            vibrator.vibrate(150);
                        }
                    }
                }


            });
            // Calling start() before preparation is allowed, because VideoView records the request
            // and plays when ready; the completion listener restarts it, so the video loops.
            video.start();
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    video.start();
                }
            });

            // colorVideo is hidden above and given no path; this listener only marks any of its
            // errors handled.
            colorVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int i, int i1) {
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // One Animation object is shared by both buttons, so they bounce in step.
        final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_jump);

        // Use bounce interpolator with amplitude 0.2 and frequency 20
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);

        accept.startAnimation(myAnim);
        decline.startAnimation(myAnim);

    }

    /**
     * Queries PhoneLookup for the number and returns the first row's DISPLAY_NAME, or "Unknown
     * number" when the cursor is null or empty. The result is also stored in the name field, and
     * the cursor is closed in finally.
     */
    public String getContactDisplayNameByNumber(String number, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        name = "Incoming call from";
        Cursor contactLookup = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else {
                name = "Unknown number";
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }

    void setLayout() {
        // Each button side scales per axis from 218 pixels on a 1080x1920 display, with integer
        // division. On a 720x1280 display that gives 720*218/1080 = 145 and 1280*218/1920 = 145
        // pixels.
        int width_main = (getResources().getDisplayMetrics().widthPixels * 218) / 1080;
        int height_main = (getResources().getDisplayMetrics().heightPixels * 218) / 1920;
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width_main, height_main);
        accept.setLayoutParams(parms);
        decline.setLayoutParams(parms);


    }


    /**
     * Starts from the contdefault drawable and reads every PhoneLookup row. Each row overwrites
     * getProfile with its PHOTO_URI, and each non-null URI that loads replaces the bitmap, so a
     * failed load keeps the previous one. With no rows, getProfile keeps its old value.
     */
    public Bitmap getContactsPhoto(String number) {
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.contdefault);
        Uri photoUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        if (null == photoUri) {
            return photo;
        }
        ContentResolver contentResolver = getContentResolver();

        Cursor cursor = contentResolver.query(photoUri, null, null, null, null);

        if (cursor == null) {
            return photo;
        }
        while (cursor.moveToNext()) {
            getProfile = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            Log.i("Call Photo", " : Method String " + getProfile);
            if (getProfile != null) {
                try {

                    photo = MediaStore.Images.Media.getBitmap(getContentResolver(),
                            Uri.parse(getProfile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return photo;
    }

    /**
     * Runs the shell command "input keyevent" with the code of KEYCODE_HEADSETHOOK. Only an
     * IOException from exec leads to the broadcast fallback; the command's exit status is not
     * read.
     */
    public void answerCall() {
        try {
            String command = "input keyevent " +
                    Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            answerRingingCallWithIntent();
        }
    }

    /**
     * Sends four ordered broadcasts in this order: headset plugged with microphone, headset-hook
     * down, headset-hook up, headset unplugged. Each one requires receivers to hold
     * CALL_PRIVILEGED, and any exception is only logged.
     */
    public void answerRingingCallWithIntent() {
        try {
            Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetPluggedIntent.putExtra("state", 1); // 0 = unplugged,  1 = Headset with microphone, 2 = Headset without microphone
            headSetPluggedIntent.putExtra("microphone", 1); // 0 = no microphone, 1 = microphone
            headSetPluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headSetPluggedIntent, "android.permission.CALL_PRIVILEGED");
            Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");

            Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");
            Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedIntent.putExtra("state", 0); // 0 = unplugged,  1 = Headset with microphone, 2 = Headset without microphone
            headSetUnPluggedIntent.putExtra("microphone", 1); // 0 = no microphone, 1 = microphone
            headSetUnPluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headSetUnPluggedIntent, "android.permission.CALL_PRIVILEGED");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends only the key-up half of a headset-hook press, as an ordered broadcast whose receivers
     * must hold CALL_PRIVILEGED; being static, it needs no service instance.
     */
    public static void acceptCall(Context context) {
        // simulate a press of the headset button to pick up the call
        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonUp,
                "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Every reflective step sits in one try, so the first one that fails, such as a missing method
     * or a null interface object, stops the rest and is only logged.
     */
    private void rejectCall() {
        try {
            /*
             * Using reflection rather than retrieving the packaged ITelephony
             * Class from the telephony.jar on the local Android Machine
             */
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
            // Ignore that the method is supposed to be private
            methodGetITelephony.setAccessible(true);
            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);
            // Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");
            //Invoke endCall()
            methodEndCall.invoke(telephonyInterface);
        } catch (Exception ex) { // Many things can go wrong with reflection calls
            ex.printStackTrace();
        }
    }

    /**
     * Damped cosine f(t) = 1 - e^(-t/amplitude) * cos(frequency*t): it is 0 at t=0 and settles
     * toward 1. With 0.2 and 20, t=1 gives 1 - 0.0067*0.408, about 0.997; a smaller amplitude
     * damps faster, and a higher frequency bounces more often.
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
     * On Android 5.0 and later, lists active media sessions for the NLService component and sends
     * headset-hook down then up to the first session owned by com.android.server.telecom. Listing
     * throws SecurityException, only logged, unless that component is an enabled notification
     * listener; older versions do nothing.
     */
    class Accept_receiver implements Runnable {
        final Context contextAc;

        Accept_receiver(Context context) {
            contextAc = context;
        }

        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    MediaSessionManager mediaSessionManager =
                            (MediaSessionManager) contextAc.getSystemService(Context.MEDIA_SESSION_SERVICE);

                    for (MediaController controller : mediaSessionManager.getActiveSessions(new ComponentName(contextAc, NLService.class))) {
                        if ("com.android.server.telecom".equals(controller.getPackageName())) { // call session
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            break;
                        }
                    }

                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
