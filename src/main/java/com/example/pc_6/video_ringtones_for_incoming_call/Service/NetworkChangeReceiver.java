/*
 * Tells one static listener that data can load when a broadcast arrives and Constant.isOnline
 * reports a connection; offline broadcasts are ignored.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Only one listener is held for the whole process; while it is null, broadcasts notify nobody.
     */
    public  static OnNetworkReadyListener mListener;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Constant.isOnline(context)) {
            // Network available
            if (mListener != null) {
                mListener.onNetworkDataReady();
            }
        }
    }
        public interface OnNetworkReadyListener {
        void onNetworkDataReady();
    }

}
