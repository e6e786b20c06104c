// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in hubs/HubConnection.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

/** Holds the platform component that the app loads before it builds a connection. */
public class Platform {
    private static AndroidPlatformComponent component;

    public static void loadPlatformComponent(AndroidPlatformComponent platformComponent) {
        component = platformComponent;
    }

    public static AndroidPlatformComponent getComponent() {
        return component;
    }
}
