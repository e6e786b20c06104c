/*
 * Tests the rooms screen, opened from the main screen after an admin login with the service bound.
 * The pickers for location, building, floor, group and room share a single dialog, room.alert. The
 * helpers wait on its list room.lvList and its message room.tvResponse, so the test reads those
 * activity fields directly. Choosing a higher level clears the levels below it, and choosing a
 * room loads its details. The toggle icon follows the app's own switch and also states pushed
 * through the server or through signalR.
 */
package com.solreMex.powermanagementmobile;

import static com.solreMex.powermanagementmobile.AppRunner.click;
import static com.solreMex.powermanagementmobile.AppRunner.shown;
import static com.solreMex.powermanagementmobile.AppRunner.waitFor;
import static com.solreMex.powermanagementmobile.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solreMex.powermanagementmobile.adapter.RoomAdapter;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rooms screen: filter, pickers, room search, on/off, refresh, live states. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    private final AppRunner runner = new AppRunner();
    private PowerSignalR signalR;
    private PowerRoomActivity room;

    @Before
    public void openRooms() throws Exception {
        runner.withServer();
        // The bound service is kept because pushedStatesUpdateTheShownRoomOnly sends room states
        // into it through invokeRoomStateChanged.
        signalR = runner.bindSignalR();
        PowerMainActivity main = runner.logIn(runner.launch(), "admin", "admin123", PowerMainActivity.class);
        click(main, R.id.btnRooms);
        room = runner.follow(PowerRoomActivity.class);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private void waitForList() {
        // The picker dialog shows before its list has loaded, so the wait needs both a showing
        // dialog and an adapter on the list.
        waitFor("the picker's list", () -> room.alert != null && room.alert.isShowing() && room.lvList.getAdapter() != null);
    }

    private void waitForMessage() {
        // When a reply is empty or fails, the picker shows linearChild and tvResponse with the
        // message in place of entries.
        waitFor("the picker's message", () -> room.alert != null && shown(room.alert.findViewById(R.id.linearChild)) && shown(room.tvResponse));
    }

    private int count() {
        return room.lvList.getAdapter().getCount();
    }

    /** Picks the named entry in the open picker. */
    private void choose(String name) {
        Adapter adapter = room.lvList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter, not taken from laid-out children, so every
            // entry can be reached without a layout pass.
            RadioButton entry = (RadioButton) adapter.getView(i, null, room.lvList);
            if (entry.getText().toString().equals(name)) {
                entry.performClick();
                // Choosing any entry closes the picker, and this is checked on every choice.
                assertFalse(room.alert.isShowing());
                return;
            }
        }
        // The loop found no entry with that exact text.
        throw new AssertionError("no entry " + name);
    }

    private void pick(int picker, String name) {
        click(room, picker);
        waitForList();
        choose(name);
    }

    private void showRoom(String search, String name) {
        click(room, R.id.tvRmSearch);
        waitForList();
        ((EditText) room.alert.findViewById(R.id.edtRmSearch)).setText(search);
        // The search text must narrow the list to exactly one room before it is chosen.
        waitFor("the narrowed list", () -> room.lvList.getAdapter().getCount() == 1);
        choose(name);
        // The room's details come from a separate reply, and a non-empty module name shows that
        // they have loaded.
        waitFor("the room's details", () -> !text(R.id.tvModName).isEmpty());
    }

    private int icon() {
        // Compares the resource id that the toggle's drawable was built from, so checks can tell
        // ic_on_state from ic_off_state.
        return shadowOf(((ImageView) room.findViewById(R.id.ivToggle)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void filterShowsAndHides() {
        assertFalse(shown(room.findViewById(R.id.LnrFilter)));
        assertEquals("Show Filter", text(R.id.tvHide));
        click(room, R.id.tvHide);
        assertTrue(shown(room.findViewById(R.id.LnrFilter)));
        assertEquals("Hide Filter", text(R.id.tvHide));
        click(room, R.id.tvHide);
        assertFalse(shown(room.findViewById(R.id.LnrFilter)));
        assertEquals("Show Filter", text(R.id.tvHide));
    }

    @Test
    public void pickersListWhatTheServerHasAndClearTheOnesBelow() {
        click(room, R.id.tvHide);
        click(room, R.id.tvLocSearch);
        waitForList();
        assertEquals("Select Location", ((TextView) room.alert.findViewById(R.id.tvSearch)).getText().toString());
        // The location picker lists both of the locations in the server's data.
        assertEquals(2, count());
        choose("Main Campus");
        assertEquals("Main Campus", text(R.id.tvLocSearch));

        pick(R.id.tvBldgSearch, "Science Hall");
        pick(R.id.tvFlrSearch, "Ground Floor");
        pick(R.id.tvGrpSearch, "Laboratories");
        // The id of the chosen group is kept on the activity; for Laboratories it is 1000.
        assertEquals(1000, room.getGrpId());

        click(room, R.id.tvBldgSearch);
        waitForList();
        // Changing the building clears the floor and group text and sets both ids back to 0.
        assertEquals(2, count());
        choose("Library");
        assertEquals("", text(R.id.tvFlrSearch));
        assertEquals("", text(R.id.tvGrpSearch));
        assertEquals(0, room.getFlrId());
        assertEquals(0, room.getGrpId());

        pick(R.id.tvLocSearch, "Main Campus");
        pick(R.id.tvBldgSearch, "Science Hall");
        click(room, R.id.tvFlrSearch);
        waitForList();
        // Science Hall has three floors. Roof Deck has no groups, so the group picker shows its
        // message in place of a list.
        assertEquals(3, count());
        choose("Roof Deck");
        click(room, R.id.tvGrpSearch);
        waitForMessage();
        // This message is capitalised differently from the room search's "No data available", and
        // each is checked exactly as shown.
        assertEquals("No Data Available", room.tvResponse.getText().toString());
        assertEquals("Select Group", ((TextView) room.alert.findViewById(R.id.tvSearch)).getText().toString());
    }

    @Test
    public void failedCallTitlesThePickerError() {
        // With the server stopped before the first picker call, the call fails, and the picker's
        // title becomes "Error".
        runner.server.stop();
        click(room, R.id.tvHide);
        click(room, R.id.tvLocSearch);
        waitForMessage();
        assertEquals("Error", ((TextView) room.alert.findViewById(R.id.tvSearch)).getText().toString());
        assertEquals("No Network Connection", room.tvResponse.getText().toString());
    }

    @Test
    public void typingNarrowsTheRoomsAndPickingOneShowsIt() {
        click(room, R.id.tvHide);
        click(room, R.id.tvRmSearch);
        waitForList();
        // Unfiltered, the room picker lists five rooms. "lab" matches both "Chem Lab 101" and
        // "Physics Lab 102", which shows that the match ignores case.
        assertEquals(5, count());
        EditText search = (EditText) room.alert.findViewById(R.id.edtRmSearch);
        assertTrue(shown(search));
        search.setText("lab");
        waitFor("the narrowed list", () -> room.lvList.getAdapter().getCount() == 2);
        search.setText("no such room");
        waitFor("the empty message", () -> shown(room.tvResponse));
        assertEquals("No data available", room.tvResponse.getText().toString());
        search.setText("Chem");
        // The wait includes shown(lvList) because the empty message hid the list, and it must come
        // back for the one match.
        waitFor("the narrowed list", () -> shown(room.lvList) && room.lvList.getAdapter().getCount() == 1);
        choose("Chem Lab 101");
        waitFor("the room's details", () -> !text(R.id.tvModName).isEmpty());
        assertEquals("Chem Lab 101", text(R.id.tvRmSearch));
        assertEquals("Ana Cruz", text(R.id.tvTchName));
        assertEquals("Chemistry 1, 08:00-10:00", text(R.id.tvCurSched));
        assertEquals("module-a.local", text(R.id.tvModIp));
        assertEquals(R.drawable.ic_off_state, icon());
    }

    @Test
    public void filteringTheRoomListNarrowsItAndWidensItAgain() {
        click(room, R.id.tvHide);
        click(room, R.id.tvRmSearch);
        waitForList();
        RoomAdapter rooms = (RoomAdapter) room.lvList.getAdapter();
        // Driving RoomAdapter's filter directly skips the search box. Filtering with "" afterwards
        // brings back all five rooms, so the adapter keeps the full list as well as the filtered
        // one.
        rooms.getFilter().filter("Lab");
        waitFor("the filtered list", () -> rooms.getCount() == 2);
        choose("Physics Lab 102");
        assertEquals("Physics Lab 102", text(R.id.tvRmSearch));
        rooms.getFilter().filter("");
        waitFor("the whole list again", () -> rooms.getCount() == 5);
    }

    @Test
    public void toggleSwitchesTheRoomAndRefreshReloadsIt() {
        click(room, R.id.tvHide);
        showRoom("Chem", "Chem Lab 101");
        click(room, R.id.ivToggle);
        waitFor("the on icon", () -> icon() == R.drawable.ic_on_state);
        click(room, R.id.ivToggle);
        waitFor("the off icon", () -> icon() == R.drawable.ic_off_state);

        ((TextView) room.findViewById(R.id.tvTchName)).setText("");
        click(room, R.id.ivRefresh);
        waitFor("the reloaded details", () -> text(R.id.tvTchName).equals("Ana Cruz"));
        assertEquals(R.drawable.ic_off_state, icon());
    }

    @Test
    public void pushedStatesUpdateTheShownRoomOnly() throws Exception {
        click(room, R.id.tvHide);
        showRoom("Chem", "Chem Lab 101");
        ShadowToast.reset();
        // Calls the server's OnOffDevice as a different client, using another uId. The server
        // pushes the change, and the shown room reacts with a toast and the on icon.
        try (InputStream reply = new URL(runner.server.getBaseUrl()
                + "/api/MobileApi/OnOffDevice?status=1&roomId=101&relayId=1&uId=another-app").openStream()) {
            reply.readAllBytes();
        }
        waitForToast("Status has been changed");
        assertEquals(R.drawable.ic_on_state, icon());

        ShadowToast.reset();
        // Of these two pushes, only the one naming the shown room 101 produces a toast, so exactly
        // one toast follows and the icon turns off.
        signalR.invokeRoomStateChanged("102", "2", "2");
        signalR.invokeRoomStateChanged("101", "2", "1");
        waitForToast("Status has been changed");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(R.drawable.ic_off_state, icon());

        ShadowToast.reset();
        // After the app's own toggle, the matching push adds no second toast, so the count stays
        // at one.
        click(room, R.id.ivToggle);
        waitFor("the on icon", () -> icon() == R.drawable.ic_on_state);
        signalR.invokeRoomStateChanged("101", "1", "1");
        waitForToast("Status has been changed");
        assertEquals("the app's own change is not repeated", 1, ShadowToast.shownToastCount());
    }

    @Test
    public void lostHubConnectionLeadsBackToLogin() {
        // Same path as in MainTest, but starting from the rooms screen.
        runner.loseHubAndReturnToLogin();
    }
}
