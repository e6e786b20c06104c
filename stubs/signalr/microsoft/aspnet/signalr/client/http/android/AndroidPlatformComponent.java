// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in hubs/HubConnection.
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.Logger;

/** The Android platform: log lines go to android.util.Log. */
public class AndroidPlatformComponent {
    public Logger createLogger() {
        return new Logger() {
            @Override
            public void log(String message) {
                android.util.Log.d("SignalR", message);
            }
        };
    }
}
