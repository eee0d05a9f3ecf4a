/*
 * Shows a three-column grid of video themes: a "none" placeholder, bundled raw resources and asset
 * thumbnails, followed by online entries whose paths come from a JSON list cached in preferences.
 * onCreate builds the local grid, then either refreshes the cached list from the server or shows
 * it offline. With nothing cached, it registers a connectivity receiver and waits for
 * onNetworkDataReady. GetData posts to the server off the main thread, stores cache, url and list
 * on success, and hands over to settabdata. Local entries carry checkVideo 0 and online ones 1, so
 * settabdata can replace only the online part of listModel.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pc_6.video_ringtones_for_incoming_call.Adapter.VideoThemeAdapter;
import com.example.pc_6.video_ringtones_for_incoming_call.Galary.GalleryView;
import com.example.pc_6.video_ringtones_for_incoming_call.Service.NetworkChangeReceiver;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.HttpServiceHandler;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Model;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoThemeActivity extends AppCompatActivity implements NetworkChangeReceiver.OnNetworkReadyListener {
    public static String startTime;
    public static String duration;
    public static Uri videoUri;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    static final String VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION";

    private static final int REQUEST_VIDEO_TRIMMER = 0x01;

    private Button btnSelectFromGallery;
    int width, height;
    private AdView adView;

    Preference mPreference;
    LinearLayout ivBack, ivmore;
    TextView header;
    private ProgressBar progressBar;

    Context context;
    VideoThemeAdapter trendAdapter;
    RecyclerView rcv;
    public static int savb;
    String assetFolder = "thumb";
    String[] bglist;
    public static int durationMillis;
    ArrayList<String> arrayList;
    ArrayList<String> bgPath = new ArrayList<String>();
    /**
     * Replaced by populateGrid with the raw resource URIs followed by the "thumb" asset paths; the
     * placeholder and online entries go only into listModel.
     */
    public static ArrayList<String> videoNames = new ArrayList<String>();
    ArrayList<String> video_array = new ArrayList<String>();
    SharedPreferences.Editor editor;
    String myUrl = null;
    String videoPath;
    RelativeLayout reltrendmain;
    private NetworkChangeReceiver networkChangeReceiver = null;
    /**
     * Single list shared with VideoThemeAdapter. populateGrid fills the local entries once, and
     * each settabdata call drops the entries with checkVideo 1 and appends the current online
     * ones.
     */
    private List<Model> listModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_theme);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adView.setVisibility(View.GONE);
            }
        });

        mPreference = new Preference(this);
        context = this;

        header = (TextView) findViewById(R.id.my_header_text);
        ivmore = findViewById(R.id.ivoption);
        rcv = findViewById(R.id.rcvvid);
        ivBack = findViewById(R.id.ivBack);
        reltrendmain = findViewById(R.id.reltrendmain);
        btnSelectFromGallery = findViewById(R.id.btnSelectFromGallery);
        progressBar = findViewById(R.id.progressBar1);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        // init runs before the listener and network checks, so the local grid is already in place
        // when either fetch path calls settabdata, which appends to it.
        init();
        // The listener is a static field, so the most recently created instance is the only one
        // that receives network callbacks; onDestroy clears it.
        NetworkChangeReceiver.mListener = this;
        if (!Constant.isOnline(VideoThemeActivity.this)) {
            Snackbar.make(reltrendmain, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
        }
        // With a cached list, refresh from the server when online, else show the cache at once;
        // with none, wait for connectivity through the receiver registered below.
        if (mPreference.getString("list") != null) {
            if (Constant.isOnline(VideoThemeActivity.this)) {
                new GetData(VideoThemeActivity.this).execute();
            } else {
                settabdata();
            }
        } else {
            // Registered only in this branch, so networkChangeReceiver stays null otherwise and
            // onDestroy unregisters only what was registered.
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    @Override
    public void onNetworkDataReady() {
        if (mPreference.getString("list") == null) {
            if (Constant.isOnline(VideoThemeActivity.this)) {
                new GetData(VideoThemeActivity.this).execute();
            } else {
                settabdata();
                Snackbar.make(reltrendmain, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void init() {
        header.setText(R.string.selvideo);
        ivmore.setVisibility(View.GONE);
        btnSelectFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   galleryVideo();

            }
        });

        bglist = null;
        bgPath = null;
        // Three columns for the video grid; populateGrid then fills listModel and sets the first
        // adapter.
        rcv.setLayoutManager(new GridLayoutManager(context, 3));
        populateGrid();
    }

    /**
     * Appends the cached online paths to listModel after the local entries, each with checkVideo
     * 1. A second call first removes the online entries of the first. Any exception, including
     * malformed JSON, is swallowed and leaves the grid as it was.
     */
    public void settabdata() {
        try {
            Log.i("myUrl_2 ", " : " + mPreference.getString("url"));
            myUrl = mPreference.getString("url");
            // A missing list parses as "[]", giving zero online entries.
            JSONArray jArray = new JSONArray(mPreference.getString("list", "[]"));
            video_array.clear();
            // Walks backwards so that removing an online entry does not shift the indices still to
            // be checked.
            for (int i = listModel.size() - 1; i >= 0; i--) {
                if (listModel.get(i).getcheckVideo() == 1) listModel.remove(i);
            }
            for (int i = 0; i < jArray.length(); i++) {
                video_array.add(jArray.getString(i));
            }
            for (int i = 0; i < video_array.size(); i++) {
                Model gdata = new Model();
                gdata.setOnLineVideoPath(video_array.get(i));
                gdata.setcheckVideo(1);
                listModel.add(gdata);
            }
            // When the list is empty the adapter is left untouched. Otherwise the existing adapter
            // gets the same listModel through setRefresh, and a new one is made only if none
            // exists.
            if (video_array.size() != 0) {
                if (trendAdapter != null) {
                    trendAdapter.setRefresh(listModel);
                } else {
                    trendAdapter = new VideoThemeAdapter(VideoThemeActivity.this, listModel, reltrendmain);
                    rcv.setAdapter(trendAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFirstImage() {
        // Placeholder with checkVideo 0; populateGrid adds it before every other entry, so it sits
        // at position 0 of the grid.
        Model model = new Model();
        model.setOnLineVideoPath("file:///android_asset/image/none_image.png");
        model.setcheckVideo(0);
        listModel.add(model);
    }

    public void populateGrid() {
        // Resulting order in listModel: the "none" placeholder, then raw resources from listRaw,
        // then each file in the "thumb" assets folder as "thumb/<name>", all with checkVideo 0.
        videoNames = new ArrayList<>();
        listRaw();
        bgPath = new ArrayList<>();
        try {
            bglist = getApplicationContext().getResources().getAssets().list(assetFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String file : bglist) {
            // arrayList is made to point at bgPath, so each thumbnail path lands in bgPath as well
            // as in videoNames.
            arrayList = bgPath;
            arrayList.add(assetFolder + "/" + file);
            videoNames.add(assetFolder + "/" + file);
        }
        addFirstImage();

        for (int i = 0; i < videoNames.size(); i++) {
            Model model = new Model();
            model.setOnLineVideoPath(videoNames.get(i));
            Log.i("VideoList", " VideoActivity : " + videoNames.get(i));
            model.setcheckVideo(0);
            listModel.add(model);
        }
        // This is the adapter that settabdata later refreshes with online entries.
        trendAdapter = new VideoThemeAdapter(VideoThemeActivity.this, listModel, reltrendmain);
        rcv.setAdapter(trendAdapter);
    }

    // Adds every bundled raw resource as an android.resource:// URI
    public void listRaw() {
        Field[] myRaw = R.raw.class.getFields();
        for (int i = 0; i < myRaw.length; i++) {
            Log.i("Raw Asset: ", myRaw[i].getName());
            try {
                // The fields of R.raw are static ints, so getInt ignores its argument and returns
                // the resource id, which forms the URI path after the package name.
                videoNames.add("android.resource://" + getPackageName() + "/" + myRaw[i].getInt(myRaw[i]));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void galleryVideo() {
        // These statics are written before GalleryView starts; the intent itself carries no
        // extras.
        savb = 0;
        TrimmerActivity.avint = 2;
        Intent i = new Intent(VideoThemeActivity.this, GalleryView.class);
        startActivity(i);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    private void startTrimActivity(String selectedVideoPath) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, selectedVideoPath);
        startActivity(intent);
    }

    private int getMediaDuration(Uri uriOfFile) {
        MediaPlayer mp = MediaPlayer.create(this, uriOfFile);
        return mp.getDuration();
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        // Clears the static listener only if it still points here, so a newer instance that has
        // already registered itself keeps receiving callbacks.
        if (NetworkChangeReceiver.mListener == this) {
            NetworkChangeReceiver.mListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Fetches the online list: it shows the progress bar, posts the cached "cache" value to
     * Constant.DataCallingURL on a background thread, saves the reply into preferences, and then
     * lets settabdata rebuild the online entries.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetData extends AsyncTask<Void, Void, Void> {
        String string;
        Context context;


        public GetData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The stored cache number is sent as a string; if getInteger yields null, the
            // concatenation sends "null".
            Integer cache = mPreference.getInteger("cache");
            Log.d(Constant.TAG, "DEV-MORGAN-cache: " + cache);
            try {
                HttpServiceHandler httpServiceHandler = new HttpServiceHandler();
                JSONObject myrequest = new JSONObject();
                myrequest.put("password", "YOUR_API_PASSWORD");
                myrequest.put("cache", cache + "");
                // Any failure here leaves string null, so parsing is skipped and onPostExecute
                // still shows whatever list was cached before.
                string = httpServiceHandler.makeServiceCall(Constant.DataCallingURL, "POST", myrequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (string != null) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    Log.d(Constant.TAG, "jsonObject : " + jsonObject.toString());
                    // Preferences change only when success is 1. "list" is kept as JSON array text
                    // for settabdata to parse, and "url" as plain text.
                    if (jsonObject.getInt("success") == 1) {
                        mPreference.setInteger("cache", jsonObject.getInt("cache"));
                        mPreference.setString("url", jsonObject.getString("url"));
                        mPreference.setString("list", jsonObject.getString("list"));
                        mPreference.setBoolean(Constant.data, false);
                        Log.d(Constant.TAG, "V1_url. :" + jsonObject.getString("url"));
                        Log.d(Constant.TAG, "V1_list. : " + jsonObject.getString("list"));
                        Log.d(Constant.TAG, "V1_cache. : " + jsonObject.getInt("cache"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(Constant.TAG, "error : " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            VideoThemeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Runs on the UI thread whether or not the fetch succeeded, so the grid shows either
            // the new list or the previous cache.
            settabdata();
        }
    }
}
