/*
 * Lists bundled background images as a three-column grid of fixed-size cards, marking the one that
 * equals the current background returned by setTheme. Cell size is computed once in the
 * constructor. Each bind sizes the card, clears and possibly shows the selection badge, and loads
 * the asset through Glide. setTheme derives the current background from two preferences, "bgTheme"
 * and "boolTheme".
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.example.pc_6.video_ringtones_for_incoming_call.R;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import java.util.ArrayList;

public class MyBgAdapter extends RecyclerView.Adapter<MyBgAdapter.MyViewHolder> {
    Activity activity;
    private ArrayList<String> asset_path;
    Preference mPreference;

    int cellWidth, cellHeight;
    float screenDensity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CardView relvid;
        LinearLayout loutSelected;
        RelativeLayout parentLyt;


        public MyViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.vidImage);
            this.relvid = (CardView) view.findViewById(R.id.relvid);
            this.loutSelected = (LinearLayout) view.findViewById(R.id.loutSelected);
            this.parentLyt = (RelativeLayout) view.findViewById(R.id.parentLyt);
        }
    }

    public MyBgAdapter(Activity activity, ArrayList<String> asset_path) {
        this.activity = activity;
        this.asset_path = asset_path;
        this.mPreference = new Preference(activity);

        DisplayMetrics mDisplay = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplay);

        screenDensity = activity.getResources().getDisplayMetrics().density;
        // Three columns after 48dp of spacing: a 1080px screen at density 3 gives (1080 - 144) / 3
        // = 312px wide, and the next line gives 312 * 750 / 507 = 461px high after integer
        // division.
        cellWidth = (int) (mDisplay.widthPixels - (48 * screenDensity)) / 3;
        // Keep the 507x750 aspect ratio of the item images
        cellHeight = cellWidth * 750 / 507;

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        myViewHolder.parentLyt.setLayoutParams(lp);

        // The badge is reset on every bind because recycled holders keep the visibility set for
        // their previous row.
        myViewHolder.loutSelected.setVisibility(View.GONE);
        String setSelected = this.asset_path.get(i);

        String itemselected = setTheme();
        if (itemselected.equals("file:///android_asset/" + setSelected)) {
            Log.i("vvvvvvvv", " : " + itemselected);
            myViewHolder.loutSelected.setVisibility(View.VISIBLE);
        }

        Glide.with(this.activity).load(Uri.parse("file:///android_asset/" + this.asset_path.get(i))).into(myViewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.asset_path.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.svideo_row_bg, parent, false));
    }

    public String setTheme() {
        boolean boolTheme = mPreference.getBoolean("boolTheme");
        String bgTheme = mPreference.getString("bgTheme");
        if (bgTheme == null) {
            bgTheme = "file:///android_asset/theme/bg2.jpg";
        } else if (boolTheme) {
            bgTheme = "" + bgTheme;
        } else {
            bgTheme = "file:///android_asset/" + bgTheme;
        }
        return bgTheme;
    }
}
