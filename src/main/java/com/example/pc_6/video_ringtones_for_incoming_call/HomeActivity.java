/*
 * Home screen that sends each of five buttons to its screen, or to the settings dialog, and starts
 * DailyService on every creation. The activity is its own click listener and tells the buttons
 * apart by view id.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.pc_6.video_ringtones_for_incoming_call.Service.DailyService;

/**
 * Home screen: opens the video, background, call-button, preview and settings screens.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * True while a call rings; CallReceiver's flash blinking runs only while it is set.
     */
    public static boolean call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnVideoRingtone).setOnClickListener(this);
        findViewById(R.id.btnBackground).setOnClickListener(this);
        findViewById(R.id.btnCallButtons).setOnClickListener(this);
        findViewById(R.id.btnPreview).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
        // Runs on every onCreate, rotation included; startService on a running service only
        // delivers another start command and creates no second instance.
        startService(new Intent(this, DailyService.class));
    }

    @Override
    public void onClick(View view) {
        // Only the five buttons registered in onCreate reach here; any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.btnVideoRingtone:
                startActivity(new Intent(this, VideoThemeActivity.class));
                break;
            case R.id.btnBackground:
                startActivity(new Intent(this, ThemeActivity.class));
                break;
            case R.id.btnCallButtons:
                startActivity(new Intent(this, SelectButtonActivity.class));
                break;
            case R.id.btnPreview:
                startActivity(new Intent(this, VideoPreviewActivity.class));
                break;
            case R.id.btnSettings:
                // Settings open as a dialog over this screen, not as a new activity.
                new SettingDialog(this).setSetting();
                break;
        }
    }
}
