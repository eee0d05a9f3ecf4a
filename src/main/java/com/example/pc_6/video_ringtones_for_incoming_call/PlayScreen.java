/*
 * Shows a splash-style screen that starts loading a full-screen interstitial ad, waits on a
 * background thread, then either shows the ad or goes straight to AdActivity. onCreate builds the
 * ad and starts LoadThread. LoadThread sleeps and then hands off to SubThread through
 * runOnUiThread. SubThread chooses its branch from iad.isLoaded(). When the ad is shown, its close
 * callback is what finishes this screen and opens AdActivity.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class PlayScreen extends Activity {

    private InterstitialAd iad;
    TextView mainTxt;
    AdRequest adRequest;

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo gives null, or
     * when that network is not connected; only a connected active network gives true.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBA surface for this window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    public void onBackPressed() {

            finish();
            // Ends the whole process after finishing, so back from this screen closes the app
            // rather than returning to an earlier activity.
            System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_screen);

        //Initialize AdMob
        MobileAds.initialize(this, getString(R.string.app_id));
        mainTxt = (TextView) findViewById(R.id.mainTxt);

        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));

        adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);


        Thread loadThread = new LoadThread();
        loadThread.start();
    }


    class LoadThread extends Thread {
        @Override
        public void run() {
            try {
                if (isNetworkAvailable(getApplicationContext())) {
                    // With a connection the ad gets 5000 ms to load before the check; offline,
                    // only 1000 ms passes before moving on.
                    sleep(5000);
                } else {
                    sleep(1000);
                }
            } catch (
                    InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so the UI step runs even if the sleep is interrupted; the ad
                // calls in SubThread run on the main thread this way.
                runOnUiThread(new SubThread());
            }
        }

        class SubThread implements Runnable {

            @Override
            public void run() {

                if (iad.isLoaded()) {
                    iad.show();
                } else {
                    finish();

                    startActivity(new Intent(PlayScreen.this, AdActivity.class));

                }

                // Attached after show(); both run on the UI thread, so the close event, which
                // comes later, still reaches this listener and leads to AdActivity.
                iad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();

                        startActivity(new Intent(PlayScreen.this, AdActivity.class));
                    }
                });
            }
        }
    }

}
