/*
 * Adds nothing to the support library FileProvider; it only gives that provider its own class
 * name.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.support.v4.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
