package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener that the user enables for this app; being enabled lets CallerService
 * reach the call's media session to answer it.
 */
public class NLService extends NotificationListenerService {
}
