// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in HubConnection.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

/** How a connection reaches its server. */
public interface ClientTransport {
    /** Opens the connection's stream; completes started when the server says "initialized". */
    void start(HubConnection connection, SignalRFuture<Void> started);

    SignalRFuture<Void> send(HubConnection connection, String message);

    void abort();
}
