/*
 * Shows bundled call-button images from the assets folder as a two-column grid of equal-size
 * cards, and marks the one whose asset URI matches the value stored under Constant.scall. Cell
 * size is computed once in the constructor. Each bind applies that size, clears and then possibly
 * shows the selection badge by calling setTheme, and loads the image with Glide.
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
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import java.util.ArrayList;

public class CallButtonAdapter extends RecyclerView.Adapter<CallButtonAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<String> asset_path;
    Preference mPreference;

    int cellWidth, cellHeight;

    float screenDensity;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        LinearLayout loutSelected;
        CardView relmain;
        RelativeLayout parentLyt;

        public MyViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.ivcallitem);
            this.loutSelected = (LinearLayout) view.findViewById(R.id.loutSelected);
            this.relmain = (CardView) view.findViewById(R.id.relcallitem);
            this.parentLyt = (RelativeLayout) view.findViewById(R.id.parentLyt);
        }
    }

    public CallButtonAdapter(Activity activity, ArrayList<String> asset_path) {
        this.activity = activity;
        this.asset_path = asset_path;
        this.mPreference = new Preference(activity);

        DisplayMetrics mDisplay = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplay);

        screenDensity = activity.getResources().getDisplayMetrics().density;
        // Two columns after 48dp of total spacing: on a 1080px-wide screen at density 3, (1080 -
        // 144) / 2 gives 468px, and the next line makes the height 468 * 750 / 507 = 692px after
        // integer division.
        cellWidth = (int) (mDisplay.widthPixels - (48 * screenDensity)) / 2;
        // Keep the 507x750 aspect ratio of the item images
        cellHeight = cellWidth * 750 / 507;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        myViewHolder.parentLyt.setLayoutParams(layoutParams);

        // Holders are recycled, so the badge is hidden first; otherwise a view reused from the
        // selected row would keep showing it.
        myViewHolder.loutSelected.setVisibility(View.GONE);

        String path = "file:///android_asset/" + this.asset_path.get(i);

        // setTheme reads the preference on every bind, so rebinding after the stored value changes
        // moves the badge.
        if (setTheme().equals(path)) {
            myViewHolder.loutSelected.setVisibility(View.VISIBLE);
        }

        Glide.with(this.activity).load(Uri.parse(path)).into(myViewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.asset_path.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.callbtn_row, parent, false));
    }

    public String setTheme() {
        Log.i("CallButton_v1 : ", " Adapter : " + Constant.scall);
        // When nothing is stored, the first asset counts as selected. The default is built before
        // the lookup, so asset_path must hold at least one entry whenever this runs.
        return this.mPreference.getString(Constant.scall, "file:///android_asset/" + asset_path.get(0));
    }
}
