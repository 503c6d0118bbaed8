// Stand-in endpoints of the dispatch server for the driver's own area: messages to the company,
// the balance and the 1doc3 (telemedicine) subscription paid from it. In-memory, per driver
// (found by the request's token); register() empties the store.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileEndpoints {
    /** driver id → balance in pesos (0 when absent) */
    public static final Map<String, Long> balances = new ConcurrentHashMap<>();
    /** driver id → the 1doc3 subscriptions, oldest first */
    public static final Map<String, List<JSONObject>> subscriptions = new ConcurrentHashMap<>();
    /** driver id → the messages sent to the company */
    public static final Map<String, List<String>> companyInbox = new ConcurrentHashMap<>();
    public static long doc3Price = 20000;

    static void register(DispatchServer server) {
        balances.clear();
        subscriptions.clear();
        companyInbox.clear();
        doc3Price = 20000;
        server.on("POST /message/to/company", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return unauthorized(call);
            companyInbox.computeIfAbsent(driver.id, k -> new ArrayList<>()).add(call.form.get("message"));
            return new JSONObject().put("sent", true);
        });
        server.on("GET /balance", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return unauthorized(call);
            return new JSONObject().put("value", String.valueOf(balances.getOrDefault(driver.id, 0L)));
        });
        server.on("GET /1doc3/price", call -> new JSONObject().put("cost", String.valueOf(doc3Price)));
        server.on("GET /1doc3/subscriptions", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return unauthorized(call);
            List<JSONObject> list = subscriptions.getOrDefault(driver.id, new ArrayList<>());
            JSONObject answer = new JSONObject().put("subscriptions", new JSONArray(list));
            if (!list.isEmpty()) answer.put("enabled", list.get(list.size() - 1));
            return answer;
        });
        server.on("POST /1doc3/subscription", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return unauthorized(call);
            List<JSONObject> list = subscriptions.computeIfAbsent(driver.id, k -> new ArrayList<>());
            if (!list.isEmpty()) {
                call.status = 400;
                return new JSONObject().put("subscription", list.get(list.size() - 1));
            }
            long balance = balances.getOrDefault(driver.id, 0L);
            if (balance < doc3Price) {
                call.status = 402;
                return new JSONObject().put("message", "Saldo insuficiente");
            }
            balances.put(driver.id, balance - doc3Price);
            String id = String.valueOf(list.size() + 1);
            JSONObject subscription = new JSONObject().put("id", id).put("subscription_status", "ACTIVE")
                    .put("cost", String.valueOf(doc3Price)).put("redeemed_at", JSONObject.NULL)
                    .put("link", server.baseUrl() + "/1doc3/redeem/" + driver.id + "/" + id);
            list.add(subscription);
            return new JSONObject().put("link", subscription.getString("link"));
        });
    }

    private static JSONObject unauthorized(DispatchServer.Call call) throws Exception {
        call.status = 401;
        return new JSONObject().put("message", "Sesión no válida");
    }
}
