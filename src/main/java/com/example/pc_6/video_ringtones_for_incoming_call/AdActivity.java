/*
 * Shows a three-column grid of promoted apps built from a JSON object cached in Preference under
 * "AdJson". It refreshes that cache from the ads_json URL when the cache is missing or past its
 * "nextCallDate". AdsOperation posts a form-encoded appId, built by getPostDataString, on a
 * background thread. Its onPostExecute then hands the response to AdViewAdapter.refresh and stores
 * it with a new date three days ahead. The start button opens HomeActivity and the policy button
 * opens the policy URL. Back presses go through ratingDialog, which uses counters kept in
 * Preference to choose between closing and showing the rating dialog.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends AppCompatActivity implements View.OnClickListener{

    Preference mPreference;
    Button startBtn;
    RelativeLayout adLayout;
    RecyclerView adsView;
    AdViewAdapter adViewAdapter;
    ImageView policyBtn;
    /**
     * The same pattern both writes "nextCallDate" in onPostExecute and reads it in onCreate. A
     * stored value that fails to parse is caught there, and then no fetch is started.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ad);

        mPreference = new Preference(this);

        startBtn = (Button) findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this);

        adLayout = (RelativeLayout) findViewById(R.id.adLayout);

        adsView = (RecyclerView) findViewById(R.id.recycler_view);
        adsView.setLayoutManager(new GridLayoutManager(this,3));

        JSONObject adObj = null;
        try {
            // The "{}" fallback is an object with no "list" key, so the adapter's constructor
            // falls back to an empty array and the grid stays empty until a fetch completes.
            adObj = new JSONObject(mPreference.getString("AdJson", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adViewAdapter = new AdViewAdapter(this,adObj);
        adsView.setAdapter(adViewAdapter);

        // Fetch the ad list when nothing is cached yet or the cached copy is past its refresh date
        if(mPreference.getString("AdJson",null) == null || mPreference.getString("nextCallDate",null) == null){
            new AdsOperation(getResources().getString(R.string.ads_json)).execute("");
        }else{
            String nextCallDate = mPreference.getString("nextCallDate",null);
            Date currentDate = new Date();
            try {
                Date date = sdf.parse(nextCallDate);
                // A positive compareTo means the current time is strictly after the stored date,
                // so a cache written at a given moment is refetched on the first launch more than
                // three days later.
                if(currentDate.compareTo(date)>0){
                    new AdsOperation(getResources().getString(R.string.ads_json)).execute("");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        policyBtn = findViewById(R.id.policyBtn);
        policyBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.btn_start:
                intent = new Intent(AdActivity.this,HomeActivity.class);
                startActivity(intent);
                break;
            case R.id.policyBtn:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.policy_url)));
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body from the object's keys in iterator order,
     * UTF-8 encoding each key and value and joining the pairs with '&'. For example, {"appId":"a
     * b"} gives "appId=a+b", and an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }

        return result.toString();
    }

    @Override
    public void onBackPressed() {

        // Back never reaches the default behaviour directly; ratingDialog decides whether the
        // activity closes or the dialog appears.
        ratingDialog();

    }

    // Shows the rating dialog on the first back press and then every Constant.rateCnt presses until rated
    public void ratingDialog()
    {
        // Once a rating is recorded, back behaves normally and the counter is no longer touched.
        if(mPreference.getBoolean("ratingGiven",false))
        {
            super.onBackPressed();
        }else
        {
            // The counter is 0 on the first back press, so the dialog shows then; each later press
            // adds one, and the dialog shows again when the count reaches Constant.rateCnt, which
            // sets it back to 1.
            if(mPreference.getInteger("ratingCnt") == Constant.rateCnt || mPreference.getInteger("ratingCnt") == 0)
            {
                mPreference.setInteger("ratingCnt",1);
                dialogBox();
            }else
            {
                // The counter restarts at 1 after each showing, so the dialog appears on every
                // rateCnt-th press after it was last shown. For example, with a rateCnt of 3 the
                // sequence is 1→2 (close), 2→3 (close), then 3 shows the dialog.
                mPreference.setInteger("ratingCnt",mPreference.getInteger("ratingCnt")+1);
                super.onBackPressed();
            }
        }
    }

    public void dialogBox()
    {
        final Dialog rateD = new Dialog(AdActivity.this);
        rateD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateD.setContentView(R.layout.rate_d);
        try {
            // getWindow can return null, and that case is only logged, leaving the default dialog
            // background.
            rateD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Button okay = (Button) rateD.findViewById(R.id.okay);
        Button cancel = (Button) rateD.findViewById(R.id.cancel);


        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "ratingGiven" is set only while a network is connected, so an offline tap keeps
                // the counter cycle running. Both buttons dismiss the dialog and finish the
                // activity, which replaces the normal back behaviour.
                if (isNetworkAvailable()) {
                    mPreference.setBoolean("ratingGiven",true);
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.mitra.video.ringtone")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.menu_share_link)+ "com.mitra.video.ringtone")));
                }
                rateD.dismiss();
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateD.dismiss();

                finish();
            }
        });

        rateD.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Reports true only when an active network exists and is connected, not merely connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Holds the card, icon and name views of one ad_item cell, looked up once per inflated view.
     */
    class AdViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        ImageView imageView;
        TextView tvName;
        public AdViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imageView = (ImageView) itemView.findViewById(R.id.appIcon);
            tvName = (TextView) itemView.findViewById(R.id.appName);

        }
    }

    /**
     * Each element of "list" is an object whose "nm" is the label. Its "ic" is appended to the
     * top-level "url" to form the icon address, and its "id" is appended to menu_share_link to
     * form the link opened on tap.
     */
    class AdViewAdapter extends RecyclerView.Adapter<AdViewHolder>{

        Context context;
        LayoutInflater inflater;
        JSONArray adList;
        String appLink,iconPath;

        public AdViewAdapter(Context context,JSONObject jsonObject){

            this.context = context;
            inflater = LayoutInflater.from(context);

            appLink = context.getString(R.string.menu_share_link);

            try {
                adList = jsonObject.getJSONArray("list");
                iconPath =jsonObject.getString("url");
            } catch (JSONException e) {
                // A missing "list" or "url" key, or a null object, leaves an empty array, so
                // getItemCount never reads a null list.
                adList = new JSONArray();
            }

        }

        public void refresh(JSONObject jsonObject){
            try {
                adList = jsonObject.getJSONArray("list");
                iconPath =jsonObject.getString("url");
                // The adapter is notified only after both keys are read; a JSON failure is only
                // logged.
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ad_item, parent, false);
            return new AdViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AdViewHolder holder, int position) {
            try {
                JSONObject jsonObject = adList.getJSONObject(position);

                // A row missing "ic", "id" or "nm" stops binding at that key, and the exception is
                // only logged.
                String iconUrl = iconPath+jsonObject.getString("ic");
                final String appUrl = appLink+jsonObject.getString("id");

                holder.tvName.setText(jsonObject.getString("nm"));
                Glide.with(context).load(iconUrl).apply(Constant.albumoption).into(holder.imageView);

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appUrl));
                        context.startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return adList.length();
        }
    }

    /**
     * Runs the POST off the main thread and returns the response body, or null on any failure.
     */
    private class AdsOperation extends AsyncTask<String, Void, String>{

        String url;
        public AdsOperation(String url){
            this.url = url;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuffer result = null;
            try {
                URL object=new URL(url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                // setDoOutput(true) makes HttpURLConnection send a POST carrying the body written
                // below.
                con.setDoOutput(true);
                con.setDoInput(true);
                JSONObject jsonobj = new JSONObject();

                jsonobj.put("appId","com.mitra.video.ringtone");

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonobj));

                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request; for an error status getInputStream throws,
                // and the catch below then returns null.
                con.getResponseCode();
                BufferedReader br=new BufferedReader(new InputStreamReader(con.getInputStream()));
                result=new StringBuffer();
                String line;
                while((line=br.readLine())!=null){
                    result.append(line);
                }
                br.close();
            }catch (Exception e){
                System.out.println("MainActivity.LongOperation.doInBackground()"+e);
                return null;
            }
            return result.toString();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The cache and its date are written only after the body parses as JSON. A null or
            // non-JSON result keeps the old cache and date, so the next launch tries again.
            if(result != null){
                try {
                    JSONObject adObj = new JSONObject(result);
                    adViewAdapter.refresh(adObj);
                    mPreference.setString("AdJson",result);
                    // The next refresh is due three days from now, stored in the same sdf format
                    // that onCreate parses.
                    mPreference.setString("nextCallDate",sdf.format(Constant.addDays(new Date(),3)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
