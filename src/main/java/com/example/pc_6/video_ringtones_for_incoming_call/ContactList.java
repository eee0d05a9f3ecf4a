/*
 * Lets the user choose contacts for the video named by the "SetVideoURI" extra and returns that
 * choice to the caller as an activity result. LoadTask first preselects each number whose
 * "VideoSave" entry already equals that URI. It then reads and sorts contacts on a background
 * thread and builds a ContactAdapter whose row callback toggles numbers in selectedContacts. The
 * select-all control, the header check icon and the done button all compare the sizes of
 * selectedContacts and alcontact. The option dialog asks for a group name and, when accepted, runs
 * SaveTask, which leaves the screen without setting a result.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pc_6.video_ringtones_for_incoming_call.Contact.Contact;
import com.example.pc_6.video_ringtones_for_incoming_call.Contact.ContactAdapter;
import com.example.pc_6.video_ringtones_for_incoming_call.Interface.InterfaceVideoRingtone;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Constant;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Helper;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ContactList extends AppCompatActivity {
    LinearLayout back, saveContact, loutDone;
    TextView header;
    Context context;
    RelativeLayout relpbar;
    RecyclerView rcv;
    /**
     * Screen size in pixels, filled by forUI and used by option to scale the group-name dialog.
     */
    int width, height;
    /**
     * Replaced wholesale by LoadTask.doInBackground with the sorted contact list; row positions
     * index into it.
     */
    ArrayList<Contact> alcontact = new ArrayList<>();
    ContactAdapter adapter;
    String contactNumber, group_name;
    /**
     * Phone numbers currently selected. The same list is handed to the adapter and is mutated here
     * by the row callback and the select-all control.
     */
    ArrayList<String> selectedContacts = new ArrayList<>();
    int from;
    Preference mPreference;
    private String videoURI;
    RelativeLayout toolbar;
    private AdView adView;
    private LinearLayout loutCheckClick;
    ImageView imgHeader, checkAll;

    private InterstitialAd iad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = this;
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        header = (TextView) findViewById(R.id.my_header_text);
        back = (LinearLayout) findViewById(R.id.ivBack);
        saveContact = (LinearLayout) findViewById(R.id.ivoption);
        loutDone = findViewById(R.id.loutDone);
        relpbar = (RelativeLayout) findViewById(R.id.relpbar);
        rcv = (RecyclerView) findViewById(R.id.rcvclist);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        checkAll = findViewById(R.id.checkAll);
        loutCheckClick = findViewById(R.id.loutCheckClick);

        mPreference = new Preference(this);

        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));
        iad.loadAd(new AdRequest.Builder().build());

        videoURI = getIntent().getStringExtra("SetVideoURI");

        forUI();
        init();

        loutCheckClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until LoadTask has made the adapter there are no rows to select.
                if (adapter == null) return;

                // If every contact is selected, the selection is cleared; otherwise it is replaced
                // with all numbers in list order. Then all rows are redrawn.
                if(selectedContacts.size() == alcontact.size()){
                    selectedContacts.clear();
                    checkAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_unselected));
                }else{
                    selectedContacts.clear();
                    for(int i=0;i<alcontact.size();i++){
                        selectedContacts.add(alcontact.get(i).getNumber());
                    }
                    checkAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_selected));
                }
                adapter.notifyDataSetChanged();
            }
        });

        loutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one number must be selected; an empty selection only shows a toast and
                // keeps the screen open.
                if (!(selectedContacts.size() == 0)) {
                    Intent returnIntent = new Intent();
                    // When every contact is selected, the list is cleared and only
                    // CheckAllSelect=true is returned, so the caller gets no "Data_V". Otherwise
                    // "Data_V" carries the selected numbers.
                    if(selectedContacts.size() == alcontact.size()){
                        selectedContacts.clear();
                        returnIntent.putExtra("CheckAllSelect", true);
                    }else{
                        returnIntent.putExtra("CheckAllSelect", false);
                        returnIntent.putExtra("Data_V", selectedContacts);
                    }
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                } else {
                    Toast.makeText(context, "Please Select Any Contact", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * onPreExecute runs on the main thread and resets the selection and list. doInBackground then
     * assigns a new list to alcontact, and onPostExecute builds the adapter from it. This is why
     * the adapter stays null until loading ends.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Preselect the contacts that already have this video assigned
            SharedPreferences videoShared = getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
            // Keys of "VideoSave" are treated as phone numbers and values as video URIs. Every key
            // whose value's text equals videoURI is preselected, so a null videoURI preselects
            // none.
            Map<String,?> keys = videoShared.getAll();

            selectedContacts.clear();
            for(Map.Entry<String,?> entry : keys.entrySet()){
                Log.i("D-K-SharedPreferences", entry.getKey() + " : " + entry.getValue().toString());
                if (entry.getValue().toString().equals(videoURI)) {
                    selectedContacts.add(entry.getKey());
                }
            }

            // Hides the list and shows the progress bar until onPostExecute swaps them back.
            rcv.setVisibility(View.GONE);
            relpbar.setVisibility(View.VISIBLE);
            alcontact.clear();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            alcontact = Helper.populateContacts(context);
            // Sorts by name ignoring case, so "alice" and "Bob" order as alice, Bob.
            Collections.sort(alcontact, new Comparator<Contact>() {
                @Override
                public int compare(Contact contact1, Contact contact2) {
                    return contact1.getName().compareToIgnoreCase(contact2.getName());
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new ContactAdapter(context, alcontact, selectedContacts, videoURI, new InterfaceVideoRingtone.OnSelectAllCheck() {
                @Override
                public void onRow(View view, int pos) {

                    // Toggles the number at this position in selectedContacts and swaps this row's
                    // icon directly, without notifying the adapter. It then sets the header check
                    // icon from the size comparison.
                    contactNumber = alcontact.get(pos).getNumber();
                    ImageView imageView = view.findViewById(R.id.checkContact);
                    if (selectedContacts.contains(contactNumber)) {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck_row));
                        selectedContacts.remove(contactNumber);
                        Log.i("onClick", " : False");
                        Log.i("onClick", " :  contactNumber " + contactNumber);
                        Log.i("onClick", " :  contactNumber size " + selectedContacts.size());
                    } else {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_row_fill));
                        selectedContacts.add(contactNumber);
                        Log.i("onClick", " : True");
                        Log.i("onClick", " :  contactNumber " + contactNumber);
                        Log.i("onClick", " :  contactNumber size " + selectedContacts.size());
                    }

                    if(selectedContacts.size() == alcontact.size()){
                        checkAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_selected));
                    }else{
                        checkAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_unselected));
                    }

                }

                @Override
                public void onAllCheck(ArrayList<Contact> list) {

                }
            });
            rcv.setAdapter(adapter);
            rcv.setVisibility(View.VISIBLE);
            relpbar.setVisibility(View.GONE);
        }
    }

    /**
     * doInBackground does no work. The task only shows the progress bar, then hides it and leaves
     * via onBackPressed without setting a result, so the caller receives the default cancelled
     * result.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            relpbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            relpbar.setVisibility(View.GONE);
            onBackPressed();

        }
    }

    private void forUI() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
    }

    private void init() {
        header.setText(R.string.contact_list);

        // Copies the shared Constant.cfrom value at setup; it is not read again in this class.
        from = Constant.cfrom;
        rcv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rcv.setVisibility(View.GONE);
        // Loading starts here, after the layout manager is set and the list is hidden.
        new LoadTask().execute();

    }

    public void back(View view) {
        onBackPressed();
    }

    public void nothing(View view) {

    }

    /**
     * Opens the group-name dialog only when some contact is selected. An empty name or one that
     * Helper.checkGroup reports as existing keeps the dialog open with a message; otherwise the
     * dialog closes and SaveTask runs.
     */
    public void option(View view) {

        if (selectedContacts.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialoglayout = inflater.inflate(R.layout.gname_dialog, null);
            final Dialog dialog = new Dialog(context, R.style.Transparent);
            dialog.setContentView(dialoglayout);

            LinearLayout lineardialog = (LinearLayout) dialoglayout.findViewById(R.id.lineardialog);
            RelativeLayout reltopbar = (RelativeLayout) dialoglayout.findViewById(R.id.reltopbar);
            ImageView ivClose = (ImageView) dialoglayout.findViewById(R.id.ivclose);
            TextView tvtitle = (TextView) dialoglayout.findViewById(R.id.tvtitle);
            Button ivdone = (Button) dialoglayout.findViewById(R.id.ivdone);
            final EditText etname = (EditText) dialoglayout.findViewById(R.id.etname);

            // Sizes are scaled from a 1080x1920 reference layout
            lineardialog.getLayoutParams().width = (width * 800) / 1080;
            // On a 720x1280 screen the box is 720*800/1080=533 by 1280*600/1920=400 pixels after
            // integer division. The close icon is 1280*65/1920=43 pixels, with a right margin of
            // 720*30/1080=20.
            lineardialog.getLayoutParams().height = (height * 600) / 1920;

            reltopbar.getLayoutParams().height = (height * 150) / 1920;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((height * 65) / 1920, (height * 65) / 1920);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, (width * 30) / 1080, 0);
            ivClose.setLayoutParams(layoutParams);

            ivdone.getLayoutParams().height = (height * 150) / 1920;

            ivdone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming first means a name made only of spaces is rejected, and a stored
                    // name never has surrounding spaces.
                    if (etname.getText().toString().trim().equals("")) {
                        Helper.show(context, "Name should not be empty");
                    } else {
                        group_name = etname.getText().toString().trim();
                        if (Helper.checkGroup(context, group_name)) {
                            Helper.show(context, "Group already exits");
                        } else {
                            dialog.dismiss();
                            new SaveTask().execute();
                        }
                    }

                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else {
            Helper.show(context, "Oops, No Contact Selected");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
