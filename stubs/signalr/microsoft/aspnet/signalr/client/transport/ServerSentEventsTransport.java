// Replacement for the SignalR Java client for Android, which no registry serves: only the members
// that PowerSignalR calls. The wire format is described in HubConnection.
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

/** Receives over one long-lived server-sent-events stream and sends with short POSTs. */
public class ServerSentEventsTransport implements ClientTransport {
    private final Logger logger;
    private volatile Socket stream;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void start(final HubConnection connection, final SignalRFuture<Void> started) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A plain HTTP/1.0 request on a socket of its own, so that abort can close it
                    // while a read is waiting.
                    URL url = new URL(connection.getUrl() + "connect?hubs="
                            + URLEncoder.encode(connection.getHubNames(), "UTF-8"));
                    int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                    Socket http = ("https".equals(url.getProtocol()) ? SSLSocketFactory.getDefault()
                            : SocketFactory.getDefault()).createSocket(url.getHost(), port);
                    stream = http;
                    OutputStream request = http.getOutputStream();
                    // The real client negotiates first and puts the transport name and connection
                    // token in the connect query; this stub sends only the hub names.
                    request.write(("GET " + url.getFile() + " HTTP/1.0\r\nHost: " + url.getHost() + ":" + port
                            + "\r\nAccept: text/event-stream\r\n\r\n").getBytes("UTF-8"));
                    request.flush();
                    BufferedReader lines = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                    String line = lines.readLine();
                    if (line == null || !line.matches("HTTP/\\S+ 200\\b.*")) {
                        throw new IllegalStateException("The server answered " + line);
                    }
                    while ((line = lines.readLine()) != null) {
                        if (!line.startsWith("data:")) {
                            continue;
                        }
                        String data = line.substring(5).trim();
                        if (data.equals("initialized")) {
                            started.complete(null);
                            connection.onConnected();
                        } else {
                            connection.onReceived(data);
                        }
                    }
                    logger.log("the event stream ended");
                } catch (Exception e) {
                    logger.log("the event stream failed: " + e);
                }
                started.completeExceptionally(new IllegalStateException("The connection was closed"));
                connection.onClosed();
            }
        }, "SignalR-ServerSentEvents");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public SignalRFuture<Void> send(final HubConnection connection, final String message) {
        final SignalRFuture<Void> sent = new SignalRFuture<Void>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(connection.getUrl() + "send").openConnection();
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    // The real client posts the message URL-encoded as a form field named data;
                    // this stub posts the raw JSON as the body.
                    http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream body = http.getOutputStream();
                    body.write(message.getBytes("UTF-8"));
                    body.close();
                    int code = http.getResponseCode();
                    http.disconnect();
                    if (code == HttpURLConnection.HTTP_OK) {
                        sent.complete(null);
                    } else {
                        sent.completeExceptionally(new IllegalStateException("The server answered " + code));
                    }
                } catch (Exception e) {
                    logger.log("sending failed: " + e);
                    sent.completeExceptionally(e);
                }
            }
        }, "SignalR-Send").start();
        return sent;
    }

    @Override
    public void abort() {
        Socket http = stream;
        if (http != null) {
            try {
                http.close();
            } catch (IOException e) {
                logger.log("closing the event stream failed: " + e);
            }
        }
    }
}
