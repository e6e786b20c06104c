/*
 * Starts a local HTTP server that answers every path with status 200 and no body, then sends one
 * call and one post through WebApiUtils to it. The test then checks the two local broadcasts that
 * come back: each must carry an empty success text and no error text. Replies are collected by
 * their CALLTAG extra, so the two calls need different tags.
 */
package com.solreMex.powermanagementmobile;

import static com.solreMex.powermanagementmobile.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solreMex.powermanagementmobile.utils.WebApiUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web calls' replies, as broadcast to the screens. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
    private final AppRunner runner = new AppRunner();
    private HttpServer empty;

    @After
    public void tearDown() {
        runner.close();
        empty.stop(0);
    }

    @Test
    public void emptyRepliesArePassedOnAsSuccess() throws Exception {
        // Port 0 lets the system pick a free port, which the URL below reads back from the bound
        // address.
        empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no response body follows, so the app gets a 200
            // reply with nothing in it.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        String url = "http://127.0.0.1:" + empty.getAddress().getPort() + "/api/MobileApi/";
        Map<String, Intent> replies = new HashMap<>();
        LocalBroadcastManager.getInstance(runner.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keying by CALLTAG means a reply with a repeated tag overwrites the earlier one;
                // with tags "32" and "40" the map reaches the two entries that the wait below
                // needs.
                replies.put(intent.getStringExtra("CALLTAG"), intent);
            }
        }, new IntentFilter("com.powermgt.webrequest"));

        WebApiUtils.WebCall(runner.app, url + "GetBuildingList", "32");
        WebApiUtils.WebPost(runner.app, url + "Save", "<Mobile/>", "40");
        waitFor("both replies", () -> replies.size() == 2);
        for (Intent reply : replies.values()) {
            // The empty body must come through as an empty string under successResponse, not as
            // null and not as an error.
            assertEquals("", reply.getStringExtra("successResponse"));
            assertNull(reply.getStringExtra("errorResponse"));
        }
    }
}
