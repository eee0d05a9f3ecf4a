package com.example.pc_6.video_ringtones_for_incoming_call.Interface;

/**
 * The telephony interface that CallerService reaches through reflection; it has no members here.
 */
public interface ITelephony {
}
