// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in hubs/HubConnection.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CompletableFuture;

/** The result of a connection start or a hub call, completed by the transport's thread. */
public class SignalRFuture<V> extends CompletableFuture<V> {
}
