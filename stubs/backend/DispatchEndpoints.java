// Stand-in for the dispatch side of the taxi company's server (not rebuilt): the socket.io
// channel on which offers are pushed to the connected drivers and a service is assigned to the
// first driver that takes it, and the REST endpoints of offers, reservations and alerts.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchEndpoints {

    /** service id → the offer as pushed (the keys Principal reads) */
    public final Map<String, JSONObject> offers = new ConcurrentHashMap<>();
    /** service id → the device it was assigned to */
    public final Map<String, String> assigned = new ConcurrentHashMap<>();
    /** service ids each device rejected */
    public final List<String> rejected = new CopyOnWriteArrayList<>();
    /** "event: message" of each status or alert a driver emitted */
    public final List<String> emitted = new CopyOnWriteArrayList<>();
    /** type: description of each alert posted */
    public final List<String> alerts = new CopyOnWriteArrayList<>();
    /** device id → its socket, once it joined */
    public final Map<String, SocketIOClient> drivers = new ConcurrentHashMap<>();
    private SocketIOServer socket;
    private int socketPort;

    static void register(DispatchServer server) {
        DispatchEndpoints dispatch = server.dispatch;
        server.on("POST /api/driver/v2/service/reject/", call -> {
            dispatch.rejected.add(call.form.get("service_id"));
            return new JSONObject().put("rejected", true);
        });
        server.on("POST /api/driver/v2/service/take/", call -> {
            String id = call.form.getOrDefault("service_id", "");
            if (!dispatch.offers.containsKey(id) || dispatch.assigned.containsKey(id)) {
                call.status = 400;
                return DispatchServer.fieldError("service_id", "Servicio no disponible");
            }
            dispatch.assign(id, call.form.get("device_id"));
            return new JSONObject().put("taken", true);
        });
        server.on("GET /service/verify/*", call -> {
            String id = call.tail("/service/verify/");
            JSONObject offer = dispatch.offers.get(id);
            if (offer == null || !dispatch.assigned.containsKey(id)) {
                call.status = 404;
                return new JSONObject().put("message", "Sin asignar");
            }
            return dispatch.assignment(id);
        });
        server.on("POST /service/reservation/take", call -> {
            String id = call.form.getOrDefault("service_id", "");
            String device = call.form.get("device_id");
            boolean free = dispatch.offers.containsKey(id) && !dispatch.assigned.containsKey(id);
            if (free) {
                dispatch.assigned.put(id, device);
                JSONObject offer = dispatch.offers.get(id);
                DispatchServer.Driver driver = server.byToken(call.token);
                HistoryEndpoints.of(server).addReservation(driver == null ? "" : driver.id, id, "ACCEPTED", offer.optString("direccion"),
                        offer.optString("pista"), offer.optString("ciudad"), offer.optString("booking_date"));
            }
            dispatch.send(device, "reservation", new JSONObject().put("service_id", id).put("status", free ? "taken" : "unavailable"));
            return new JSONObject().put("received", true);
        });
        server.on("GET /configuration", call -> new JSONObject().put("setting", new JSONObject()
                .put("seconds_no_service", "600").put("offert_ligth", "true").put("show_user_phone", "true")
                .put("take_service_time", "15")));
        server.on("GET /device/credentials", call -> {
            if (server.byToken(call.token) == null) {
                call.status = 401;
            }
            return new JSONObject();
        });
        server.on("POST /alert", call -> {
            String body = new String(call.body, java.nio.charset.StandardCharsets.UTF_8);
            dispatch.alerts.add(part(body, "type") + ": " + part(body, "description"));
            call.status = 204;
            return null;
        });
    }

    /** The value of a text field of a multipart body. */
    static String part(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        if (at < 0) return "";
        int start = body.indexOf("\r\n\r\n", at) + 4;
        return body.substring(start, body.indexOf("\r\n", start));
    }

    /** Starts the socket.io channel on a free port of 127.0.0.1; its URL. */
    public String startSocket() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            socketPort = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        socket = new SocketIOServer(config);
        // a driver is pushed to only once it has joined (its socket is then ready for events)
        socket.addEventListener("join", Map.class, (client, data, ack) -> drivers.put(String.valueOf(data.get("device_id")), client));
        socket.addEventListener("status", Map.class, (client, data, ack) -> emitted.add("status: " + data.get("message")));
        socket.addEventListener("alert", Map.class, (client, data, ack) -> emitted.add("alert: " + data.get("message")));
        socket.start();
        return socketUrl();
    }

    public String socketUrl() {
        return socket == null ? null : "http://127.0.0.1:" + socketPort;
    }

    public void stopSocket() {
        if (socket != null) {
            socket.stop();
        }
    }

    /** Offers a service to every driver that joined. */
    public void offer(JSONObject offer) throws Exception {
        offers.put(offer.getString("id"), offer);
        for (SocketIOClient client : drivers.values()) {
            client.sendEvent("service", toMap(offer));
        }
    }

    /** The service goes to this device; every driver hears who got it. */
    public void assign(String id, String device) throws Exception {
        assigned.put(id, device);
        // the trip whose steps the driver then reports
        ServiceEndpoints.Trip trip = new ServiceEndpoints.Trip(id);
        trip.deviceId = device;
        ServiceEndpoints.trips.put(id, trip);
        JSONObject event = new JSONObject().put("data", assignment(id).put("date", "2026-12-16 10:00:00"));
        for (SocketIOClient client : drivers.values()) {
            client.sendEvent("service_assigned", toMap(event));
        }
    }

    private JSONObject assignment(String id) throws Exception {
        JSONObject offer = offers.get(id);
        JSONObject answer = new JSONObject().put("service_id", id).put("device_id", assigned.get(id))
                .put("phone", offer.optString("telefono")).put("user_push", offer.optString("push_id"))
                .put("so", offer.optString("so"));
        if (offer.has("destination")) {
            answer.put("destination", offer.getJSONObject("destination"));
        }
        return answer;
    }

    private void send(String device, String event, JSONObject data) throws Exception {
        SocketIOClient client = drivers.get(device);
        if (client != null) {
            client.sendEvent(event, toMap(data));
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
