// Stand-in endpoints of the dispatch server for the mall taxi bays: a driver who scans a bay's code
// asks for a turn in its queue and learns whether the bay has free places. In-memory; register()
// empties the store.
package backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MallEndpoints {
    /** bay id → free places */
    public static final Map<String, Integer> places = new ConcurrentHashMap<>();
    /** bay id → the last turn given */
    public static final Map<String, Integer> turns = new ConcurrentHashMap<>();

    static void register(DispatchServer server) {
        places.clear();
        turns.clear();
        server.on("POST /mall/turns", call -> {
            String bay = call.form.getOrDefault("bay_id", "");
            if (server.byToken(call.token) == null || !places.containsKey(bay)) {
                call.status = 404;
                return new JSONObject().put("message", "Bahía no encontrada");
            }
            int turn = turns.merge(bay, 1, Integer::sum);
            return new JSONObject().put("turn", String.valueOf(turn)).put("places", String.valueOf(places.get(bay)));
        });
    }
}
