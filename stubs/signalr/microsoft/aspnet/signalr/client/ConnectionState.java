// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in hubs/HubConnection.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Disconnected
}
