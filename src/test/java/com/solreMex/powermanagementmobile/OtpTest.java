/*
 * Tests the one-time code screen, reached by logging in as "guard" with the service bound; the
 * runner is closed after each test. A right code opens the main screen, an empty code is refused
 * before any call, and a wrong code shows the server's message. Resend, the help dialog, Cancel
 * and back are also covered.
 */
package com.solreMex.powermanagementmobile;

import static com.solreMex.powermanagementmobile.AppRunner.click;
import static com.solreMex.powermanagementmobile.AppRunner.latestDialog;
import static com.solreMex.powermanagementmobile.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The one-time code screen, reached by logging in as a user who needs a code. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {
    private final AppRunner runner = new AppRunner();
    private PowerOTPActivity otp;

    @Before
    public void logInWithCode() throws Exception {
        runner.withServer().bindSignalR();
        otp = runner.logIn(runner.launch(), "guard", "guard123", PowerOTPActivity.class);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /**
     * click idles the main looper only once. A reply from the server can come later, so callers
     * wait for its toast or its started screen.
     */
    private void submit(String code) {
        ((EditText) otp.findViewById(R.id.etCode)).setText(code);
        click(otp, R.id.btnProceed);
    }

    @Test
    public void rightCodeOpensMainScreen() {
        submit("4321");
        AppRunner.waitFor("the main screen", () -> shadowOf(runner.app).peekNextStartedActivity() != null);
        runner.follow(PowerMainActivity.class);
    }

    @Test
    public void wrongCodeShowsTheMessageAndEmptyCodeIsRefused() {
        submit("");
        // The empty code is checked on the screen itself, so the toast is already there straight
        // after the click, with no wait.
        assertEquals("Please Enter OTP Code", ShadowToast.getTextOfLatestToast());
        submit("1111");
        waitForToast("Invalid code");
        assertNull(shadowOf(runner.app).getNextStartedActivity());
    }

    @Test
    public void resendAndHelp() {
        click(otp, R.id.tvResend);
        waitForToast("New request has been sent");

        click(otp, R.id.tvWhat);
        Dialog help = latestDialog();
        assertTrue(((TextView) help.findViewById(R.id.tvContent)).getText().toString()
                .endsWith("The code will expire in 5 minute(s)"));
        click(help, R.id.btnClose);
        assertFalse(help.isShowing());
    }

    @Test
    public void cancelAndBackReturnToLogin() {
        // Cancel goes back to login. Logging in again reaches a new code screen, where back also
        // leads to login, so one test covers both ways out.
        click(otp, R.id.btnCancel);
        runner.logIn(runner.follow(PowerLogInActivity.class), "guard", "guard123", PowerOTPActivity.class)
                .onBackPressed();
        runner.follow(PowerLogInActivity.class);
    }
}
