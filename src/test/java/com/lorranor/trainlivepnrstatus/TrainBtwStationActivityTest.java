/*
 * Checks the station search screen the way a user drives it. Each test starts the rail server and
 * builds a fresh activity. It then types into the two station fields, presses the view labelled
 * Search, and waits with RunApp.waitForRequest until no progress dialog remains. RunApp.screenText
 * reads the outcome back as text. RunApp.follow moves into whatever activity the search started,
 * so an assertion can name the result screen or the dialog left open.
 */
package com.lorranor.trainlivepnrstatus;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorranor.trainlivepnrstatus.Activity.ClearableEditText;
import com.lorranor.trainlivepnrstatus.Activity.TbsResultActivity;
import com.lorranor.trainlivepnrstatus.Activity.TrainBtwStationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

import rail.RailServer;

import static com.lorranor.trainlivepnrstatus.RunApp.follow;
import static com.lorranor.trainlivepnrstatus.RunApp.screenText;
import static com.lorranor.trainlivepnrstatus.RunApp.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainBtwStationActivityTest {
    private TrainBtwStationActivity activity;
    /**
     * Both fields are ClearableEditText, so the tests can use its clear icon and its adapter of
     * suggestions.
     */
    private ClearableEditText from, to;

    @Before
    public void open() throws Exception {
        // RailServer.start returns at once when the servers already run, so calling it before
        // every test costs little.
        RailServer.start();
        activity = Robolectric.buildActivity(TrainBtwStationActivity.class).setup().get();
        from = (ClearableEditText) activity.findViewById(R.id.stnCodeF);
        to = (ClearableEditText) activity.findViewById(R.id.stnCodeT);
    }

    /** Types both stations and presses Search, as a user does. */
    private void search(String fromText, String toText) throws InterruptedException {
        from.setText(fromText);
        to.setText(toText);
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Search", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains "Search", ignoring case. get(0)
        // throws if no view matches.
        buttons.get(0).performClick();
        // waitForRequest returns as soon as no progress dialog shows. After a rejected input it
        // therefore returns straight away.
        waitForRequest();
    }

    @Test
    public void adsRunWithoutBreakingTheScreen() {
        assertFalse(activity.isFinishing());
        // Passes when the screen did not finish during setup and no view was added to the
        // container.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildCount());
    }

    @Test
    public void dateShowsTodayAndThePickerChangesIt() {
        Calendar today = Calendar.getInstance();
        TextView date = (TextView) activity.findViewById(R.id.tvDate);
        // The expected text has no zero padding and adds one to Calendar's zero-based month, so 5
        // January 2027 reads "5/1/2027".
        assertEquals(today.get(Calendar.DATE) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR), date.getText().toString());
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January here.
        picker.updateDate(2027, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the picker's listener update the text before the assertion
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/1/2027", date.getText().toString());
    }

    @Test
    public void bothFieldsSuggestStations() {
        String[] stations = activity.getResources().getStringArray(R.array.station_codes);
        for (ClearableEditText field : new ClearableEditText[]{from, to}) {
            assertEquals(stations.length, field.getAdapter().getCount());
            // Each field must offer the whole station_codes array, with "New Delhi - NDLS" as the
            // first entry.
            assertEquals("New Delhi - NDLS", field.getAdapter().getItem(0));
        }
    }

    @Test
    public void aShortStationGetsAnErrorAndNoRequest() throws Exception {
        search("N", "BCT");
        // A one-letter station sets the field's error. The second search shows the same check
        // applies to the To field.
        assertEquals("Enter valid Station", from.getError().toString());
        search("NDLS", "B");
        assertEquals("Enter valid Station", to.getError().toString());
        // No dialog was ever opened, so neither rejected search showed a progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theClearIconEmptiesTheField() {
        from.setText("NDLS");
        long now = SystemClock.uptimeMillis();
        // Sending a DOWN first gives the view a whole gesture. An x of width minus 2 lands inside
        // the right padding, where ClearableEditText clears the text on ACTION_UP.
        from.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.getWidth() - 2, 5, 0));
        from.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, from.getWidth() - 2, 5, 0));
        assertEquals("", from.getText().toString());
        // Once the text is empty, onTextChanged removes the end icon again.
        assertNull(from.getCompoundDrawables()[2]);
    }

    @Test
    public void searchListsTheTrainsForTheDate() throws Exception {
        // The From field holds a full suggestion while To holds a bare code, so both input forms
        // must work. Traced rows: 12951 departs KOTA 03:25 and arrives NDLS 08:32, giving 05:07 of
        // travel. The first row runs all seven days; 12059 runs Monday to Saturday, so Sun is left
        // out. Each row's newlines turn into " | ".
        search("Kota Jn - KOTA", "NDLS");
        assertEquals(String.join("\n", ((TextView) activity.findViewById(R.id.tvDate)).getText(),
                "12951 Mumbai Rajdhani | KOTA 03:25 -> NDLS 08:32 | Travel 05:07 | Runs Mon Tue Wed Thu Fri Sat Sun",
                "12059 Kota Jan Shatabdi | KOTA 05:50 -> NDLS 12:40 | Travel 06:50 | Runs Mon Tue Wed Thu Fri Sat",
                "Train Enquiry"), screenText(follow(activity)));
    }

    @Test
    public void anIntentStartsTheSearch() throws Exception {
        // The "auto" extra starts the search without a click. follow must end on the list of
        // results.
        assertTrue(follow(RunApp.start(RunApp.searchIntent("New Delhi - NDLS", "BCT"))) instanceof TbsResultActivity);
    }

    @Test
    public void anUnknownStationIsReported() throws Exception {
        search("XYZ", "BCT");
        // The dialog's title, message and Close button come last in screenText. The message is the
        // text the server sends after its tildes.
        assertTrue(screenText(activity).endsWith("Attention\nFrom station not found\nClose"));
    }

    @Test
    public void stationsWithoutATrainAreReported() throws Exception {
        search("BCT", "HWH");
        // Both stations are known to the server, but no train in the timetable serves them in this
        // order.
        assertTrue(screenText(activity).endsWith("Attention\nNo direct trains found\nClose"));
    }

    @Test
    public void cancellingTheProgressCancelsTheSearch() throws Exception {
        // The request waits until the cancel is handled, so that its reply can't come first.
        ArrayList<Runnable> request = new ArrayList<>();
        // The task's background work is held in this list instead of running, so the request can
        // only run after the cancel has been handled.
        ShadowPausedAsyncTask.overrideExecutor(request::add);
        from.setText("NDLS");
        to.setText("BCT");
        // Calls the Search handler directly, with no view.
        activity.getTrainsBtwStn(null);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        request.forEach(Runnable::run);
        // follow returning the same activity means no result screen was started.
        assertEquals(activity, follow(activity));
    }

    @Test
    public void retryResendsTheSearchOnceTheServerIsBack() throws Exception {
        // With the server down the request fails, cls_Main returns "", and the screen offers
        // Retry.
        RailServer.stop();
        search("NDLS", "BCT");
        assertTrue(screenText(activity).endsWith("Server Busy. Please retry after some time\nRetry"));
        RailServer.start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing Retry after the restart resends the search, and this time it opens the results.
        assertTrue(follow(activity) instanceof TbsResultActivity);
    }
}
