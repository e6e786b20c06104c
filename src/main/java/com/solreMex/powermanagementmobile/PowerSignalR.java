/*
 * Runs as an Android service that keeps one SignalR hub connection to the address stored under
 * "Server" in the "Server" preferences and turns hub events into local broadcasts. Both starting
 * and binding call SignalRInitialization. If a connection exists and is not Disconnected, it
 * returns at once. Otherwise it builds a new connection and a "notify" hub proxy over server-sent
 * events, starts it, waits for the result on a background thread, and subscribes five hub events.
 * Each event becomes an intent with action "com.powermgt.signalr", and its CALLTAG, "1" to "5",
 * tells receivers which extras to expect. Connection status goes out on three separate actions:
 * connected, disconnected and reconnecting.
 */
package com.solreMex.powermanagementmobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler4;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class PowerSignalR extends Service {
    Context mContext = this;
    /**
     * Assigned in onCreate, which runs before onStartCommand or onBind, so the three status
     * methods can use it.
     */
    LocalBroadcastManager localBroadcaster;
    /**
     * Replaced together with connectionHub each time a new connection is built, so
     * invokeRoomStateChanged always uses the newest proxy.
     */
    HubProxy proxyHub;
    HubConnection connectionHub;

    /**
     * A client that binds in the same process gets this service object directly and can call its
     * public methods, such as invokeRoomStateChanged.
     */
    public class LocalBinder extends Binder {
        public PowerSignalR getService() {
            return PowerSignalR.this;
        }
    }

    /**
     * One binder object is returned to every client that binds.
     */
    public final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts reach only receivers registered in this app's process.
        localBroadcaster = LocalBroadcastManager.getInstance(mContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default start mode. Every start command, like every bind, runs
        // SignalRInitialization again, which keeps a live connection and replaces only one that has
        // ended.
        int result = super.onStartCommand(intent, flags, startId);
        SignalRInitialization();
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also makes sure there is a connection, then hands out the shared binder.
        SignalRInitialization();
        return mBinder;
    }

    @Override
    public void onDestroy() {
        connectionHub.stop();
        super.onDestroy();
    }
    public void SignalRInitialization(){
        // Connecting, Connected and Reconnecting all count as live, so repeated starts or binds do
        // not open a second connection.
        if (connectionHub != null && connectionHub.getState() != ConnectionState.Disconnected) {
            return;
        }
        // The Android platform component is loaded again each time a new connection is built,
        // before HubConnection is created.
        Platform.loadPlatformComponent( new AndroidPlatformComponent());
        // create a hub connection. you must pass the URL for the SignalR endpoint on your server
        // i.e.: http://your_signalr_endpoints_url_here:port
        SharedPreferences pref = mContext.getSharedPreferences("Server", Context.MODE_PRIVATE);
        String signalr = pref.getString("Server", "");
        // The stored value is used as the hub URL exactly as read.
        connectionHub = new HubConnection(signalr);

        // create hub proxy. the hub name is the class name of the SignalR hub implementation on the server
        proxyHub = connectionHub.createHubProxy("notify");

        // configure client transport using server sent events
        ClientTransport ctransport = new ServerSentEventsTransport(connectionHub.getLogger());

        // connect with the server endpoint
        // behind the scenes this is informing the server this instance of signalr is ready to start receiving events
        final SignalRFuture<Void> awaitConnection = connectionHub.start(ctransport);
        // onStartCommand and onBind run on the main thread, so the blocking get is moved onto a
        // new thread and the subscriptions below are set up without waiting for the connect.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Waits on a thread of its own, not the caller's, for up to 2000 ms for the
                    // connection. Timeout, interruption or failure each broadcast "disconnected",
                    // yet the event handlers below are still registered on the proxy. Success
                    // broadcasts "connected" here, and the connected callback may broadcast it again.
                    awaitConnection.get(2000, TimeUnit.MILLISECONDS);
                    Log.d("DONE", "Connected");
                    onConnected();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("InterruptedException", "e" + e.getMessage());
                    onDisconnected();
                } catch (ExecutionException e) {
                    Log.d("ExecutionException", "e" + e.getMessage());
                    onDisconnected();
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    Log.d("TimeoutException", "e" + e.getMessage());
                    // A timeout does not cancel the attempt here; if it later succeeds, the
                    // connected callback registered below can still broadcast connected.
                    onDisconnected();
                }
            }
        }).start();

        // The three string arguments are passed on unchanged as roomId, status and relayId under
        // CALLTAG "1".
        proxyHub.on("onRoomStateChanges", new SubscriptionHandler3<String, String, String>() {
            @Override
            public void run(String roomId, String status, String relayId) {
                Intent intentSuccess = new Intent("com.powermgt.signalr");
                intentSuccess.putExtra("roomId", roomId);
                intentSuccess.putExtra("status", status);
                intentSuccess.putExtra("relayId", relayId);
                intentSuccess.putExtra("CALLTAG", "1");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSuccess);
            }
        }, String.class, String.class,String.class);

        // Carries the same extras as CALLTAG "1" plus uId, under CALLTAG "2".
        proxyHub.on("onRoomMStateChanges", new SubscriptionHandler4<String, String, String, String>() {
            @Override
            public void run(String roomId, String status, String relayId, String uId) {
                Intent intentSuccess = new Intent("com.powermgt.signalr");
                intentSuccess.putExtra("roomId", roomId);
                intentSuccess.putExtra("status", status);
                intentSuccess.putExtra("relayId",relayId);
                intentSuccess.putExtra("uId", uId);
                intentSuccess.putExtra("CALLTAG", "2");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSuccess);
            }
        }, String.class, String.class, String.class, String.class);

        // Carries only uId and typ, under CALLTAG "3".
        proxyHub.on("onRoomsDone", new SubscriptionHandler2<String, String>() {
            @Override
            public void run(String uId, String typ) {
                Intent intentSuccess = new Intent("com.powermgt.signalr");
                intentSuccess.putExtra("uId", uId);
                intentSuccess.putExtra("typ",typ);
                intentSuccess.putExtra("CALLTAG", "3");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSuccess);
            }
        }, String.class, String.class);

        // This and OnBuildingExecution send the same four extras, so receivers can tell room
        // execution from building execution only by CALLTAG "4" or "5".
        proxyHub.on("OnRoomExecution", new SubscriptionHandler4<String, String, String, String>() {
            @Override
            public void run(String uId, String cnt, String ctr, String msg) {
                Intent intentSuccess = new Intent("com.powermgt.signalr");
                intentSuccess.putExtra("uId", uId);
                intentSuccess.putExtra("cnt",cnt);
                intentSuccess.putExtra("ctr",ctr);
                intentSuccess.putExtra("msg", msg);
                intentSuccess.putExtra("CALLTAG", "4");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSuccess);
            }
        }, String.class, String.class,String.class,String.class);

        proxyHub.on("OnBuildingExecution", new SubscriptionHandler4<String, String, String, String>() {
            @Override
            public void run(String uId, String cnt, String ctr, String msg) {
                Intent intentSuccess = new Intent("com.powermgt.signalr");
                intentSuccess.putExtra("uId", uId);
                intentSuccess.putExtra("cnt",cnt);
                intentSuccess.putExtra("ctr",ctr);
                intentSuccess.putExtra("msg", msg);
                intentSuccess.putExtra("CALLTAG", "5");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSuccess);
            }
        }, String.class, String.class,String.class,String.class);

        // Gives a second path to the connected broadcast, besides the waiting thread, whenever the
        // connection reaches the connected state.
        connectionHub.connected(new Runnable() {
            @Override
            public void run() {
                onConnected();
            }
        });

        connectionHub.stateChanged(new StateChangedCallback() {
            @Override
            public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                // Every change into Disconnected sends the reconnecting action, but nothing
                // reconnects here; the next start or bind builds a new connection because the
                // early-return check now lets it through.
                if (newState == ConnectionState.Disconnected) {
                    onReconnecting();
                }
            }
        });
    }
    /**
     * Calls the hub method of the same name that is subscribed for incoming events; the returned
     * future is not awaited, so the result and any failure are not seen here.
     */
    public void invokeRoomStateChanged(String roomId, String status, String relayId) {
        // Until SignalRInitialization has run, proxyHub is null, and the call is skipped without
        // notice.
        if (proxyHub!=null)
            proxyHub.invoke("onRoomStateChanges", roomId,status,relayId);
    }
    public void onReconnecting()
    {
        // Receivers that listen on the reconnecting action get ServerState "Reconnected".
        Intent intentLocal = new Intent("com.powermgt.reconnecting");
        intentLocal.putExtra("ServerState", "Reconnected");
        localBroadcaster.sendBroadcast(intentLocal);
    }

    /**
     * Sent from the waiting thread when the connect times out, is interrupted or fails.
     */
    public void onDisconnected()
    {
        Intent intentLocal = new Intent("com.powermgt.disconnected");
        intentLocal.putExtra("ServerState", "Closed");
        localBroadcaster.sendBroadcast(intentLocal);
    }

    /**
     * This may be called from the waiting thread or from a SignalR callback thread;
     * LocalBroadcastManager still delivers to receivers on the main thread.
     */
    public void onConnected()
    {
        Intent intentLocal = new Intent("com.powermgt.connected");
        intentLocal.putExtra("ServerState", "Connected");
        localBroadcaster.sendBroadcast(intentLocal);

    }
}
