// Stand-in endpoints of the dispatch server for City Points (miles): balance, history and transfers
// between drivers (per driver, found by the request's token; a driver without an entry in points
// has no City Points account), and the partners' API: categories, domains (cities), offices,
// products, redemptions and the driver benefits; and the rewards (balance, history,
// referred drivers, transfers to the account balance or to a bank account). In-memory; register() empties the store.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CityPointsEndpoints {
    /** driver id → points balance */
    public static final Map<String, Long> points = new ConcurrentHashMap<>();
    /** driver id → movements, newest first */
    public static final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();

    /** categories: {id, name, logo} */
    public static final List<JSONObject> categories = new ArrayList<>();
    /** domain (city) names */
    public static final List<String> domains = new ArrayList<>();
    /** category id → offices: {domain, address, main_phone, partner{partner_tax_id, name, slogan, logo, code}} */
    public static final Map<String, List<JSONObject>> offices = new ConcurrentHashMap<>();
    /** partner tax id → products: {id, name, value, description, points, image} */
    public static final Map<String, List<JSONObject>> products = new ConcurrentHashMap<>();
    /** the driver benefits: {id, name, description, requirements, url, image, benefit_category{image, name}, ally{image, name}?} */
    public static final List<JSONObject> benefits = new ArrayList<>();
    /** driver id → reward balance in pesos (0 when absent) */
    public static final Map<String, Long> rewards = new ConcurrentHashMap<>();
    /** driver id → reward movements, newest first: {id, transaction_value, balance_value, description, created_at} */
    public static final Map<String, List<JSONObject>> rewardHistory = new ConcurrentHashMap<>();
    /** driver id → the drivers they referred: {created_at, driver{name, lastname, photo}} */
    public static final Map<String, List<JSONObject>> referred = new ConcurrentHashMap<>();
    /** the accepted money transfers, as their forms */
    public static final List<Map<String, String>> moneyTransfers = new ArrayList<>();
    /** the accepted redemptions, as their forms */
    public static final List<Map<String, String>> redemptions = new ArrayList<>();

    static void register(DispatchServer server) {
        points.clear();
        history.clear();
        categories.clear();
        domains.clear();
        offices.clear();
        products.clear();
        redemptions.clear();
        benefits.clear();
        rewards.clear();
        rewardHistory.clear();
        referred.clear();
        moneyTransfers.clear();
        server.on("GET /reward/balance", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return error(call, 401, "Sesión no válida");
            return new JSONObject().put("value", String.valueOf(rewards.getOrDefault(driver.id, 0L)));
        });
        server.on("GET /reward/history", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return error(call, 401, "Sesión no válida");
            return new JSONObject().put("data", new JSONArray(rewardHistory.getOrDefault(driver.id, new ArrayList<>())));
        });
        server.on("GET /referred/drivers", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return error(call, 401, "Sesión no válida");
            return new JSONArray(referred.getOrDefault(driver.id, new ArrayList<>()));
        });
        server.on("POST /reward/transfer/pps", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return error(call, 401, "Sesión no válida");
            long value = Long.parseLong(call.form.getOrDefault("value", "0"));
            if (value <= 0 || value > rewards.getOrDefault(driver.id, 0L)) return error(call, 400, "Valor no válido");
            reward(driver.id, -value, "Paso a saldo");
            ProfileEndpoints.balances.merge(driver.id, value, Long::sum);
            return new JSONObject().put("value", String.valueOf(rewards.get(driver.id)));
        });
        server.on("POST /rewards/money/transfer", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return error(call, 401, "Sesión no válida");
            long amount = Long.parseLong(call.form.getOrDefault("amount", "0"));
            if (amount <= 0 || amount > rewards.getOrDefault(driver.id, 0L)) return error(call, 400, "Valor no válido");
            reward(driver.id, -amount, "Transferencia a la cuenta " + call.form.get("account"));
            moneyTransfers.add(call.form);
            return new JSONObject().put("value", String.valueOf(rewards.get(driver.id)));
        });
        server.on("GET /benefits", call -> {
            if (server.byToken(call.token) == null) return error(call, 401, "Sesión no válida");
            return new JSONArray(benefits);
        });
        server.on("GET /categories", call -> new JSONObject().put("data", new JSONArray(categories)));
        server.on("GET /domains", call -> {
            JSONArray data = new JSONArray();
            for (String name : domains) data.put(new JSONObject().put("name", name));
            return new JSONObject().put("data", data);
        });
        server.on("GET /offices/category/*", call -> {
            List<JSONObject> list = offices.get(call.tail("/offices/category/"));
            if (list == null) return error(call, 404, "Categoría sin aliados");
            return new JSONArray(list);
        });
        server.on("GET /products/partner/*", call -> {
            List<JSONObject> list = products.get(call.tail("/products/partner/"));
            if (list == null) return error(call, 404, "Aliado sin productos");
            return new JSONObject().put("data", new JSONArray(list));
        });
        server.on("POST /redemption", call -> {
            String client = call.form.getOrDefault("client_id", "");
            JSONObject product = null;
            for (List<JSONObject> list : products.values()) {
                for (JSONObject item : list) {
                    if (item.getString("id").equals(call.form.get("product_id"))) product = item;
                }
            }
            if (product == null || !product.getString("points").equals(call.form.get("points_value"))) {
                return error(call, 400, "Producto no válido");
            }
            long cost = Long.parseLong(product.getString("points"));
            if (!points.containsKey(client) || points.get(client) < cost) return error(call, 400, "Puntos insuficientes");
            move(client, -cost, client, product.getString("name"));
            redemptions.add(call.form);
            return new JSONObject().put("redeemed", true).put("value", String.valueOf(points.get(client)));
        });
        server.on("GET /miles/balance", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null || !points.containsKey(driver.id)) return error(call, 400, "Sin cuenta de puntos");
            return new JSONObject().put("value", String.valueOf(points.get(driver.id)));
        });
        server.on("GET /miles/history", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null || !points.containsKey(driver.id)) return error(call, 400, "Sin cuenta de puntos");
            return new JSONObject().put("data", new JSONArray(history.getOrDefault(driver.id, new ArrayList<>())));
        });
        server.on("POST /miles/transfer", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null || !points.containsKey(driver.id)) return error(call, 400, "Sin cuenta de puntos");
            String to = call.form.getOrDefault("destination_driver_id", "");
            if (!server.drivers.containsKey(to) || to.equals(driver.id)) return error(call, 400, "Conductor no encontrado");
            long value = Long.parseLong(call.form.getOrDefault("value", "0"));
            if (value > points.get(driver.id)) return error(call, 422, "Puntos insuficientes");
            move(driver.id, -value, driver.id, to);
            move(to, value, driver.id, to);
            return new JSONObject().put("value", String.valueOf(points.get(driver.id)));
        });
    }

    /** Adds value to the driver's points and writes the movement at the top of the history. */
    public static void move(String driverId, long value, String from, String to) throws Exception {
        long balance = points.getOrDefault(driverId, 0L) + value;
        points.put(driverId, balance);
        List<JSONObject> list = history.computeIfAbsent(driverId, k -> new ArrayList<>());
        list.add(0, new JSONObject().put("id", String.valueOf(list.size() + 1))
                .put("transaction_value", String.valueOf(value)).put("balance_value", String.valueOf(balance))
                .put("description", "Transferencia de puntos").put("created_at", "2026-12-16 08:00:00")
                .put("transaction_metadata", new JSONObject().put("description", new JSONObject().put("from", from).put("to", to))));
    }

    /** Adds value to the driver's rewards and writes the movement at the top of their history. */
    public static void reward(String driverId, long value, String description) throws Exception {
        long balance = rewards.getOrDefault(driverId, 0L) + value;
        rewards.put(driverId, balance);
        List<JSONObject> list = rewardHistory.computeIfAbsent(driverId, k -> new ArrayList<>());
        list.add(0, new JSONObject().put("id", String.valueOf(list.size() + 1)).put("transaction_value", String.valueOf(value))
                .put("balance_value", String.valueOf(balance)).put("description", description).put("created_at", "2026-12-16 08:00:00"));
    }

    static JSONObject error(DispatchServer.Call call, int status, String message) throws Exception {
        call.status = status;
        return new JSONObject().put("message", message);
    }
}
