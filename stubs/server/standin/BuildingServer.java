// Stand-in for the building-management server (its web API and its SignalR hub "notify"). The real
// server commands the relays in the rooms and is not rebuilt: this plain stand-in answers the
// paths that the app calls from a JSON data file, keeps the rooms' states in memory and sends the
// hub's events in the wire format described in stubs/signalr/.../hubs/HubConnection.java.
//
// On its own: mvn -q test-compile exec:java -Dexec.args="PORT DATA_FILE" (see README.md).
// In tests: new BuildingServer(0, dataFile).start(), then getBaseUrl() and stop().
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BuildingServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final List<OutputStream> hubClients = new ArrayList<>();

    public BuildingServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(workers);
    }

    public static void main(String[] args) throws IOException {
        BuildingServer stand = new BuildingServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        stand.start();
        System.out.println("Stand-in server at " + stand.getBaseUrl());
    }

    public BuildingServer start() {
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Ends every hub stream, as a server going away does, then stops listening. */
    public void stop() {
        synchronized (hubClients) {
            for (OutputStream client : hubClients) {
                try {
                    client.close();
                } catch (IOException ignored) {
                    // already gone
                }
            }
            hubClients.clear();
        }
        server.stop(0);
        workers.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/signalr/connect")) {
                connectHub(exchange);
            } else if (path.equals("/signalr/send")) {
                JsonObject message;
                try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    message = GSON.fromJson(body, JsonObject.class);
                }
                if (message.get("M").getAsString().equalsIgnoreCase("onRoomStateChanges")) {
                    push("onRoomStateChanges", strings(message.getAsJsonArray("A")));
                }
                reply(exchange, 200, "");
            } else if (path.startsWith("/api/mobileapi/")) {
                reply(exchange, 200, GSON.toJson(api(path.substring("/api/mobileapi/".length()), query)));
            } else {
                reply(exchange, 404, "");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    /** The answer to one web API call: JSON text, or a plain message. */
    private String api(String method, Map<String, String> q) {
        switch (method) {
            case "login": {
                JsonObject user = user(q.get("username"));
                JsonObject reply = new JsonObject();
                if (user == null || !text(user, "Password").equals(q.get("password"))) {
                    reply.addProperty("MessageDesc", "Invalid user name or password");
                    return reply.toString();
                }
                reply.addProperty("MessageDesc", "Success");
                reply.addProperty("IsOtpRequired", user.get("IsOtpRequired").getAsBoolean());
                reply.addProperty("ExpireInMinutes", text(user, "ExpireInMinutes"));
                return reply.toString();
            }
            case "otpauthenticate": {
                JsonObject user = user(q.get("userid"));
                if (user == null) {
                    return "Unknown user";
                }
                return text(user, "OtpCode").equals(q.get("scode")) ? "Success" : "Invalid code";
            }
            case "resendrequest":
                return user(q.get("username")) == null ? "Unknown user" : "Success";
            case "getbuildinglist":
                return list("buildings", new String[0], q).toString();
            case "getlocations":
                return list("locations", new String[0], q).toString();
            case "getbuildings":
                return list("buildings", new String[] {"LocationId:locid"}, q).toString();
            case "getfloors":
                return list("floors", new String[] {"LocationId:locid", "BuildingId:bldgid"}, q).toString();
            case "getgroups":
                return list("groups", new String[] {"LocationId:locid", "BuildingId:bldgid", "FloorId:flrid"}, q)
                        .toString();
            case "getrooms":
                return rooms(q).toString();
            case "getroominformation": {
                JsonObject room = room(q.get("roomid"));
                return room == null ? "{}" : room.toString();
            }
            case "onoffdevice": {
                JsonObject room = room(q.get("roomid"));
                String status = q.get("status");
                if (room == null) {
                    return "Room not found";
                }
                if (!"1".equals(status) && !"2".equals(status)) {
                    return "Invalid status";
                }
                synchronized (data) {
                    room.addProperty("Status", status);
                }
                push("onRoomMStateChanges", text(room, "RoomId"), status, text(room, "RelayId"), q.get("uid"));
                return "Success";
            }
            case "onoffallrooms":
                return execute(q.get("status"), q.get("uid"), null, "OnRoomExecution", "1");
            case "onoffbuildings":
                return execute(q.get("status"), q.get("uid"), q.get("buildingid"), "OnBuildingExecution", "2");
            default:
                throw new IllegalArgumentException("No such method: " + method);
        }
    }

    /**
     * Switches the rooms one by one (all of them, or one building's) on a worker thread, sending
     * the progress event for each and onRoomsDone with typ at the end.
     */
    private String execute(String status, String uId, String buildingId, String event, String typ) {
        if (!"1".equals(status) && !"2".equals(status)) {
            return "Invalid status";
        }
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement room : data.getAsJsonArray("rooms")) {
            if (buildingId == null || text(room.getAsJsonObject(), "BuildingId").equals(buildingId)) {
                rooms.add(room.getAsJsonObject());
            }
        }
        long step = data.get("StepMillis").getAsLong();
        workers.execute(() -> {
            try {
                for (int i = 0; i < rooms.size(); i++) {
                    Thread.sleep(step);
                    JsonObject room = rooms.get(i);
                    synchronized (data) {
                        room.addProperty("Status", status);
                    }
                    push(event, uId, String.valueOf(rooms.size()), String.valueOf(i + 1),
                            "Turning " + text(room, "RoomName") + ("1".equals(status) ? " ON." : " OFF."));
                }
                Thread.sleep(step);
                push("onRoomsDone", uId, typ);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return "Success";
    }

    /** Entries of a data list whose named fields equal the given query values (0 = any). */
    private JsonArray list(String name, String[] filters, Map<String, String> q) {
        JsonArray result = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray(name)) {
            if (matches(entry.getAsJsonObject(), filters, q)) {
                result.add(entry);
            }
        }
        return result;
    }

    private JsonArray rooms(Map<String, String> q) {
        String typed = q.getOrDefault("room", "").toLowerCase();
        JsonArray result = new JsonArray();
        for (JsonElement entry : list("rooms",
                new String[] {"LocationId:locid", "BuildingId:bldgid", "FloorId:flrid", "GroupId:grpid"}, q)) {
            JsonObject room = entry.getAsJsonObject();
            if (text(room, "RoomName").toLowerCase().contains(typed)) {
                JsonObject item = new JsonObject();
                for (String field : new String[] {"RoomId", "RoomName", "LocationId", "BuildingId", "FloorId",
                        "GroupId", "ModuleId", "Status"}) {
                    item.add(field, room.get(field));
                }
                result.add(item);
            }
        }
        return result;
    }

    private static boolean matches(JsonObject entry, String[] filters, Map<String, String> q) {
        for (String filter : filters) {
            String[] pair = filter.split(":");
            String wanted = q.getOrDefault(pair[1], "0");
            if (!wanted.equals("0") && entry.has(pair[0]) && !text(entry, pair[0]).equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    private JsonObject user(String userName) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "UserName").equalsIgnoreCase(String.valueOf(userName))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject room(String roomId) {
        for (JsonElement room : data.getAsJsonArray("rooms")) {
            if (text(room.getAsJsonObject(), "RoomId").equals(roomId)) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject entry, String field) {
        return entry.has(field) ? entry.get(field).getAsString() : "";
    }

    private static String[] strings(JsonArray array) {
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsString();
        }
        return values;
    }

    private void connectHub(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        OutputStream stream = exchange.getResponseBody();
        synchronized (hubClients) {
            stream.write("data: initialized\n\n".getBytes(StandardCharsets.UTF_8));
            stream.flush();
            hubClients.add(stream);
        }
    }

    /** Sends a hub event to every connected app; a stream that fails is dropped. */
    private void push(String method, String... args) {
        JsonObject message = new JsonObject();
        message.addProperty("H", "notify");
        message.addProperty("M", method);
        message.add("A", GSON.toJsonTree(args));
        byte[] event = ("data: " + message + "\n\n").getBytes(StandardCharsets.UTF_8);
        synchronized (hubClients) {
            hubClients.removeIf(client -> {
                try {
                    client.write(event);
                    client.flush();
                    return false;
                } catch (IOException e) {
                    return true;
                }
            });
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(part.substring(0, eq).toLowerCase(),
                            URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }
}
