package com.lorranor.trainlivepnrstatus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorranor.trainlivepnrstatus.Activity.TrainBtwStationActivity;
import com.lorranor.trainlivepnrstatus.Activity.TrainSchaduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rail.RailServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part of starting the app. With -Dfrom=A -Dto=B it starts
 * TrainBtwStationActivity with the intent of an automatic search, with -Dtrain=N
 * TrainSchaduleActivity for train N; it follows each activity the app starts and prints the text
 * of the screen it ends on. The rail data stand-in is started first.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // The server must listen before the activity is built, since its creation can already send
        // a request.
        RailServer.start();
        String train = System.getProperty("train");
        // -Dtrain wins over -Dfrom and -Dto. A missing property puts a null extra in the intent.
        Intent intent = train != null ? scheduleIntent(train) : searchIntent(System.getProperty("from"), System.getProperty("to"));
        System.out.println(screenText(follow(start(intent))));
    }

    /** The intent that searches at once for the trains between two stations. */
    public static Intent searchIntent(String from, String to) {
        return new Intent(RuntimeEnvironment.getApplication(), TrainBtwStationActivity.class)
                .putExtra("auto", "1").putExtra("fromStation", from).putExtra("toStation", to);
    }

    /** The intent that opens a train's schedule: mess is a train number or a saved "number- name" key. */
    public static Intent scheduleIntent(String mess) {
        return new Intent(RuntimeEnvironment.getApplication(), TrainSchaduleActivity.class).putExtra("mess", mess);
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its class. setup() takes the activity through create, start and
        // resume, as a launch does.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Waits for the activity's request, then starts each activity that it starts in turn; returns the last. */
    public static Activity follow(Activity activity) throws Exception {
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // followed once. The loop ends at the first activity that starts nothing.
        for (Intent next; ; activity = start(next)) {
            waitForRequest();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null)
                return activity;
        }
    }

    /** Runs the main thread until no progress dialog shows (20 s at most). */
    public static void waitForRequest() throws InterruptedException {
        // Idling runs the tasks posted to the main thread, among them a request's result. It
        // returns at once if no progress dialog has opened yet. After 20 s it returns anyway,
        // without failing.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog counts, so a progress dialog under a newer dialog is not
            // waited for.
            if (!(dialog instanceof ProgressDialog && dialog.isShowing()))
                return;
        }
    }

    /** The screen's text views, one line each, a list's rows one line each, then an open dialog's. */
    public static String screenText(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), lines);
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        // Tested before ViewGroup because an AdapterView's children are only the rows on screen,
        // while the adapter builds every row. A row's text views, and the lines inside them, join
        // with " | ".
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(adapter.getView(i, null, (ViewGroup) view), row);
                lines.add(String.join(" | ", row).replace("\n", " | "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), lines);
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            lines.add(((TextView) view).getText().toString());
    }
}
