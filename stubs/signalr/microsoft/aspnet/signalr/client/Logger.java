// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in hubs/HubConnection.
package microsoft.aspnet.signalr.client;

/** Where a connection and its transport write what happens to them. */
public interface Logger {
    void log(String message);
}
