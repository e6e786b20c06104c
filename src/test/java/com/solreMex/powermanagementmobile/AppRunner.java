package com.solreMex.powermanagementmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.solreMex.powermanagementmobile.utils.VolleyRequestClass;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BuildingServer;

/**
 * Runs the app from its start under Robolectric, as Android would: each screen that the app starts
 * is created, the one below it paused and stopped, and destroyed once it has finished. The host's
 * part of binding to PowerSignalR is done here too.
 */
public class AppRunner {
    public final Application app = RuntimeEnvironment.getApplication();
    public BuildingServer server;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private ServiceController<PowerSignalR> service;

    /** Starts the stand-in server and saves its address as the app's "Server" setting. */
    public AppRunner withServer() throws IOException {
        server = new BuildingServer(0, Paths.get("stubs/server/building-data.json")).start();
        setServer(server.getBaseUrl());
        return this;
    }

    public void setServer(String url) {
        app.getSharedPreferences("Server", 0).edit().putString("Server", url).commit();
    }

    /** The host's part of bindService: the real service, created once, hands its binder on. */
    public PowerSignalR bindSignalR() {
        service = Robolectric.buildService(PowerSignalR.class).create();
        Intent intent = new Intent(app, PowerSignalR.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerSignalR.class),
                service.get().onBind(intent));
        return service.get();
    }

    /** A start command to the bound service, as startService gives. */
    public void startSignalR() {
        service.startCommand(0, 1);
    }

    /** Launches the app at SplashScreen and follows it to the login screen after 5 s. */
    public PowerLogInActivity launch() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        screens.add(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return follow(PowerLogInActivity.class);
    }

    /** Logs in through the login screen and follows to the screen that opens. */
    public <T extends Activity> T logIn(PowerLogInActivity login, String user, String password, Class<T> next) {
        submit(login, user, password);
        waitFor("the login reply", () -> shadowOf(app).peekNextStartedActivity() != null);
        return follow(next);
    }

    /** Types the user name and password and taps Log In. */
    public static void submit(PowerLogInActivity login, String user, String password) {
        login.eUserName.setText(user);
        login.ePassword.setText(password);
        click(login, R.id.btnLogIn);
    }

    /** Opens the screen that the top one started, as the activity manager does. */
    public <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
        if (!stopped.contains(below)) {
            below.pause();
        }
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        for (ActivityController<? extends Activity> screen : screens) {
            if (!stopped.contains(screen)) {
                screen.stop();
                stopped.add(screen);
                if (screen.get().isFinishing()) {
                    screen.destroy();
                }
            }
        }
        screens.add(next);
        idle();
        return next.get();
    }

    /** Stops the stand-in; the "disconnected" dialog's OK then leads to the login screen. */
    public PowerLogInActivity loseHubAndReturnToLogin() {
        server.stop();
        waitFor("the disconnected dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.btnOk) != null);
        click(latestDialog(), R.id.btnOk);
        return follow(PowerLogInActivity.class);
    }

    /** Closes every screen and the service, and stops the stand-in server. */
    public void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!stopped.contains(screen)) {
                screen.pause().stop().destroy();
            } else if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
        VolleyRequestClass.getInstance(app).getmRequestQueue().cancelAll(request -> true);
        idle();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void waitForToast(String text) {
        waitFor("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the app's main looper and the stand-in work, until the condition holds or 10 s pass. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
