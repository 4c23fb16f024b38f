/*
 * Checks the schedule screen for train 12302, whose full screen text is SCHEDULE. The tests reach
 * it three ways: by number, from a row of search results, and from its saved key with the server
 * stopped. They also check that a bad reply or a cancelled progress dialog finishes the activity.
 */
package com.lorranor.trainlivepnrstatus;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rail.RailServer;

import static com.lorranor.trainlivepnrstatus.RunApp.follow;
import static com.lorranor.trainlivepnrstatus.RunApp.scheduleIntent;
import static com.lorranor.trainlivepnrstatus.RunApp.searchIntent;
import static com.lorranor.trainlivepnrstatus.RunApp.screenText;
import static com.lorranor.trainlivepnrstatus.RunApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainSchaduleActivityTest {
    /**
     * After number, name, both ends, type and running days comes one row per stop: index, name,
     * code, arrival, departure, day and distance. The screen's title comes last.
     */
    private static final String SCHEDULE = String.join("\n", "12302", "Howrah Rajdhani", "New Delhi- NDLS", "Howrah Jn- HWH",
            "RAJDHANI", "Mon Tu Wen Fri Sat Sun",
            "1 | New Delhi | NDLS | Source | 16:55 | 1 | 0",
            "2 | Kanpur Central | CNB | 21:55 | 22:00 | 1 | 440",
            "3 | Prayagraj Jn | PRYJ | 00:43 | 00:45 | 2 | 634",
            "4 | Howrah Jn | HWH | 09:55 | Destination | 2 | 1451",
            "Train Enquiry");

    @Before
    public void startRail() throws Exception {
        RailServer.start();
    }

    private static Activity schedule(String mess) throws Exception {
        return follow(start(scheduleIntent(mess)));
    }

    @Test
    public void showsTheTrainsRoute() throws Exception {
        assertEquals(SCHEDULE, screenText(schedule("12302")));
    }

    @Test
    public void aResultRowOpensItsTrainsSchedule() throws Exception {
        Activity results = follow(start(searchIntent("NDLS", "HWH")));
        ListView list = (ListView) results.findViewById(R.id.trainList);
        // Row 0 opens the schedule for that row's train number, so the screen must match the one
        // opened by number.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(SCHEDULE, screenText(follow(results)));
    }

    @Test
    public void aSavedScheduleOpensWithoutTheServer() throws Exception {
        // Opening by number stores the key "12302- Howrah Rajdhani" under savedTrains in
        // preferences TSA. Opening by that key with the server stopped shows the same screen, so
        // its data comes from storage.
        assertEquals("12302- Howrah Rajdhani", schedule("12302").getSharedPreferences("TSA", 0).getString("savedTrains", null));
        RailServer.stop();
        assertEquals(SCHEDULE, screenText(schedule("12302- Howrah Rajdhani")));
    }

    @Test
    public void aBadReplyOffersRetryAndCancelLeaves() throws Exception {
        // The server knows no train 99999 and answers with a JSON error object. The screen offers
        // Cancel and Retry.
        Activity activity = schedule("99999");
        assertTrue(screenText(activity).endsWith("Attention\nServer Busy. Please retry after some time\nCancel\nRetry"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheProgressLeavesTheScreen() throws Exception {
        // The activity is started without follow, so its progress dialog is still showing when the
        // test cancels it.
        Activity activity = start(scheduleIntent("12302"));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
