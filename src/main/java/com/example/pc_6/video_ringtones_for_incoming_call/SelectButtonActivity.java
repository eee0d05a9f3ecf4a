/*
 * Lets the user pick a call-button style from a two-column grid of thumbnails read from the app's
 * assets, and stores the chosen image paths in preferences. onCreate loads a banner ad, whose
 * visibility follows its load result, and starts loading an interstitial. init then builds the
 * grid through populateThumb and attaches the click handling. A tap either shows the interstitial
 * and saves the choice when it closes, or saves it at once; either way the activity then finishes
 * and returns to whatever opened it.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pc_6.video_ringtones_for_incoming_call.Adapter.CallButtonAdapter;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.RecyclerTouchListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class SelectButtonActivity extends AppCompatActivity {

    TextView header;
    int width, height;
    LinearLayout ivBack;
    Context context;
    RecyclerView rcv;
    private AdView adView;
    private InterstitialAd iad;
    /**
     * Asset-relative thumbnail paths in grid order; the click handler indexes it by adapter
     * position.
     */
    ArrayList<String> tPath = new ArrayList<>();
    CallButtonAdapter callButtonAdapter;
    ArrayList<String> arrayList;
    Preference mPreference;
    private LinearLayout ivoption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_button);

        adView = (AdView) findViewById(R.id.adView);

        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner takes space only after an ad has loaded; a failed load sets it to GONE so the
        // layout collapses around it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));

        iad.loadAd(new AdRequest.Builder().build());

        context = SelectButtonActivity.this;
        header = (TextView) findViewById(R.id.my_header_text);

        rcv = (RecyclerView) findViewById(R.id.rcvcall);
        ivBack = (LinearLayout) findViewById(R.id.ivBack);
        ivoption = (LinearLayout) findViewById(R.id.ivoption);
        // The header's option button is hidden on this screen.
        ivoption.setVisibility(View.GONE);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        init();
    }

    private void init() {
        header.setText(R.string.cbtn);
        mPreference = new Preference(SelectButtonActivity.this);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        rcv.setLayoutManager(layoutManager);
        populateThumb();

        rcv.addOnItemTouchListener(new RecyclerTouchListener(context, rcv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (iad.isLoaded()) {
                    iad.show();
                } else {
                    // The stored values are asset URLs, and the position doubles as the folder
                    // index. A tap on item 3 saves .../c3/0.png and .../c3/1.png as the two button
                    // images, so thumbnail k must match folder c<k>.
                    String scall = "file:///android_asset/" + tPath.get(position);
                    String cgreen = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/0.png";
                    String cred = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/1.png";
                    Log.i("CallButton_v1 : ", "Activity : " + scall);
                    mPreference.setString(Constant.scall, scall);
                    mPreference.setString(Constant.cgreen, cgreen);
                    mPreference.setString(Constant.cred, cred);
                    finish();
                }

                // Set after show(); both run on the UI thread, so the close event arrives later
                // and saves the same three values as the no-ad branch before finishing.
                iad.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        String scall = "file:///android_asset/" + tPath.get(position);
                        String cgreen = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/0.png";
                        String cred = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/1.png";
                        Log.i("CallButton_v1 : ", "Activity : " + scall);
                        mPreference.setString(Constant.scall, scall);
                        mPreference.setString(Constant.cgreen, cgreen);
                        mPreference.setString(Constant.cred, cred);

                        finish();
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }

    public void populateThumb() {
        tPath.clear();
        // Starts as an empty array, so an IOException from list leaves the loop with nothing to
        // add.
        String[] thumblist = new String[0];
        try {
            thumblist = this.getApplicationContext().getResources().getAssets().list(Constant.cthumbFolder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : thumblist) {
            // arrayList becomes the same list object as tPath, so the adapter and the click
            // handler share one list. When no assets are listed on the first call, arrayList is
            // still null when it is passed to the adapter.
            arrayList = tPath;
            String path = Constant.cthumbFolder + "/" + name;
            arrayList.add(path);
        }
        callButtonAdapter = new CallButtonAdapter(SelectButtonActivity.this, arrayList);
        rcv.setAdapter(callButtonAdapter);
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs.
     */
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
