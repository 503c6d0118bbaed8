// Stand-in for the dispatch server's distance-taximeter pricing (part of backend/DispatchServer):
// the fare of a trip from its distance in km, the flag fall plus the price per km of the fields.
package backend;

import org.json.JSONObject;

public class TaximeterEndpoints {
    public static double flag = 3500;
    public static double kilometerCost = 1200;

    static void register(DispatchServer server) {
        server.on("POST /service/distance-taximeter/finish", call -> {
            double km = Double.parseDouble(call.form.get("distance"));
            return new JSONObject().put("cost", String.valueOf(Math.round(flag + kilometerCost * km)));
        });
    }
}
