/*
 * Shows video themes as a grid of thumbnail cells sized to the screen, and marks the cell whose
 * thumbnail matches the "videoThumb" preference as selected. Each Model is either a local item
 * (getcheckVideo() == 0), whose path is used directly for the image and the selection check, or a
 * server item, whose thumbnail and video URLs are built from the "url" preference. Tapping a local
 * item other than the first opens PreviewSetActivity with static flags set first. Tapping the
 * first local item stores it as the selection in place, and tapping a server item needs a
 * connected network.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.pc_6.video_ringtones_for_incoming_call.PreviewSetActivity;
import com.example.pc_6.video_ringtones_for_incoming_call.R;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Helper;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Model;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class VideoThemeAdapter extends RecyclerView.Adapter<VideoThemeAdapter.MyViewHolder> {
    /**
     * Starts empty and only grows through setData, or is replaced wholesale by setRefresh.
     */
    List<Model> listModel = new ArrayList<>();
    Activity activity;
    View sview;
    Preference mPreference;
    /**
     * Base server address used to build every thumbnail and video URL; read in the constructor and
     * read again on each setRefresh.
     */
    String myUrl;
    float screenDensity;
    /**
     * Cell size in pixels, computed once in the constructor and applied to every bound row.
     */
    int cellWidth;
    int cellHeight;
    public VideoThemeAdapter(Activity activity,List<Model> list, View sview)
    {
        this.activity=activity;
        this.sview=sview;
        setData(list);
        mPreference = new Preference(activity);
        myUrl=mPreference.getString("url");
            DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenDensity = activity.getResources().getDisplayMetrics().density;
        // three cells per row, height keeps the 507x750 thumbnail ratio
        cellWidth = (int) (displayMetrics.widthPixels - (16 * 3 * screenDensity)) / 3;
        // Example: with widthPixels 1080 and density 3, the margin is 16*3*3 = 144, so cellWidth =
        // (1080 - 144) / 3 = 312 and cellHeight = 312 * 750 / 507 = 461 after integer division.
        cellHeight = (cellWidth * 750 ) / 507;
    }
    /**
     * Appends rather than replaces; the constructor uses it to fill the empty list.
     */
    public void setData(List<Model> list) {
        listModel.addAll(list);
    }
    /**
     * Replaces the contents and rereads the base URL before redrawing, so rows bound after this
     * build URLs from the new address.
     */
    public void setRefresh(List<Model> list) {
        listModel.clear();
        listModel.addAll(list);
        myUrl=mPreference.getString("url");
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,  int position) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        holder.parentLyt.setLayoutParams(lp);
        // Holders are recycled, so the selection overlay is hidden first and shown again only for
        // the row that matches.
        holder.loutSelected.setVisibility(View.GONE);
        // The stored value is a local path or a full thumbnail URL, depending on which kind of
        // item was last chosen; an empty default matches no row unless a path is itself empty.
        String thumb=mPreference.getString("videoThumb", "");
        if(listModel.get(position).getcheckVideo()==0)
        {
            Log.i("VideoList"," offline : "+listModel.get(position).getOnLineVideoPath());
            Helper.showLog(""+listModel.get(position).getOnLineVideoPath());
            if(thumb.equals(listModel.get(position).getOnLineVideoPath()))
            {
                holder.loutSelected.setVisibility(View.VISIBLE);
            }
            Glide.with(activity).load(listModel.get(position).getOnLineVideoPath()).apply(Constant.thumoption).into(holder.imageView);

            holder.relvid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first local item is selected here without opening the preview: the
                    // selection is stored, the all-contacts flag is cleared and the grid redraws
                    // so the overlay moves to this cell.
                    if(position==0)
                    {
                        mPreference.setBoolean("checkAllConService",false);
                        mPreference.setString("videoThumb",listModel.get(0).getOnLineVideoPath());
                        notifyDataSetChanged();
                        Toast.makeText(activity, activity.getString(R.string.individual_only_alert), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Static fields are set before startActivity so PreviewSetActivity can
                        // read the mode when it starts.
                        PreviewSetActivity.from=0;
                        PreviewSetActivity.isDef=false;
                        activity.startActivity(new Intent(activity, PreviewSetActivity.class).putExtra("OffLineUri",listModel.get(position).getOnLineVideoPath()));
                    }
                }
            });


        }
        else
        {
            Log.i("VideoList"," online : "+listModel.get(position).getOnLineVideoPath());

            String name = listModel.get(position).getOnLineVideoPath();
            // Example: "my clip.jpg" gives title "my clip" and vname "my clip.mp4"; a name with no
            // '.' makes lastIndexOf return -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            final String title = name.substring(0, name.lastIndexOf('.'));
            final String vname = title + ".mp4";

            // Spaces are encoded as %20 so the name can sit in a URL, e.g. base +
            // "/thum/my%20clip.jpg"; the same string is the selection key compared above.
            final String thumbUrl = myUrl + "/thum/" + name.replace(" ", "%20");
            if(thumb.equals(thumbUrl))
            {
                holder.loutSelected.setVisibility(View.VISIBLE);

            }
            Glide.with(activity).load(thumbUrl).apply(Constant.thumoption).into(holder.imageView);
            holder.relvid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview is opened only when a network is connected; otherwise a Snackbar
                    // is shown on the view passed to the constructor.
                    if (isNetworkAvailable()) {
                        PreviewSetActivity.from=1;
                        Intent i =new Intent(activity,PreviewSetActivity.class);
                        i.putExtra("title",title);
                        i.putExtra("path",myUrl+"/"+vname.replace(" ", "%20"));
                        i.putExtra("thumb",thumbUrl);
                        activity.startActivity(i);
                    } else {
                        Snackbar.make(sview, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return listModel.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, so the parent only supplies layout params; the size set in
        // onBindViewHolder overrides the layout's own size.
        View view = ((LayoutInflater)this.activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.svideo_row_trend, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        CardView relvid;
        LinearLayout loutSelected;
        RelativeLayout parentLyt;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vidImage);
            relvid = itemView.findViewById(R.id.relvid);
            loutSelected = itemView.findViewById(R.id.loutSelected);
            parentLyt = itemView.findViewById(R.id.parentLyt);
        }
    }
    /**
     * getActiveNetworkInfo returns null when there is no active network, and that case counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
