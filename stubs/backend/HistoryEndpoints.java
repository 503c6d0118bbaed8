// Stand-in for the dispatch server's reservations and history (part of backend/DispatchServer):
// each driver's reservations (history, reject, confirm, start), past services, PPT subscriptions
// and suspensions, kept per driver in memory and answered to the driver of the request's token.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryEndpoints {
    private static final Map<DispatchServer, HistoryEndpoints> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    /** service id → {service_id, driver_id, reservation_date, state, service{address, hint, city, latitude, longitude}, tip, option, request} */
    public final Map<String, JSONObject> reservations = new ConcurrentHashMap<>();
    /** driver id → its past services {created_at, service{...}}, its PPT subscriptions, its suspensions */
    public final Map<String, List<JSONObject>> services = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> subscriptions = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> suspensions = new ConcurrentHashMap<>();

    public static HistoryEndpoints of(DispatchServer server) {
        return STORES.get(server);
    }

    /** A reservation of the driver, picked up at address/hint in city. */
    public JSONObject addReservation(String driverId, String id, String state, String address, String hint, String city, String date) throws Exception {
        JSONObject service = new JSONObject().put("address", address).put("hint", hint).put("city", city)
                .put("latitude", "4.6097").put("longitude", "-74.0817");
        JSONObject reservation = new JSONObject().put("service_id", id).put("driver_id", driverId)
                .put("reservation_date", date).put("state", state).put("service", service).put("tip", "null")
                .put("option", new JSONObject().put("phone", "3009876543").put("payment_method", "CASH"))
                .put("request", new JSONObject().put("user_email", "ana@correo.co").put("push", "push-" + id).put("so", "android"));
        reservations.put(id, reservation);
        return reservation;
    }

    static void register(DispatchServer server) {
        HistoryEndpoints store = new HistoryEndpoints();
        STORES.put(server, store);
        server.on("GET /reservation/history", call -> {
            DispatchServer.Driver driver = store.driver(server, call);
            JSONArray list = new JSONArray();
            for (JSONObject reservation : store.reservations.values()) {
                if (driver != null && driver.id.equals(reservation.getString("driver_id"))) {
                    list.put(new JSONObject().put("reservation", reservation));
                }
            }
            return list;
        });
        server.on("POST /service/reservation/reject", call -> {
            JSONObject reservation = store.reservation(server, call, null);
            if (reservation == null) return DispatchServer.fieldError("service_id", "Reserva no válida");
            store.reservations.remove(reservation.getString("service_id"));
            return new JSONObject().put("rejected", true);
        });
        server.on("POST /service/reservation/confirm", call -> {
            JSONObject reservation = store.reservation(server, call, "ACCEPTED");
            if (reservation == null) return DispatchServer.fieldError("service_id", "Reserva no válida");
            reservation.put("state", "CONFIRMED");
            return new JSONObject().put("confirmed", true);
        });
        server.on("POST /service/reservation/start", call -> {
            JSONObject reservation = store.reservation(server, call, "CONFIRMED");
            if (reservation == null) return DispatchServer.fieldError("service_id", "Reserva no válida");
            reservation.put("state", "STARTED");
            JSONObject service = reservation.getJSONObject("service");
            return new JSONObject(service.toString()).put("tip", reservation.get("tip"))
                    .put("option", reservation.get("option")).put("request", reservation.get("request"));
        });
        server.on("GET /service/history", call -> store.listOf(store.services, server, call));
        server.on("GET /ppt-subscriptions", call -> store.listOf(store.subscriptions, server, call));
        server.on("GET /suspensions", call -> store.listOf(store.suspensions, server, call));
    }

    /** The driver of the token; a 401 answer without one. */
    private DispatchServer.Driver driver(DispatchServer server, DispatchServer.Call call) {
        DispatchServer.Driver driver = server.byToken(call.token);
        if (driver == null) call.status = 401;
        return driver;
    }

    private Object listOf(Map<String, List<JSONObject>> lists, DispatchServer server, DispatchServer.Call call) throws Exception {
        DispatchServer.Driver driver = driver(server, call);
        if (driver == null) return new JSONObject().put("message", "Sesión no válida");
        return new JSONArray(lists.getOrDefault(driver.id, new ArrayList<>()));
    }

    /** The driver's reservation named by service_id, in the given state (any when null); else a 400. */
    private JSONObject reservation(DispatchServer server, DispatchServer.Call call, String state) throws Exception {
        DispatchServer.Driver driver = driver(server, call);
        JSONObject reservation = reservations.get(call.form.getOrDefault("service_id", ""));
        if (driver == null || reservation == null || !driver.id.equals(reservation.getString("driver_id"))
                || (state != null && !state.equals(reservation.getString("state")))) {
            if (driver != null) call.status = 400;
            return null;
        }
        return reservation;
    }
}
