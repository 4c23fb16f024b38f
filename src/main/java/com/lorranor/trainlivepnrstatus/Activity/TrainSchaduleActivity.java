/*
 * Shows the full route of one train: every stop with its times, day and distance, plus the train's
 * number, name, endpoints, type and running days. The intent extra "mess" is either a train
 * number, which PostTask fetches over HTTPS, or a saved id containing "-", whose JSON is read back
 * from the "TSA" preferences. fillData parses that JSON into myTrain, sets the layout, binds
 * MyListAdapter and the header views, and then putInfo stores the response under the id. A parse
 * or network failure ends in a retry or cancel dialog, and Retry runs the request again with pID.
 */
package com.lorranor.trainlivepnrstatus.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.lorranor.trainlivepnrstatus.R;
import com.lorranor.trainlivepnrstatus.Utils.AddOptimization;
import com.lorranor.trainlivepnrstatus.Utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainSchaduleActivity extends AppCompatActivity {

    PostTask postTask;
    /**
     * Shared with the task classes, which reach it through the activity for both fetching and
     * closing the connection.
     */
    cls_Main client = new cls_Main();
    private String savedTrainsKey = "savedTrains";
    /**
     * Backs MyListAdapter directly, so fillData's clear and add calls are what the list shows.
     */
    private List<trainDetail> myTrain = new ArrayList<trainDetail>();
    /**
     * Starts as the intent's "mess" value; in the saved path it is overwritten with the stored
     * JSON, and Retry passes whatever it holds to PostTask.
     */
    private String pID = "";

    private void populateListView() {
        ListView ll = (ListView) findViewById(R.id.stn_list);
        ArrayAdapter<trainDetail> adapter = new MyListAdapter(this, R.layout.tsd, this);
        ll.setAdapter(adapter);
    }

    /**
     * Both the outer parse of the response and the inner field reads fall back to reTry, so any
     * malformed or missing value gives the same dialog.
     */
    public void fillData(String jsonResponse) {
        try {
            JSONObject jresponse = new JSONObject(jsonResponse);
            try {
                JSONArray ary = jresponse.getJSONArray("stations");
                myTrain.clear();
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    // Every station needs all six fields, and dayno and distance must parse as
                    // integers, otherwise the whole parse falls to reTry. The list is emptied first,
                    // so entries left by an earlier failed parse are not shown twice.
                    myTrain.add(new trainDetail(obj.get("stcode").toString(), obj.get("stname").toString(), obj.get("arrival").toString(), obj.get("departure").toString(), Integer.parseInt(obj.get("dayno").toString()), Integer.parseInt(obj.get("distance").toString())));
                }
                // The layout is set only here, after every station has parsed; onCreate sets none,
                // so all the findViewById calls below depend on this order.
                setContentView(R.layout.activity_train_schadule);
                populateListView();
                ((TextView) findViewById(R.id.tvtnum)).setText(jresponse.get("trainno").toString());
                ((TextView) findViewById(R.id.tvtname)).setText(jresponse.get("trainname").toString());
                // Id of the form "<number>- <name>"; it contains "-", which is how onCreate tells
                // a saved id apart from a bare train number.
                String trainId = jresponse.get("trainno").toString() + "- " + jresponse.get("trainname").toString();
                ((TextView) findViewById(R.id.tvtsrc)).setText(jresponse.get("fromname").toString() + "- " + jresponse.get("fromcode"));
                ((TextView) findViewById(R.id.tvtdstn)).setText(jresponse.get("toname").toString() + "- " + jresponse.get("tocode"));
                JSONObject trainInfo = jresponse.getJSONObject("traininfo");
                ((TextView) findViewById(R.id.tvttype)).setText(trainInfo.get("traintype").toString().toUpperCase());
                // Each day flag equal to "1" appends its label, so mon and fri flagged gives "Mon
                // Fri ".
                String days = "";
                if (trainInfo.get("mon").toString().equals("1"))
                    days += "Mon ";
                if (trainInfo.get("tue").toString().equals("1"))
                    days += "Tu ";
                if (trainInfo.get("wed").toString().equals("1"))
                    days += "Wen ";
                if (trainInfo.get("thr").toString().equals("1"))
                    days += "Th ";
                if (trainInfo.get("fri").toString().equals("1"))
                    days += "Fri ";
                if (trainInfo.get("sat").toString().equals("1"))
                    days += "Sat ";
                if (trainInfo.get("sun").toString().equals("1"))
                    days += "Sun";
                ((TextView) findViewById(R.id.tvtdor)).setText(days);
                // Saved only after every view is filled; a failure anywhere above skips storing.
                putInfo(jsonResponse, trainId);
            } catch (Exception e) {
                reTry();
            }
        } catch (Exception e) {
            reTry();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);
        new AddOptimization(this);
        AddOptimization.loadADAudiounce();
        Intent i = getIntent();
        pID = i.getStringExtra("mess");
        // If no JSON is stored under that id, fillData is not called and no request is made.
        if (pID.contains("-")) {
            SharedPreferences sPref = this.getSharedPreferences("TSA", Context.MODE_PRIVATE);
            pID = sPref.getString(pID + "_data", null);
            if (pID != null)
                fillData(pID);
        } else {
            postTask = new PostTask(TrainSchaduleActivity.this);
            postTask.execute(pID);
        }//end else
    }

    /**
     * The saved list is one "^"-joined string, newest first: with "A" already saved, adding "B"
     * gives "B^A". An id already contained anywhere in the string, even as a substring, is not
     * added again, but its data entry is still overwritten.
     */
    public void putInfo(String jsonResponse, String trainId) {
        String savedTrains = getSharedPreferences("TSA", Context.MODE_PRIVATE).getString(savedTrainsKey, null);
        if (savedTrains == null) {
            savedTrains = trainId;
        } else if (!savedTrains.contains(trainId)) {
            savedTrains = trainId + "^" + savedTrains;
        }
        SharedPreferences prefStorage = getSharedPreferences("TSA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefStorage.edit();
        editor.putString(savedTrainsKey, savedTrains);
        editor.putString(trainId + "_data", jsonResponse);
        // commit writes synchronously, so the entry is on disk before the method returns.
        editor.commit();

    }


    /**
     * Retry repeats the request; Cancel closes the screen.
     */
    public void reTry() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("Attention").setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Retry", new RetryClickListener(this)).setNegativeButton("Cancel", new CancelClickListener(this)).show();
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        final TrainSchaduleActivity activity;

        RetryClickListener(TrainSchaduleActivity activ) {
            activity = activ;
        }

        public void onClick(DialogInterface dialoger, int btnId) {
            // A new task each time, since an AsyncTask can run only once.
            postTask = new PostTask(activity);
            postTask.execute(pID);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        final TrainSchaduleActivity activity;

        CancelClickListener(TrainSchaduleActivity activ) {
            activity = activ;
        }

        public void onClick(DialogInterface dialoger, int btnId) {
            Toast.makeText(activity, "Try again after some time :(", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * doInBackground calls performRequest and fetchRoute; onPostExecute goes through deliverResult
     * into applyResult.
     */
    public class PostTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TrainSchaduleActivity.this);
        TrainSchaduleActivity activity;

        public PostTask(TrainSchaduleActivity activityTemp) {
            activity = activityTemp;
        }

        protected String fetchRoute(String... trainNumbers) {
            // The train number is appended to the route query and sent through the client's HTTPS
            // method.
            return activity.client.funSendGETHTTPS("https://railenquiry.in/enquiry/route.php?trainno=" + trainNumbers[0], "http://railenquiry.in");
        }

        protected void deliverResult(String result) {
            super.onPostExecute(result);
            applyResult(result);
        }

        protected String performRequest(String... trainNumbers) {
            return fetchRoute(trainNumbers);
        }

        /**
         * Unlike the other screen, no cancellation check is made; fillData handles any unparseable
         * result by calling reTry.
         */
        protected void applyResult(String result) {
            progressDialog.dismiss();
            activity.fillData(result);
        }

        @Override
        protected String doInBackground(String... trainNumbers) {
            return performRequest(trainNumbers);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new RouteCancelListener(this));
            progressDialog.show();
        }

        class RouteCancelListener implements DialogInterface.OnCancelListener {
            final PostTask task;

            RouteCancelListener(PostTask postTask) {
                task = postTask;
            }

            /**
             * Cancelling the loading dialog stops the task, closes the connection and leaves the
             * screen.
             */
            public void onCancel(DialogInterface dialog) {
                task.activity.postTask.cancel(true);
                task.activity.client.closeConnect();
                task.activity.finish();
            }
        }
    }

    /**
     * Renders one row per stop from the activity's myTrain list, reusing recycled views.
     */
    class MyListAdapter extends ArrayAdapter<trainDetail> {
        final TrainSchaduleActivity activity;

        public MyListAdapter(@NonNull Context context, int resource, TrainSchaduleActivity activity) {
            // backed by the activity's station list so the adapter reports its size
            super(context, resource, activity.myTrain);
            this.activity = activity;
        }//end Constructor

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = activity.getLayoutInflater().inflate(R.layout.tsd, parent, false);
            // Odd positions get a light tint, so the second, fourth and so on rows alternate; a
            // recycled view at an even position loses its tint.
            if ((position % 2) != 0) {
                view.setBackgroundColor(Color.rgb(243, 234, 243));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            trainDetail currentTrain = activity.myTrain.get(position);
            ((TextView) view.findViewById(R.id.tvSr)).setText("" + (position + 1));
            ((TextView) view.findViewById(R.id.tvStnName)).setText(currentTrain.getStName());
            ((TextView) view.findViewById(R.id.tvStnCode)).setText(currentTrain.getStCode());
            ((TextView) view.findViewById(R.id.tvArr)).setText(currentTrain.getArr());
            ((TextView) view.findViewById(R.id.tvDep)).setText(currentTrain.getDep());
            ((TextView) view.findViewById(R.id.tvDay)).setText(currentTrain.getDay().toString());
            ((TextView) view.findViewById(R.id.tvDistance)).setText(currentTrain.getDis().toString());
            return view;
        }//end getView
    }
}
