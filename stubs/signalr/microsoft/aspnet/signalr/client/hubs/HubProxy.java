// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in HubConnection.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.SignalRFuture;

/** One hub on a connection: the handlers for its events, and calls to its methods. */
public class HubProxy {
    private interface Subscription {
        void run(JsonArray args);
    }

    private final Gson gson = new Gson();
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public String getHubName() {
        return hubName;
    }

    public <E1, E2> void on(String eventName, final SubscriptionHandler2<E1, E2> handler,
                            final Class<E1> type1, final Class<E2> type2) {
        subscribe(eventName, new Subscription() {
            @Override
            public void run(JsonArray args) {
                handler.run(arg(args, 0, type1), arg(args, 1, type2));
            }
        });
    }

    public <E1, E2, E3> void on(String eventName, final SubscriptionHandler3<E1, E2, E3> handler,
                                final Class<E1> type1, final Class<E2> type2, final Class<E3> type3) {
        subscribe(eventName, new Subscription() {
            @Override
            public void run(JsonArray args) {
                handler.run(arg(args, 0, type1), arg(args, 1, type2), arg(args, 2, type3));
            }
        });
    }

    public <E1, E2, E3, E4> void on(String eventName, final SubscriptionHandler4<E1, E2, E3, E4> handler,
                                    final Class<E1> type1, final Class<E2> type2, final Class<E3> type3,
                                    final Class<E4> type4) {
        subscribe(eventName, new Subscription() {
            @Override
            public void run(JsonArray args) {
                handler.run(arg(args, 0, type1), arg(args, 1, type2), arg(args, 2, type3), arg(args, 3, type4));
            }
        });
    }

    /** Calls the hub method on the server with the given arguments. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        // The SignalR Java client also puts an invocation id "I" in each call so that the server's
        // result can be matched to it; this stub sends only the hub, the method and the arguments.
        JsonObject message = new JsonObject();
        message.addProperty("H", hubName);
        message.addProperty("M", method);
        message.add("A", gson.toJsonTree(args));
        return connection.send(message.toString());
    }

    void dispatch(String eventName, JsonArray args) {
        Subscription subscription;
        synchronized (subscriptions) {
            subscription = subscriptions.get(eventName.toLowerCase());
        }
        if (subscription != null) {
            subscription.run(args);
        }
    }

    private void subscribe(String eventName, Subscription subscription) {
        synchronized (subscriptions) {
            subscriptions.put(eventName.toLowerCase(), subscription);
        }
    }

    private <E> E arg(JsonArray args, int index, Class<E> type) {
        return index < args.size() ? gson.fromJson(args.get(index), type) : null;
    }
}
