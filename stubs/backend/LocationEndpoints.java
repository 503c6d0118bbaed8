// Dispatch server stand-in, location side: the zones of each domain (GET /zones/<domain>,
// what ZoneSync stores for findZone), the driver positions the location service posts
// (POST /location, kept per driver id), the HereMobility ride positions (POST /ride/update/location)
// and the pay-per-trip plan the service checks every 4 minutes (/check-ppt, /ppt/subscription-*).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationEndpoints {

    /** Zones as the server keeps them: {_id, domain_id, name, zone_data{coordinates[[[lng,lat],...]]}}. */
    public static final List<JSONObject> zones = new CopyOnWriteArrayList<>();
    /** Changes whenever the zones change (the app reloads its copy when it differs). */
    public static volatile String zonesUpdatedAt = "";
    /** driver id → the last position report posted. */
    public static final Map<String, JSONObject> locations = new ConcurrentHashMap<>();
    /** service id → the last ride position posted. */
    public static final Map<String, JSONObject> rides = new ConcurrentHashMap<>();

    /** A driver's pay-per-trip (PPT) plan: what /check-ppt answers. */
    public static class Plan {
        public boolean active = true;
        public boolean lastCredit;
        public boolean creditThisHour;
        public boolean pasapagoRequested;
    }

    /** driver id → plan (a new driver has an active one). */
    public static final Map<String, Plan> plans = new ConcurrentHashMap<>();

    /** Adds a zone of the domain with its ring of [latitude, longitude] points. */
    public static void addZone(String id, String domain, String name, double[]... ring) throws Exception {
        JSONArray points = new JSONArray();
        for (double[] point : ring) {
            points.put(new JSONArray().put(point[1]).put(point[0]));
        }
        zones.add(new JSONObject().put("_id", id).put("domain_id", domain).put("name", name)
                .put("zone_data", new JSONObject().put("coordinates", new JSONArray().put(points))));
        zonesUpdatedAt = String.valueOf(System.nanoTime());
    }

    static void register(DispatchServer server) {
        zones.clear();
        locations.clear();
        rides.clear();
        plans.clear();
        zonesUpdatedAt = "";
        server.on("GET /zones/*", call -> {
            JSONArray domainZones = new JSONArray();
            for (JSONObject zone : zones) {
                if (zone.getString("domain_id").equals(call.tail("/zones/"))) {
                    domainZones.put(zone);
                }
            }
            return new JSONObject().put("updated_at", zonesUpdatedAt).put("zones", domainZones);
        });
        server.on("POST /location", call -> {
            JSONObject report = call.json();
            locations.put(report.getString("id"), report);
            return new JSONObject().put("stored", true);
        });
        server.on("POST /ride/update/location", call -> {
            JSONObject report = call.json();
            rides.put(report.getString("service_id"), report);
            return new JSONObject().put("stored", true);
        });
        server.on("GET /check-ppt", call -> {
            Plan plan = plan(server, call);
            return plan == null ? null : new JSONObject().put("active_subscription", String.valueOf(plan.active))
                    .put("last_subscription_credit", String.valueOf(plan.lastCredit))
                    .put("credit_allowed_current_hour", String.valueOf(plan.creditThisHour))
                    .put("request_for_pasapago", String.valueOf(plan.pasapagoRequested));
        });
        server.on("POST /ppt/subscription-end", call -> {
            Plan plan = plan(server, call);
            if (plan != null) plan.active = false;
            return plan == null ? null : new JSONObject().put("active_subscription", "false");
        });
        server.on("POST /ppt/subscription-move", call -> {
            Plan plan = plan(server, call);
            if (plan != null) {
                plan.active = true;
                plan.pasapagoRequested = false;
            }
            return plan == null ? null : new JSONObject().put("active_subscription", "true");
        });
    }

    /** The plan of the driver the token belongs to; null (401) for an unknown token. */
    private static Plan plan(DispatchServer server, DispatchServer.Call call) {
        DispatchServer.Driver driver = server.byToken(call.token);
        if (driver == null) {
            call.status = 401;
            return null;
        }
        return plans.computeIfAbsent(driver.id, id -> new Plan());
    }
}
