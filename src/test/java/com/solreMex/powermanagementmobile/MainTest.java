/*
 * Tests the main screen after an admin login. It covers the building list from the server and the
 * confirm dialog for all rooms and for a single building. After Yes, that dialog's progress part
 * fills from steps that the server pushes, and an "Execution done" toast then closes it. Logging
 * out through back, and going back to login when the hub is lost, are also covered. Before each
 * test the service is bound, the login is done and the list's adapter is awaited; after each test
 * the runner is closed.
 */
package com.solreMex.powermanagementmobile;

import static com.solreMex.powermanagementmobile.AppRunner.click;
import static com.solreMex.powermanagementmobile.AppRunner.latestDialog;
import static com.solreMex.powermanagementmobile.AppRunner.shown;
import static com.solreMex.powermanagementmobile.AppRunner.waitFor;
import static com.solreMex.powermanagementmobile.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: buildings, all rooms and one building on/off, log out, lost hub. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final AppRunner runner = new AppRunner();
    private PowerMainActivity main;
    private ListView buildings;

    @Before
    public void logIn() throws Exception {
        runner.withServer().bindSignalR();
        main = runner.logIn(runner.launch(), "admin", "admin123", PowerMainActivity.class);
        buildings = (ListView) main.findViewById(R.id.lvBuilding);
        // The list is filled from a network reply, so its adapter is set only once the main looper
        // has run the reply's callback.
        waitFor("the building list", () -> buildings.getAdapter() != null);
        // populateItems has Robolectric lay out the rows. Without it the ListView has no children,
        // and row would return null.
        shadowOf(buildings).populateItems();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /**
     * Returns laid-out child views, so it works only after populateItems in logIn.
     */
    private View row(int position) {
        return buildings.getChildAt(position);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Says Yes and follows the pushed progress until the run is done. */
    private void confirmAndFollowProgress(Dialog dialog) {
        // Yes swaps the question part for the progress part. The bar moves only when a pushed step
        // arrives, and the run ends with the toast and the dialog closed.
        click(dialog, R.id.btnYes);
        waitFor("the progress part", () -> shown(dialog.findViewById(R.id.lnrProg)));
        assertFalse(shown(dialog.findViewById(R.id.lnrVerify)));
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.pbRooms);
        waitFor("a pushed step", () -> bar.getProgress() > 0);
        assertTrue(text(dialog, R.id.tvExec).startsWith("Turning "));
        waitForToast("Execution done");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buildingsAreListedWithOnAndOff() {
        // The building list shows exactly what building-data.json lists, in that file's order.
        assertEquals(3, buildings.getAdapter().getCount());
        assertEquals("Science Hall", ((TextView) row(0).findViewById(R.id.tvBuilding)).getText().toString());
        assertEquals("Gymnasium", ((TextView) row(2).findViewById(R.id.tvBuilding)).getText().toString());
        assertTrue(shown(row(2).findViewById(R.id.btnOn)));
        assertTrue(shown(row(2).findViewById(R.id.btnOff)));
    }

    @Test
    public void allRoomsOnAndOffAskFirstThenShowPushedProgress() {
        click(main, R.id.btnOff);
        Dialog dialog = latestDialog();
        assertEquals("Are you sure you want to turn off All Rooms?", text(dialog, R.id.tvMsg));
        click(dialog, R.id.btnNo);
        assertFalse(dialog.isShowing());

        click(main, R.id.btnOn);
        dialog = latestDialog();
        assertEquals("Are you sure you want to turn on All Rooms?", text(dialog, R.id.tvMsg));
        confirmAndFollowProgress(dialog);
        // For all rooms the bar's maximum is 5, the same count of rooms that the room picker lists
        // in RoomTest.
        assertEquals(5, ((ProgressBar) dialog.findViewById(R.id.pbRooms)).getMax());
    }

    @Test
    public void oneBuildingOnOffNamesItAndShowsPushedProgress() {
        row(1).findViewById(R.id.btnOff).performClick();
        Dialog dialog = latestDialog();
        // In the message, the building name is followed by a space before the question mark.
        assertEquals("Are you sure you want to turn off all rooms in Library ?", text(dialog, R.id.tvMsg));
        confirmAndFollowProgress(dialog);
        // After the run, tvExec holds the text of the last pushed step, which names a room and its
        // new state.
        assertEquals("Turning Study Room 1 OFF.", text(dialog, R.id.tvExec));
    }

    @Test
    public void backThenYesLogsOut() {
        main.onBackPressed();
        // No leaves the main screen open, so no intent is waiting.
        click(latestDialog(), R.id.btnNo);
        assertNull(shadowOf(runner.app).getNextStartedActivity());
        main.onBackPressed();
        click(latestDialog(), R.id.btnYes);
        runner.follow(PowerLogInActivity.class);
    }

    @Test
    public void lostHubConnectionLeadsBackToLogin() {
        // Stopping the server drops the hub connection. The dialog this raises leads, through OK,
        // back to login.
        runner.loseHubAndReturnToLogin();
    }
}
