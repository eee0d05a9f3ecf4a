/*
 * Lets the user choose a call-screen background, either from a three-column grid of images in the
 * theme asset folder or from the gallery, and stores the choice plus a blurred copy. For an asset,
 * a tap blurs it through Helper and writes the result to one JPEG in app-private storage. It then
 * saves preferences either at once or after an interstitial closes. For the gallery,
 * onActivityResult resolves the picked image to a file path and does the same blur and save. Both
 * paths set RESULT_OK and finish, and boolTheme records whether bgTheme holds an asset path
 * (false) or a content URI string (true).
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pc_6.video_ringtones_for_incoming_call.Adapter.MyBgAdapter;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Helper;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.Preference;
import com.example.pc_6.video_ringtones_for_incoming_call.Utils.RecyclerTouchListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ThemeActivity extends AppCompatActivity {

    TextView header;
    int width, height;
    Context context;
    RecyclerView rcvbg;
    LinearLayout ivBack, ivmore;
    ArrayList<String> bgPath;
    String[] bglist;
    ArrayList<String> arrayListImg;
    MyBgAdapter adapter;
    /**
     * Asset subfolder listed for the grid; its entries become paths like theme/<name>.
     */
    String assetFolder = "theme";
    Preference mPreference;
    /**
     * Location of the latest blurred image, written by saveImageToInternalStorage and stored under
     * bgThemePath.
     */
    private Uri blurPath;
    private Bitmap blurBitmap = null;
    private AdView adView;
    private InterstitialAd iad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        adView = (AdView) findViewById(R.id.adView);

        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));

        iad.loadAd(new AdRequest.Builder().build());

        context = ThemeActivity.this;
        header = (TextView) findViewById(R.id.my_header_text);
        ivmore = (LinearLayout) findViewById(R.id.ivoption);
        rcvbg = (RecyclerView) findViewById(R.id.rcvbg);
        ivBack = (LinearLayout) findViewById(R.id.ivBack);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        init();
    }

    private void init() {
        header.setText(R.string.setbg);
        // The option button is shown here and opens the gallery picker.
        ivmore.setVisibility(View.VISIBLE);
        ivmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });


        // Cleared so that populateGrid builds a fresh list and adapter.
        bglist = null;
        bgPath = null;
        adapter = null;

        mPreference = new Preference(ThemeActivity.this);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        rcvbg.setLayoutManager(layoutManager);
        populateGrid();

        rcvbg.addOnItemTouchListener(new RecyclerTouchListener(context, rcvbg, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The blur runs only on API 17 and later; on older versions blurBitmap keeps its
                // previous value, which is null on the first tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    blurBitmap = Helper.blurAsset(ThemeActivity.this, bgPath.get(position));
                // Blur and save happen before the ad decision, so blurPath is ready for both the
                // immediate branch and the close callback.
                blurPath = saveImageToInternalStorage(ThemeActivity.this, blurBitmap);


                if (iad.isLoaded()) {
                    iad.show();
                } else {
                    mPreference.setString("bgThemePath", String.valueOf(blurPath));
                    mPreference.setString("bgTheme", bgPath.get(position));
                    // false marks bgTheme as an asset path; defaultCheck is set true on every
                    // completed pick.
                    mPreference.setBoolean("boolTheme", false);
                    mPreference.setBoolean("defaultCheck", true);
                    setResult(RESULT_OK);
                    finish();

                }

                // Set after show(); the close event comes later on the UI thread and stores the
                // same values as the no-ad branch. When the ad is shown, the choice is saved only
                // once it is dismissed.
                iad.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        mPreference.setString("bgThemePath", String.valueOf(blurPath));
                        mPreference.setString("bgTheme", bgPath.get(position));
                        mPreference.setBoolean("boolTheme", false);
                        mPreference.setBoolean("defaultCheck", true);
                        setResult(RESULT_OK);
                        finish();
                    }
                });

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    public Uri saveImageToInternalStorage(Context mContext, Bitmap bitmapImage) {
        // Save image to internal storage
        ContextWrapper cw = new ContextWrapper(ThemeActivity.this);
        // getDir creates the folder if it is missing. Android prefixes its name with app_, and the
        // name is built from the app name plus tempSave.
        File directory = cw.getDir(getResources().getString(R.string.app_name) + "tempSave", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // A fixed file name, so each save overwrites the previous blurred image.
        File mypath = new File(directory, "tempImage" + ".jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(mypath);
            // JPEG at quality 100, the highest setting.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed compress or flush would otherwise leave the stream open.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The Uri holds only the absolute path, with no file: scheme. The path is returned even
        // when writing failed.
        return Uri.parse(mypath.getAbsolutePath());
    }

    public void populateGrid() {
        bgPath = new ArrayList<>();


        try {
            bglist = this.getApplicationContext().getResources().getAssets().list(assetFolder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : bglist) {
            // arrayListImg becomes the same object as bgPath, so the adapter and the click handler
            // index one list.
            arrayListImg = bgPath;
            String path = assetFolder + "/" + name;
            arrayListImg.add(path);
        }

        adapter = new MyBgAdapter(ThemeActivity.this, arrayListImg);
        rcvbg.setAdapter(adapter);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 20 is the value onActivityResult checks to recognise this pick.
        startActivityForResult(intent, 20);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            // A cancelled picker leaves this screen open with nothing saved.
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                // Asks the provider for the DATA column, the file-system path of the picked image,
                // which Helper.blurGallery receives.
                String[] projection = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    blurBitmap = Helper.blurGallery(this, picturePath);
                    blurPath = saveImageToInternalStorage(this, blurBitmap);
                    mPreference.setString("bgThemePath", String.valueOf(blurPath));
                    // bgTheme keeps the content URI string rather than the file path, and
                    // boolTheme true marks it as a gallery pick.
                    mPreference.setString("bgTheme", String.valueOf(data.getData()));
                    mPreference.setBoolean("boolTheme", true);
                    mPreference.setBoolean("defaultCheck", true);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // When the provider returns no cursor, the screen ends as cancelled and shows
                    // the no_image message.
                    setResult(RESULT_CANCELED);
                    finish();
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs.
     */
    public void back(View v) {
        onBackPressed();
    }

}
