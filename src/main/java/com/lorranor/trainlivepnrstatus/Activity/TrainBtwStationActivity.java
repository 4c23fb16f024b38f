/*
 * Lets the user pick a source and destination station, builds a query for the trains running
 * between them, and fetches it off the UI thread with PostTask while a progress dialog is shown.
 * The response text is routed in one of three ways: to a message dialog, to TbsResultActivity
 * together with the chosen date, or to a retry dialog. A date field defaults to today and can be
 * changed with a picker. onCreate also loads a banner ad that falls back to a second ad network,
 * and when the intent extra "auto" is "1" it prefills both stations and fires the query at once.
 */
package com.lorranor.trainlivepnrstatus.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.lorranor.trainlivepnrstatus.R;
import com.lorranor.trainlivepnrstatus.Utils.AddOptimization;
import com.lorranor.trainlivepnrstatus.Utils.CommonUtilities;

import java.util.Calendar;

public class TrainBtwStationActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate only when the "auto" extra is "1".
     */
    private String fromStationKey = "fromStation", toStationKey = "toStation";
    /**
     * Latest task started; TaskCancelListener cancels whatever task this field holds when its
     * dialog is cancelled.
     */
    PostTask postTask;
    TextView dateView;
    cls_Main client = new cls_Main();
    /**
     * Kept after each query so the Retry button can re-run exactly the same request.
     */
    String requestUrl = "";

    /**
     * Both station fields share one adapter over the station_codes array, so they offer the same
     * suggestions.
     */
    public void bindAutofill() {
        ClearableEditText fTv = (ClearableEditText) findViewById(R.id.stnCodeF), tTv = (ClearableEditText) findViewById(R.id.stnCodeT);
        ArrayAdapter<String> staNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.station_codes));
        fTv.setAdapter(staNames);
        tTv.setAdapter(staNames);
    }

    public void fireButton() {
        ClearableEditText codeFEt = (ClearableEditText) findViewById(R.id.stnCodeF), codeTEt = (ClearableEditText) findViewById(R.id.stnCodeT);
        // Text shorter than 2 characters is rejected and no request is sent; only the first
        // failing field gets the error.
        if (codeFEt.getText().toString().length() < 2) {
            codeFEt.setError("Enter valid Station");
        } else if (codeTEt.getText().toString().length() < 2) {
            codeTEt.setError("Enter valid Station");
        } else {
            // Each station code is the trimmed second part when the text splits on "-" into
            // exactly two parts, otherwise the trimmed first part: "NEW DELHI - NDLS" gives "NDLS"
            // and "NDLS" stays "NDLS", while text with two hyphens falls back to its first part.
            requestUrl = "http://erail.in/rail/getTrains.aspx?Station_From=" + (codeFEt.getText().toString().split("-").length == 2 ? codeFEt.getText().toString().split("-")[1].trim() : codeFEt.getText().toString().split("-")[0].trim()) + "&Station_To=" + (codeTEt.getText().toString().split("-").length == 2 ? codeTEt.getText().toString().split("-")[1].trim() : codeTEt.getText().toString().split("-")[0].trim()) + "&DataSource=0&Language=0&Cache=true";
            // A fresh task is made per query because an AsyncTask instance can execute only once.
            postTask = new PostTask(this);
            postTask.execute(requestUrl);
        }
    }

    public void funSetDate() {
        final Calendar calendar=Calendar.getInstance();
        dateView = (TextView) findViewById(R.id.tvDate);
        // Calendar.MONTH is zero-based, so 1 is added: day 5 of month index 2 shows as "5/3/"
        // followed by the year.
        dateView.setText(calendar.get(Calendar.DATE)+"/"+(calendar.get(Calendar.MONTH) + 1)+"/"+calendar.get(Calendar.YEAR));
        dateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                               // The picker always opens on the calendar captured when the field
                               // was set up, not on the last date picked, because that calendar is
                               // never updated.
                               new DatePickerDialog(TrainBtwStationActivity.this,new DateSetListener(),calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)).show();
                            }
                        class DateSetListener implements DatePickerDialog.OnDateSetListener{
                            public 	void onDateSet(DatePicker dpt,int year,int month,int date){
                                // The picker also reports a zero-based month, so the same +1 keeps
                                // the format consistent with the default text.
                                dateView.setText(date+"/"+(month+1)+"/"+year);
                            }
                        }
                    }
        );
    }

    /**
     * Takes a View, the signature a layout onClick attribute needs; the argument is ignored.
     */
    public void getTrainsBtwStn(View view) {
            fireButton();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Requests a Facebook banner; if it errors, a Google smart banner is built instead and only
     * added to the container once it has loaded. Every exception here is swallowed, so an ad
     * failure never stops the screen.
     */
    private void BannerAdd() {
        try {
            final RelativeLayout BannerContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, CommonUtilities.BG_BANNER_ON_HOME, AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The fallback runs only when the failing ad is the home banner placement.
                    if(ad.getPlacementId().equals(CommonUtilities.BG_BANNER_ON_HOME)){
                        try{
                            final com.google.android.gms.ads.AdView adView=new com.google.android.gms.ads.AdView(TrainBtwStationActivity.this);
                            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                            adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);
                            AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
                            adView.loadAd(adRequest);
                            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    try{
                                        // The container is cleared first so it ends up holding
                                        // only the fallback banner.
                                        BannerContainer.removeAllViews();
                                        BannerContainer.addView(adView);
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        catch(Exception e){

                        }
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    BannerContainer.addView(adView);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            adView.loadAd();
        } catch (Exception e) {

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before BannerAdd, bindAutofill and funSetDate, since all three
        // look up views in it.
        setContentView(R.layout.activity_train_btw_station);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);
        new AddOptimization(this);
        AddOptimization.loadADAudiounce();
        BannerAdd();
        bindAutofill();
        funSetDate();
        Intent intent = getIntent();
        try {
            // The null check comes before equals, and only the exact value "1" triggers the
            // prefill and automatic query.
            if (intent.getStringExtra("auto") != null) {
                if (intent.getStringExtra("auto").equals("1")) {

                    ClearableEditText codeFEt = (ClearableEditText) findViewById(R.id.stnCodeF), codeTEt = (ClearableEditText) findViewById(R.id.stnCodeT);
                    codeFEt.setText(intent.getStringExtra(fromStationKey));
                    codeTEt.setText(intent.getStringExtra(toStationKey));
                    fireButton();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes the raw response and the date text shown at this moment; the results screen receives
     * both as extras.
     */
    public void populateListView(String mess) {
        Intent intent = new Intent(this, TbsResultActivity.class);
        intent.putExtra("mess", mess);
        dateView=(TextView)findViewById(R.id.tvDate);
        intent.putExtra("date",dateView.getText());
        startActivity(intent);
    }


    /**
     * Retry starts a new task with the stored requestUrl.
     */
    public void reTry() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("Attention").setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Retry", new RetryClickListener()).show();
    }

    public void shMess(String message) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("Attention").setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Close", new DismissClickListener(this)).show();
    }

    class DismissClickListener implements DialogInterface.OnClickListener {
        final TrainBtwStationActivity activity;

        DismissClickListener(TrainBtwStationActivity activ) {
            activity = activ;
        }

        /**
         * Does nothing; the dialog closes on the button press itself.
         */
        public void onClick(DialogInterface dialoger, int btnId) {
        }
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialogInterface, int i) {
            postTask = new PostTask(TrainBtwStationActivity.this);
            postTask.execute(requestUrl);
        }
    }

    /**
     * doInBackground calls performRequest, which calls fetchTrains and the shared client;
     * onPostExecute goes through deliverResult into showResult on the UI thread.
     */
    public class PostTask extends AsyncTask<String, String, String> {
        TrainBtwStationActivity activity;
        /**
         * Created when the task is constructed and shown in onPreExecute; showResult dismisses it.
         */
        public ProgressDialog progressDialog = new ProgressDialog(TrainBtwStationActivity.this);

        public PostTask(TrainBtwStationActivity activityTemp) {
            activity = activityTemp;
        }

        protected String fetchTrains(String... urls) {
            return activity.client.funSendGET(urls[0], "http://erail.in");
        }

        protected void deliverResult(String result) {
            super.onPostExecute(result);
            showResult(result);
        }

        protected String performRequest(String... urls) {
            return fetchTrains(urls);
        }

        protected void showResult(String result) {
            // A cancelled task does no UI work, so a cancelled query neither dismisses nor shows
            // anything further.
            if (!isCancelled()) {
                progressDialog.dismiss();
                // The checks run in order: the no-trains text gives a fixed message, a "station
                // not found" reply is shown with "~" removed, any reply containing "^" (for
                // example "a^b" splits into 2 parts) opens the results, and anything else, such as
                // "error" with 1 part, offers a retry.
                if (result.contains("No direct trains found"))
                    activity.shMess("No direct trains found");
                else if (result.contains("station not found"))
                    activity.shMess(result.replace("~", ""));
                else if (result.split("\\^").length > 1) {
                    activity.populateListView(result);

                } else
                    activity.reTry();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            return performRequest(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            // Cancelling the dialog, for example with Back, runs TaskCancelListener.
            progressDialog.setOnCancelListener(new TaskCancelListener(this));
            progressDialog.show();
        }

        class TaskCancelListener implements DialogInterface.OnCancelListener {
            final PostTask task;

            TaskCancelListener(PostTask postTask) {
                task = postTask;
            }

            public void onCancel(DialogInterface dialog) {
                // The client connection is closed first, then the activity's current task is
                // cancelled with interruption.
                task.activity.client.closeConnect();
                task.activity.postTask.cancel(true);
            }
        }
    }
}
