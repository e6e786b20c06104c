// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls, doing the real work over a simple wire format of its own.
//
// Wire format (the stand-in server in stubs/server speaks the same):
// - GET  {url}/signalr/connect?hubs=notify answers 200 with Content-Type text/event-stream and
//   stays open. Each event is a line "data: <text>" and a blank line. The first is
//   "data: initialized": the connection is up. Every later one is a hub message, the JSON
//   {"H":"notify","M":"<method>","A":["arg", ...]}, which runs the handler that the hub's proxy
//   registered for that method name (names compare without case). When the stream ends or fails,
//   the connection is Disconnected.
// - POST {url}/signalr/send with the same JSON as body calls a hub method on the server; it
//   answers 200.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/** A connection to the hubs at url + "/signalr"; the platform component is loaded first. */
public class HubConnection {
    private final String url;
    private final Logger logger;
    private final Map<String, HubProxy> proxies = new HashMap<String, HubProxy>();
    private ClientTransport transport;
    private ConnectionState state = ConnectionState.Disconnected;
    private Runnable onConnected;
    private StateChangedCallback onStateChanged;

    public HubConnection(String url) {
        this.url = (url.endsWith("/") ? url : url + "/") + "signalr/";
        this.logger = Platform.getComponent().createLogger();
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        synchronized (proxies) {
            proxies.put(hubName.toLowerCase(), proxy);
        }
        return proxy;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Opens the transport; the future completes once the server has said "initialized". */
    public SignalRFuture<Void> start(ClientTransport clientTransport) {
        transport = clientTransport;
        setState(ConnectionState.Connecting);
        SignalRFuture<Void> started = new SignalRFuture<Void>();
        transport.start(this, started);
        return started;
    }

    public void connected(Runnable callback) {
        onConnected = callback;
    }

    public void stateChanged(StateChangedCallback callback) {
        onStateChanged = callback;
    }

    public synchronized ConnectionState getState() {
        return state;
    }

    public void stop() {
        if (transport != null) {
            transport.abort();
        }
        setState(ConnectionState.Disconnected);
    }

    public String getUrl() {
        return url;
    }

    public String getHubNames() {
        synchronized (proxies) {
            StringBuilder names = new StringBuilder();
            for (HubProxy proxy : proxies.values()) {
                names.append(names.length() > 0 ? "," : "").append(proxy.getHubName());
            }
            return names.toString();
        }
    }

    /** Called by the transport once the server has said "initialized". */
    public void onConnected() {
        setState(ConnectionState.Connected);
        Runnable callback = onConnected;
        if (callback != null) {
            callback.run();
        }
    }

    /** Called by the transport with each hub message, on the transport's thread. */
    public void onReceived(String data) {
        JsonObject message = new Gson().fromJson(data, JsonObject.class);
        HubProxy proxy;
        synchronized (proxies) {
            proxy = proxies.get(message.get("H").getAsString().toLowerCase());
        }
        if (proxy == null) {
            logger.log("message for an unknown hub: " + data);
            return;
        }
        proxy.dispatch(message.get("M").getAsString(), message.getAsJsonArray("A"));
    }

    /** Called by the transport when its stream has ended or failed. */
    public void onClosed() {
        setState(ConnectionState.Disconnected);
    }

    SignalRFuture<Void> send(String message) {
        if (transport == null || state != ConnectionState.Connected) {
            SignalRFuture<Void> failed = new SignalRFuture<Void>();
            failed.completeExceptionally(new IllegalStateException("The connection is not active"));
            return failed;
        }
        return transport.send(this, message);
    }

    private void setState(ConnectionState newState) {
        ConnectionState oldState;
        synchronized (this) {
            oldState = state;
            state = newState;
        }
        StateChangedCallback callback = onStateChanged;
        if (callback != null && oldState != newState) {
            callback.stateChanged(oldState, newState);
        }
    }
}
