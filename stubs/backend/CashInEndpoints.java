// Stand-in for the dispatch server's cash-in places endpoint (part of backend/DispatchServer): the
// recharge points (Superpagos) within a small distance of the asked position, from the store below.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CashInEndpoints {
    /** The cash-in points: {latitude, longitude, address}; made anew for each server. */
    public static List<JSONObject> points;
    /** How far (in degrees, on each axis) a point may be from the asked position. */
    public static final double RADIUS = 0.05;

    static void register(DispatchServer server) {
        points = new ArrayList<>();
        server.on("GET /superpagos/places", call -> {
            if (server.byToken(call.token) == null) {
                call.status = 401;
                return new JSONObject().put("message", "Sesión no válida");
            }
            double latitude = Double.parseDouble(call.param("latitude"));
            double longitude = Double.parseDouble(call.param("longitude"));
            JSONArray near = new JSONArray();
            for (JSONObject point : points) {
                if (Math.abs(point.getDouble("latitude") - latitude) <= RADIUS
                        && Math.abs(point.getDouble("longitude") - longitude) <= RADIUS) {
                    near.put(point);
                }
            }
            return near;
        });
    }
}
