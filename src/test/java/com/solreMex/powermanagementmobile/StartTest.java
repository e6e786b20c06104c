/*
 * Tests the start of the app: the splash timing, the login screen's server dialog and the About
 * dialog. With no server saved, the login screen opens the "Change Server" dialog at its password
 * part. Only the right settings password shows the address part, and saving stores the address
 * under "Server" in the "Server" preferences, where the settings icon finds it again. The splash
 * holds off the login screen while it is stopped and opens it 5 s after it has resumed.
 */
package com.solreMex.powermanagementmobile;

import static com.solreMex.powermanagementmobile.AppRunner.click;
import static com.solreMex.powermanagementmobile.AppRunner.latestDialog;
import static com.solreMex.powermanagementmobile.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start, setting the server address, and the About dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppRunner runner = new AppRunner();

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void splashOpensLoginWhichAsksForTheServerWhileNoneIsSaved() {
        PowerLogInActivity login = runner.launch();
        // No server address is saved when the test starts, so the login screen opens this dialog
        // by itself.
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Change Server",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(shown(dialog.findViewById(R.id.linearLayoutPassword)));
        assertFalse(shown(dialog.findViewById(R.id.linearLayout1)));
    }

    @Test
    public void leavingTheSplashHoldsTheLoginUntilTheUserIsBack() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash is stopped 2 s into its 5 s wait, and the following 10 s pass without a login
        // screen starting.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull("no login screen while the user is away", shadowOf(runner.app).getNextStartedActivity());
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(PowerLogInActivity.class.getName(),
                shadowOf(runner.app).getNextStartedActivity().getComponent().getClassName());
        // This controller was built here and not through AppRunner, so close does not know about
        // it and the test ends it itself.
        splash.pause().stop().destroy();
    }

    @Test
    public void serverIsSetOnlyAfterTheSettingsPassword() {
        PowerLogInActivity login = runner.launch();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("wrong");
        click(dialog, R.id.btn_ok);
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the address part hidden.
        assertFalse(shown(dialog.findViewById(R.id.linearLayout1)));

        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("PWR54321");
        click(dialog, R.id.btn_ok);
        assertTrue(shown(dialog.findViewById(R.id.linearLayout1)));
        assertFalse(shown(dialog.findViewById(R.id.linearLayoutPassword)));
        ((EditText) dialog.findViewById(R.id.serverUrl)).setText("http://127.0.0.1:8080");
        click(dialog, R.id.btn_save);
        assertFalse(dialog.isShowing());
        assertEquals("Server has been changed.", ShadowToast.getTextOfLatestToast());
        // The address is stored under the same preferences name and key that AppRunner.setServer
        // writes.
        assertEquals("http://127.0.0.1:8080", login.getSharedPreferences("Server", 0).getString("Server", ""));

        // Opening the dialog again from the settings icon shows the saved address.
        click(login, R.id.ivSettings);
        assertEquals("http://127.0.0.1:8080",
                ((EditText) latestDialog().findViewById(R.id.serverUrl)).getText().toString());
    }

    @Test
    public void aboutDialogOpensAndCloses() {
        runner.setServer("http://127.0.0.1:8080");
        PowerLogInActivity login = runner.launch();
        // With an address already saved, the login screen opens no dialog, so latestDialog is
        // still null here.
        assertNull("a saved server opens no dialog", latestDialog());
        click(login, R.id.ivAbout);
        Dialog about = latestDialog();
        assertTrue(about.isShowing());
        assertEquals("About", ((TextView) about.findViewById(R.id.tvSearch)).getText().toString());
        assertTrue(shown(about.findViewById(R.id.linearChild)));
        click(about, R.id.btnClose);
        assertFalse(about.isShowing());
    }
}
