/*
 * Shows one day's darshan image for a chosen mandir and lets the user save it into the app folder.
 * onCreate takes the mandir id and date from the intent, using today when no date is given, and
 * updateDisplay puts the date in the title and calls loadDarshanDateAndMandirWise, which posts
 * date and mandir to the daily darshan service and has Picasso draw the returned image. Picking a
 * date in onClickDate or a mandir in showMandirDialog runs that load again. The mandir list comes
 * from loadAllDatas for the current date and is kept in menuList until the date changes, as
 * tracked by loadNewMandirList. onClickSave downloads the shown image with PRDownloader unless a
 * file of that name is already in the folder.
 */
package org.rennono.smvssatsang.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rennono.smvssatsang.Constants;
import org.rennono.smvssatsang.MyApplication;
import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.Utilities;
import org.rennono.smvssatsang.model.MenuDetails;

public class ActDailyDarshan extends ActBase {

    /**
     * True when menuList does not yet hold the mandirs for darshanDate, so the next mandir tap
     * must fetch them; set in onCreate and on every date pick, and cleared only after a list
     * response parses.
     */
    boolean loadNewMandirList;
    /**
     * Shared by both loaders and onDestroy; it always holds the loading dialog shown most
     * recently.
     */
    private ProgressDialog Dialog = null;
    ArrayList<MenuDetails> menuList = new ArrayList<MenuDetails>();
    /**
     * darshanDate is sent as the service's date parameter by both loaders; mandirID stays empty
     * until passed in or picked and is sent as it stands.
     */
    String darshanDate = "", mandirID = "";
    private TextView txt1,txtloading;
    private Button btnsave;
    private ImageView imgView;
    /**
     * URL of the last image the darshan service returned; written only for a non-blank response
     * and read by the Picasso callback and onClickSave.
     */
    String imgSrc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dailydarshan);
        loadNewMandirList = true;

        // Storage read and write are asked for at start because saves go to
        // Utilities.appFolderPath; the report callback is empty, so the screen carries on whatever
        // the user answers, and the rationale case just resumes the request.
        Dexter.withActivity(ActDailyDarshan.this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

        txt1 = (TextView) findViewById(R.id.txt1);
        txtloading = (TextView) findViewById(R.id.txtloading);
        imgView = (ImageView) findViewById(R.id.imgView);
        btnsave = (Button) findViewById(R.id.btnsave);
        // Until an image arrives only the loading text shows; the image and the save button appear
        // in the Picasso success callback.
        btnsave.setVisibility(View.GONE);
        imgView.setVisibility(View.GONE);
        txtloading.setVisibility(View.VISIBLE);

        // Both extras are optional; a missing or blank date falls back to today in yyyy-MM-dd form
        // just below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("mandirid")) {
                mandirID = extras.getString("mandirid", "");
            }
            if (extras.containsKey("darshandate")) {
                darshanDate = extras.getString("darshandate", "");
            }
        }

        if (darshanDate.trim().length() == 0) {
            darshanDate = DateTimeUtils.formatWithPattern(new Date(), "yyyy-MM-dd");
        }
        updateDisplay();

    }

    /**
     * Writes the title for darshanDate and then reloads the darshan, so any date change reaches
     * both the title and the image.
     */
    private void updateDisplay() {

        btnsave.setVisibility(View.GONE);
        if(darshanDate!=""){
            // The date is split through DateTimeUtils and shown as day/month/year with two-digit
            // padding; a month of 5 shows as "05".
            int Year=Integer.parseInt(DateTimeUtils.formatWithPattern(darshanDate, "yyyy"));
            int Month=Integer.parseInt(DateTimeUtils.formatWithPattern(darshanDate, "MM"));
            int Day=Integer.parseInt(DateTimeUtils.formatWithPattern(darshanDate, "dd"));
            txt1.setText("Daily Darshan\n(" + String.format("%02d", Day) + "/" +  String.format("%02d", Month) + "/" +String.format("%02d", Year) + ")");
        }

        // Reloads with the current mandirID, so a new date keeps the mandir last picked.
        loadDarshanDateAndMandirWise();
    }

    public void onClickMandirList(View v) {
        loadAllDatas();
    }

    /**
     * The local name comes from Utilities.getFileName on the URL; a file with that name already in
     * appFolderPath means only the folder prompt is shown and nothing is downloaded.
     */
    public void onClickSave(View v) {
        if (imgSrc.trim().length() != 0) {

            String fileName = Utilities.getFileName(imgSrc);
            boolean isFileExist = new File(Utilities.appFolderPath + fileName).exists();

            if (isFileExist == true) {
                openSavedFolder("Already downloaded");
            } else {
                // The dialog can't be cancelled by the user, so it closes only from the download's
                // complete, error or cancel callbacks.
                final ProgressDialog mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading file. Please wait...");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                // PRDownloader writes into appFolderPath under the same name the existence checks
                // use, so a later check finds this file.
                PRDownloader.download(imgSrc, Utilities.appFolderPath, fileName).build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                            }
                        }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        mProgressDialog.dismiss();
                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // A server that sends no length gives no total, and the bar stays
                        // indeterminate.
                        if (progress.totalBytes <= 0) return;
                        // Bytes are multiplied by 100 before dividing to keep integer precision:
                        // 250 of 1000 bytes gives 25. The first sized update turns the bar
                        // determinate with a maximum of 100, and the number text shows the two
                        // byte counts as bytes2String renders them.
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        Log.d("currentBytes", String.valueOf(progress.currentBytes));
                        Log.d("totalBytes", String.valueOf(progress.totalBytes));

                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setMax(100);
                        mProgressDialog.setProgressNumberFormat(bytes2String(progress.currentBytes) + "/" + bytes2String(progress.totalBytes));
                        mProgressDialog.setProgress((int) progressPercent);
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        mProgressDialog.dismiss();
                        openSavedFolder("Downloaded Sucessfully");
                        // The save button hides because the file now exists, matching the check
                        // made after each image load.
                        btnsave.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        mProgressDialog.dismiss();
                        Utilities.showAlert(ActDailyDarshan.this, "", "Download failed, please check and try again");
                    }
                });
                //To cancel download just call PRDownloader.cancelAll()
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PRDownloader.cancelAll();
                    }
                });
            }

        } else {
            Utilities.showAlert(this, "", "File is unavailable, please check and try again");
        }
    }

    /**
     * The picker opens on darshanDate when set, otherwise today; one is taken from the month
     * because Calendar and DatePicker count months from 0, so a stored "05" opens on index 4.
     */
    public void onClickDate(View v) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if(darshanDate!=""){
            year=Integer.parseInt(DateTimeUtils.formatWithPattern(darshanDate, "yyyy"));
            month=Integer.parseInt(DateTimeUtils.formatWithPattern(darshanDate, "MM"));
            month=month-1;
            day=Integer.parseInt(DateTimeUtils.formatWithPattern(darshanDate, "dd"));
        }

        DatePickerDialog dpDialog = new DatePickerDialog(ActDailyDarshan.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month index goes back to 1-based and nothing is padded, so index 0 with day
                // 7 gives a string ending "-1-7". The mandir list is per date, so it is marked
                // stale before the reload.
                darshanDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                loadNewMandirList = true;
                updateDisplay();
            }
        }, year, month, day);
        // Caps the picker at the current moment so no future date can be chosen.
        dpDialog.getDatePicker().setMaxDate(new Date().getTime());
        dpDialog.show();

    }

    public void btnback(View v) {
        finish();
    }

    public void btnhome(View v) {
        // FLAG_ACTIVITY_CLEAR_TOP brings a running ActMain forward and closes the activities above
        // it in the task.
        Intent intent = new Intent(this, ActMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Asks for a viewer of the app folder by its path with the "resource/folder" type; if an
     * installed app resolves that intent, the dialog offers Open Folder, otherwise it prints the
     * folder path. The caller's status text is the title.
     */
    public void openSavedFolder(String title){
        Uri folderUri = Uri.parse(Utilities.appFolderPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(folderUri);
        intent.setDataAndType(folderUri, "resource/folder");
        AlertDialog.Builder b = new AlertDialog.Builder(this);

        if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
            b.setMessage("Do you want to see it?").setTitle(title)
                    .setCancelable(true);
            b.setPositiveButton("Open Folder",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            startActivity(intent);
                        }
                    });
        } else {
            b.setMessage("Darshan Murties saved at : "+Utilities.appFolderPath).setTitle(title)
                    .setCancelable(true);
        }

        b.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        b.create().show();
    }

//   for Mandir listing
    public void loadAllDatas() {
        // A fresh list is fetched only when marked stale; otherwise the dialog reopens from
        // menuList. The stale flag clears only after a parse, so a failed or offline fetch is
        // tried again on the next tap.
        if (loadNewMandirList) {
            if (Utilities.isInternetConnected(ActDailyDarshan.this)) {
                Dialog = ProgressDialog.show(ActDailyDarshan.this, "", "Loading...");
                Dialog.setCancelable(true);
                new Thread() {

                    public void run() {
                        try {

                            // Emptied before the request so the response entries are the only ones
                            // in the list.
                            menuList.clear();
                            AndroidNetworking.post(Constants.APIName.WS_DailyDarshan_MandirListing)
                                    .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                    .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                    .addBodyParameter("date", darshanDate)
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsJSONArray(new JSONArrayRequestListener() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            if (Dialog != null)
                                                Dialog.dismiss();
                                            try {

                                                for (int i = 0; i < response.length(); i++) {
                                                    JSONObject data = response.getJSONObject(i);
                                                    MenuDetails menuDetail = new MenuDetails();
                                                    // Missing fields become empty strings through
                                                    // optString, and each value is trimmed.
                                                    menuDetail.ID = data.optString("MandirId", "").trim().toString();
                                                    menuDetail.Name = data.optString("MandirName", "").trim().toString();
                                                    menuList.add(menuDetail);
                                                }
                                                showMandirDialog();
                                                loadNewMandirList = false;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            if (Dialog != null)
                                                Dialog.dismiss();
                                        }
                                    });
                        } catch (Exception e) {
                            if (Dialog != null)
                                Dialog.dismiss();
                        }
                    }
                }.start();
            } else {
                Utilities.showInternetConnectionErrorAlert(ActDailyDarshan.this);
            }
        } else {
            showMandirDialog();
        }
    }
    /**
     * With an empty menuList only a message naming darshanDate appears. Otherwise names are added
     * in menuList order, so a tapped position indexes the same entry; picking one sets mandirID
     * and reloads the darshan for the unchanged date.
     */
    public void showMandirDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Select Mandir");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (menuList.size() == 0) {
            builder.setMessage("Mandir list not available for date : " + darshanDate + " at this moment.");
        } else {
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ActDailyDarshan.this, android.R.layout.select_dialog_singlechoice);
            for (int i = 0; i < menuList.size(); i++) {
                arrayAdapter.add(menuList.get(i).Name);
            }

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    MenuDetails menuDetails = menuList.get(position);
                    mandirID = menuDetails.ID;
                    loadDarshanDateAndMandirWise();
                }
            });
        }
        builder.show();
    }

//   data loading
    public void loadDarshanDateAndMandirWise() {

        // Text goes back to loading so a failure message from an earlier try is not left on
        // screen.
        txtloading.setText("Loading....");
        // The old image and its save button are hidden before each load so a previous date's or
        // mandir's darshan is never shown or saved under the new choice.
        imgView.setVisibility(View.GONE);
        btnsave.setVisibility(View.GONE);
        txtloading.setVisibility(View.VISIBLE);

        // When offline only an alert appears, and the loading text stays up with no image.
        if (Utilities.isInternetConnected(ActDailyDarshan.this)) {
            Dialog = ProgressDialog.show(ActDailyDarshan.this, "", "Loading...");
            Dialog.setCancelable(true);
            new Thread() {

                public void run() {
                    try {

                        // Posts credentials, darshanDate and mandirID; getString throws
                        // JSONException when the response has no "Image" key, and that catch only
                        // prints the trace.
                        AndroidNetworking.post(Constants.APIName.WS_DailyDarshan)
                                .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                .addBodyParameter("date", darshanDate)
                                .addBodyParameter("mandirid", mandirID)
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject responseObj) {
                                        if (Dialog != null)
                                            Dialog.dismiss();
                                        try {
                                            String imgUrl =responseObj.getString("Image");

                                            if (imgUrl != null && imgUrl.trim().length() != 0) {
                                                // Stored before Picasso runs so both the success
                                                // callback and onClickSave use this URL.
                                                imgSrc = imgUrl;

                                                Picasso.get()
                                                        .load(imgSrc)
                                                        .into(imgView, new Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                imgView.setVisibility(View.VISIBLE);
                                                                txtloading.setVisibility(View.GONE);

                                                                // Save shows only if no file of this name is in the
                                                                // app folder yet, the same check onClickSave makes.
                                                                if (imgSrc.trim().length() != 0) {
                                                                    String fileName = Utilities.getFileName(imgSrc);
                                                                    boolean isFileExist = new File(Utilities.appFolderPath + fileName).exists();
                                                                    if (isFileExist == true) {
                                                                        btnsave.setVisibility(View.GONE);
                                                                    }else{
                                                                        btnsave.setVisibility(View.VISIBLE);
                                                                    }
                                                                }

                                                            }

                                                            @Override
                                                            public void onError(Exception e) {
                                                                // A failed image load leaves the image hidden and
                                                                // replaces the loading text with the message.
                                                                txtloading.setText("There is no darshan availabe");
                                                            }
                                                        });
                                            } else {
                                                txtloading.setText("There is no darshan availabe");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        if (Dialog != null)
                                            Dialog.dismiss();
                                        txtloading.setText("There is no darshan availabe");
                                    }
                                });

                    } catch (Exception e) {
                        if (Dialog != null)
                            Dialog.dismiss();
                    }
                }
            }.start();
        } else {
            Utilities.showInternetConnectionErrorAlert(ActDailyDarshan.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still open is closed with its screen, so its window does not leak and a
        // late response only dismisses it again.
        if (Dialog != null) {
            Dialog.dismiss();
        }
        // Unbinding runs after the dialog closes, then a garbage collection is requested.
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback so the
     * drawable no longer refers back to its view. Each ViewGroup drops its children after they are
     * visited, except AdapterView, whose removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) view.getBackground().setCallback(null);

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));

            if (!(view instanceof AdapterView<?>))
                ((ViewGroup) view).removeAllViews();
        }
    }
}
