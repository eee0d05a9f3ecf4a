/*
 * Declares a nested callback through which a contact list reports a select-all with its contacts,
 * or a tap on one row with its view and position.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Interface;

import android.view.View;

import com.example.pc_6.video_ringtones_for_incoming_call.Contact.Contact;

import java.util.ArrayList;

public class InterfaceVideoRingtone
{
    public interface OnSelectAllCheck {

        void onAllCheck(ArrayList<Contact> contacts);

        void onRow(View view, int position);
    }
}
