/*
 * Drives the login screen through AppRunner against a local BuildingServer. A user without a code
 * reaches the main screen and one with a code reaches the code screen; a refused password, empty
 * fields or an unreachable address each end in a toast, with the progress bar hidden and no screen
 * started. Each test has its own AppRunner, and tearDown closes it so that its screens, service,
 * server and queued requests end with the test.
 */
package com.solreMex.powermanagementmobile;

import static com.solreMex.powermanagementmobile.AppRunner.click;
import static com.solreMex.powermanagementmobile.AppRunner.idle;
import static com.solreMex.powermanagementmobile.AppRunner.latestDialog;
import static com.solreMex.powermanagementmobile.AppRunner.shown;
import static com.solreMex.powermanagementmobile.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BuildingServer;

import java.nio.file.Paths;

/** Logging in, and the replies that refuse it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppRunner runner = new AppRunner();

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void loginWithoutCodeOpensMainAndWithCodeOpensCodeScreen() throws Exception {
        runner.withServer().bindSignalR();
        PowerMainActivity main = runner.logIn(runner.launch(), "admin", "admin123", PowerMainActivity.class);
        // Back and then Yes logs out, so the second login starts from a new login screen that
        // follow opens.
        main.onBackPressed();
        click(latestDialog(), R.id.btnYes);
        PowerLogInActivity again = runner.follow(PowerLogInActivity.class);

        runner.logIn(again, "guard", "guard123", PowerOTPActivity.class);
        // follow inside logIn has already taken the started intent, so any further pending intent
        // would mean that one reply opened two screens.
        assertNull("one screen opens per login", shadowOf(runner.app).getNextStartedActivity());
        // mins and userId are static fields on PowerOTPActivity, read from the class after the
        // guard login's reply set them.
        assertEquals("5", PowerOTPActivity.mins);
        assertEquals("guard", PowerOTPActivity.userId);
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        runner.withServer();
        PowerLogInActivity login = runner.launch();
        AppRunner.submit(login, "admin", "nope");
        waitForToast("Invalid user name or password");
        assertFalse(shown(login.pgLogin));
        assertNull(shadowOf(runner.app).getNextStartedActivity());

        ShadowToast.reset();
        // This password starts with the right one but goes on past it, and it is still refused;
        // that holds only if every typed character reaches the server.
        AppRunner.submit(login, "admin", "admin123#1");
        waitForToast("Invalid user name or password");
        assertNull("the whole password is sent", shadowOf(runner.app).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() throws Exception {
        // Nothing listens on port 1 of the loopback, so a network call could not succeed; the
        // toasts checked below can only come from the screen's own field checks.
        runner.setServer("http://127.0.0.1:1");
        PowerLogInActivity login = runner.launch();
        click(login, R.id.btnLogIn);
        assertEquals("Please Enter User name", ShadowToast.getTextOfLatestToast());
        login.eUserName.setText("admin");
        click(login, R.id.btnLogIn);
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(login.pgLogin));
        // Sleeping and then idling gives a request time to come back. The latest toast is still
        // the field message, which shows that no call went out.
        Thread.sleep(300);
        idle();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerAtTheAddressSaysNoNetworkConnection() throws Exception {
        // The server is started only to get a free port and is stopped at once, so the saved
        // address points at a closed port and login has to report "No Network Connection".
        BuildingServer gone = new BuildingServer(0, Paths.get("stubs/server/building-data.json")).start();
        runner.setServer(gone.getBaseUrl());
        gone.stop();
        PowerLogInActivity login = runner.launch();
        AppRunner.submit(login, "admin", "admin123");
        waitForToast("No Network Connection");
        assertFalse(shown(login.pgLogin));
    }
}
