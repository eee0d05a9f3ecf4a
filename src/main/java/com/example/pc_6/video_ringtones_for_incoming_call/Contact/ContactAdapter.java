/*
 * Lists device contacts with name, number, photo and a check mark, and narrows the list by a
 * case-insensitive name search. The rows on display come from the static filteredContacts, which
 * the constructor sets to the full list and the Filter replaces. A row is checked when its number
 * is in the caller's alselected list. Row taps go to the OnSelectAllCheck callback, which decides
 * what selecting means. Photos load on a background AsyncTask per bind and reach the row through a
 * callback on the main thread.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pc_6.video_ringtones_for_incoming_call.Interface.InterfaceVideoRingtone;
import com.example.pc_6.video_ringtones_for_incoming_call.R;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Helper;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Contact list with search; contacts are selected by number, and filteredContacts is static, so
 * every instance shares the list on display.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> implements Filterable {
    Context context;
    Typeface tfreg, tfmed;
    /**
     * Holds selected phone numbers; the constructor keeps the caller's list object rather than a
     * copy, so changes made by the caller show on the next bind.
     */
    ArrayList<String> alselected = new ArrayList<>();
    ArrayList<Contact> contacts;
    public static ArrayList<Contact> filteredContacts;
    private String videoURI;
    Preference mPreference;
    int width, height;
    Pattern pattern;
    String FIRST_PATTERN = "^[a-zA-Z].*";
    String font_med = "Roboto-Medium.ttf";
    String font_reg = "Roboto-Regular.ttf";
    /**
     * Receives row taps with the view and the bound position.
     */
    InterfaceVideoRingtone.OnSelectAllCheck onSelectAllCheck;

    public ContactAdapter(Context context, ArrayList<Contact> contactModelArrayList, ArrayList<String> alselected, String videoURI, InterfaceVideoRingtone.OnSelectAllCheck onSelectAllCheck) {
        this.context = context;
        this.videoURI = videoURI;
        this.contacts = contactModelArrayList;
        // Starts as the same list object as contacts until a filter assigns a new list.
        this.filteredContacts = contactModelArrayList;
        this.alselected = alselected;
        this.onSelectAllCheck = onSelectAllCheck;
        mPreference = new Preference(this.context);
        tfreg = Typeface.createFromAsset(context.getAssets(), font_reg);
        tfmed = Typeface.createFromAsset(context.getAssets(), font_med);
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        pattern = Pattern.compile(FIRST_PATTERN);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.contact_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        try {


            final CharSequence contactname = filteredContacts.get(position).getName();
            final CharSequence contactnumber = filteredContacts.get(position).getNumber();
            Log.i("ContactName", " : " + contactname.toString());
            Log.i("ContactNumber", " : " + contactnumber.toString());

            myViewHolder.name.setText(filteredContacts.get(position).getName());
            myViewHolder.number.setText(filteredContacts.get(position).getNumber());


            myViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The adapter position is captured at bind time, so it refers to the current
                    // filteredContacts list only until that list changes.
                    onSelectAllCheck.onRow(v,position);
                }
            });

            // The check icon is set on every bind because holders are reused; the test is by phone
            // number, not by contact, so contacts sharing a number show the same state.
            if (alselected.contains(contactnumber)) {
                Log.i("onClick", " Adapter Set : True");
                myViewHolder.checkContact.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checked_row_fill));
            } else {
                Log.i("onClick", " Adapter Set : False");
                myViewHolder.checkContact.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_uncheck_row));
            }


            // A new task is started on every bind; its result is applied to the holder captured
            // here once it finishes.
            new LoadImage(context, filteredContacts.get(position).getId(), new LoadImage.onFinished() {
                @Override
                public void finished(Bitmap bitmap) {
                    myViewHolder.ivpic.setImageBitmap(bitmap);
                }
            }).execute();

            myViewHolder.name.setTypeface(tfreg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }


    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the main thread; both
        // assign the static list, and the final list is whatever Helper.getHeaderList returns for
        // the matches.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charSearchString = charSequence.toString();
                // An empty query restores the full contact list.
                if (charSearchString.isEmpty()) {
                    ContactAdapter.filteredContacts = contacts;
                } else {
                    ArrayList<Contact> tempFilteredList = new ArrayList<>();
                    for (Contact filterModel : contacts) {
                        // Matching is a lowercase substring test on the name, so "an" matches
                        // "Daniel" and "ANNA"; numbers are not searched.
                        if (filterModel.getName().toLowerCase().contains(charSearchString.toLowerCase())) {
                            tempFilteredList.add(filterModel);
                        }
                    }
                    ContactAdapter.filteredContacts = tempFilteredList;

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = ContactAdapter.filteredContacts;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The matched list is passed through Helper.getHeaderList before the redraw, so
                // the rows shown are that method's output rather than the raw matches.
                ContactAdapter.filteredContacts = (ArrayList<Contact>) filterResults.values;
                ContactAdapter.filteredContacts = Helper.getHeaderList(ContactAdapter.filteredContacts);

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, number;
        LinearLayout linearItem;
        CircleImageView ivpic;
        ImageView checkContact;
        LinearLayout loutSelected;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.tvname);
            number = (TextView) view.findViewById(R.id.tvnumber);

            linearItem = (LinearLayout) view.findViewById(R.id.linearitem);
            ivpic = (CircleImageView) view.findViewById(R.id.ivcontact);
            checkContact = (ImageView) view.findViewById(R.id.checkContact);
            loutSelected = (LinearLayout) view.findViewById(R.id.loutSelected);
        }
    }

    /**
     * Loads one contact's photo off the main thread and hands the bitmap to a listener once done.
     */
    private static class LoadImage extends AsyncTask<Void, Void, Void> {
        Context context;
        Bitmap photo;
        String contactId;
        onFinished listener;

        public LoadImage(Context context, String contactId, onFinished listener) {
            this.contactId = contactId;
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ContentResolver resolver = context.getContentResolver();
            // The default icon is decoded first, so it is used when the contact has no photo or
            // reading the stream fails.
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cont_list);
            InputStream stream = null;
            try {
                // The contact ID must parse as a long; Long.parseLong throws NumberFormatException
                // otherwise, and that is not caught by the IOException handler below.
                stream = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
                if (stream != null) {
                    photo = BitmapFactory.decodeStream(stream);
                }
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the listener can set the bitmap on a view directly.
            listener.finished(photo);
        }

        public interface onFinished {
            void finished(Bitmap bitmap);
        }
    }
}
