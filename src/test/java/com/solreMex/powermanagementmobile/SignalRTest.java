/*
 * Tests the PowerSignalR service on its own. Two start commands on a bound service still leave a
 * single hub connection, shown by exactly one broadcast for one pushed state. Binding to a server
 * that accepts connections but never answers has to return in under 1.5 s.
 */
package com.solreMex.powermanagementmobile;

import static com.solreMex.powermanagementmobile.AppRunner.idle;
import static com.solreMex.powermanagementmobile.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PowerSignalR service's connection to the hub, as binds and start commands reach it. */
@RunWith(RobolectricTestRunner.class)
public class SignalRTest {
    private final AppRunner runner = new AppRunner();

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void startingTheBoundServiceAgainKeepsOneConnection() throws Exception {
        runner.withServer();
        PowerSignalR signalR = runner.bindSignalR();
        runner.startSignalR();
        runner.startSignalR();
        AtomicInteger events = new AtomicInteger();
        // Counts every local broadcast with action com.powermgt.signalr, which the service sends
        // when it is given a room state.
        LocalBroadcastManager.getInstance(runner.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.incrementAndGet();
            }
        }, new IntentFilter("com.powermgt.signalr"));
        waitFor("the hub", () -> signalR.connectionHub.getState() == ConnectionState.Connected);

        signalR.invokeRoomStateChanged("101", "1", "1");
        waitFor("the pushed state", () -> events.get() > 0);
        // The pause and idle give a second connection time to deliver a duplicate broadcast before
        // the count is checked.
        Thread.sleep(300);
        idle();
        assertEquals(1, events.get());
    }

    @Test
    public void bindingWhileTheServerDoesNotAnswerReturnsAtOnce() throws Exception {
        // The socket accepts connections on the loopback but the test never reads from it or
        // replies, so any blocking call in the bind would stall.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            runner.setServer("http://127.0.0.1:" + silent.getLocalPort());
            long start = System.nanoTime();
            runner.bindSignalR();
            // The elapsed nanoseconds are divided by 1,000,000 to give milliseconds.
            long millis = (System.nanoTime() - start) / 1_000_000;
            assertTrue("bind took " + millis + " ms", millis < 1500);
        }
    }
}
