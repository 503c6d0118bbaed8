// Stand-in for the dispatch server's money endpoints (part of backend/DispatchServer): bank
// accounts and financial entities, the MercadoPago link redirect, electronic and service payment
// histories, top-up purchase orders, the PPS balance with PIN redemption and the WPlay transfer.
// The store below is made anew for each server; every answer is computed from it.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyEndpoints {
    /** The driver's bank accounts, as the list endpoint answers them. */
    public static List<JSONObject> accounts;
    /** The id of the last account added. */
    private static int lastAccountId;
    /** Entity id → name. */
    public static Map<String, String> entities;
    /** Payment movements: {id, transaction_value, description, created_at[, service_value]}. */
    public static List<JSONObject> electronicPayments, servicePayments;
    /** Whether the driver's plan lets them see each history (400 otherwise). */
    public static boolean electronicPlan, servicePlan;
    public static List<JSONObject> purchaseOrders;
    /** Unused PIN code → its value (the balance is the driver's, kept by ProfileEndpoints). */
    public static Map<String, Long> pins;
    /** WPlay transfers accepted, in order. */
    public static List<Long> wplayTransfers;

    static void register(DispatchServer server) {
        accounts = new ArrayList<>();
        lastAccountId = 100;
        entities = new HashMap<>();
        entities.put("1", "BANCOLOMBIA");
        entities.put("2", "DAVIVIENDA");
        entities.put("3", "MERCADOPAGO");
        electronicPayments = new ArrayList<>();
        servicePayments = new ArrayList<>();
        electronicPlan = servicePlan = true;
        purchaseOrders = new ArrayList<>();
        pins = new HashMap<>();
        wplayTransfers = new ArrayList<>();

        server.on("GET /financial-entities", call -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> entity : new java.util.TreeMap<>(entities).entrySet()) {
                list.put(new JSONObject().put("id", entity.getKey()).put("name", entity.getValue()).put("country_id", "1"));
            }
            return list;
        });
        server.on("GET /bank-accounts", call -> {
            if (server.byToken(call.token) == null) return unauthorized(call);
            return new JSONArray(accounts);
        });
        server.on("POST /bank-accounts", call -> {
            if (server.byToken(call.token) == null) return unauthorized(call);
            String entity = entities.get(call.form.getOrDefault("financial_entity_id", ""));
            String number = call.form.getOrDefault("account_number", "");
            if (entity == null || number.isEmpty()) {
                call.status = 422;
                return new JSONObject().put("message", "Datos de cuenta inválidos");
            }
            return addAccount(call.form.get("financial_entity_id"), number, call.form.get("account_type"));
        });
        server.on("DELETE /bank-accounts/*", call -> {
            String id = call.tail("/bank-accounts/");
            if (server.byToken(call.token) == null) return unauthorized(call);
            if (!accounts.removeIf(account -> account.optString("id").equals(id))) {
                call.status = 404;
                return new JSONObject().put("message", "La cuenta no existe");
            }
            return new JSONObject().put("deleted", id);
        });
        // Where the MercadoPago authorization page sends the driver back, with its code.
        server.on("GET /mercadopago/authorization", call -> {
            if (server.byToken(call.token) == null) return unauthorized(call);
            if (call.param("code").isEmpty()) {
                call.status = 400;
                return new JSONObject().put("message", "La autorización fue rechazada");
            }
            return addAccount("3", "MP-" + call.param("state"), "MERCADOPAGO");
        });

        server.on("GET /electronic-payment/history", call -> history(call, electronicPlan, electronicPayments));
        server.on("GET /electronic-payment/balance", call ->
                new JSONObject().put("balance", new JSONObject().put("value", String.valueOf(sum(electronicPayments)))));
        server.on("GET /service-payment/history", call -> history(call, servicePlan, servicePayments));

        server.on("GET /purchase-orders", call -> new JSONArray(purchaseOrders));
        server.on("POST /purchase-orders", call -> {
            long value = Long.parseLong(call.form.get("value"));
            String id = String.valueOf(purchaseOrders.size() + 1);
            JSONObject order = new JSONObject().put("id", id).put("reference", "OC-" + id)
                    .put("description", "Recarga de saldo").put("expiration", "2026-12-31")
                    .put("value", String.valueOf(value)).put("currency", "COP")
                    .put("checkout", "pagos.example/checkout/" + id);
            purchaseOrders.add(order);
            return new JSONObject().put("orderCreated", order);
        });

        server.on("POST /pin/associate", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return unauthorized(call);
            Long value = pins.remove(call.form.getOrDefault("pin_code", ""));
            if (value == null) {
                call.status = 422;
                return new JSONObject().put("message", "El PIN no es válido o ya fue usado");
            }
            long balance = ProfileEndpoints.balances.getOrDefault(driver.id, 0L) + value;
            ProfileEndpoints.balances.put(driver.id, balance);
            return new JSONObject().put("value", String.valueOf(balance));
        });
        server.on("POST /pps/transfer/wplay", call -> {
            DispatchServer.Driver driver = server.byToken(call.token);
            if (driver == null) return unauthorized(call);
            long value = Long.parseLong(call.form.get("value"));
            long balance = ProfileEndpoints.balances.getOrDefault(driver.id, 0L);
            if (value > balance) {
                call.status = 400;
                return new JSONObject().put("message", "Saldo insuficiente");
            }
            ProfileEndpoints.balances.put(driver.id, balance - value);
            wplayTransfers.add(value);
            return new JSONObject().put("value", String.valueOf(balance - value));
        });
    }

    private static JSONObject addAccount(String entityId, String number, String type) throws Exception {
        JSONObject account = new JSONObject().put("id", String.valueOf(++lastAccountId))
                .put("account_number", number).put("account_type", type)
                .put("financial_entity_id", entityId)
                .put("financial_entity", new JSONObject().put("name", entities.get(entityId)));
        accounts.add(account);
        return account;
    }

    /** The movements in order, each with the balance after it. */
    private static Object history(DispatchServer.Call call, boolean plan, List<JSONObject> movements) throws Exception {
        if (!plan) {
            call.status = 400;
            return new JSONObject().put("message", "Plan requerido");
        }
        JSONArray data = new JSONArray();
        long running = 0;
        for (JSONObject movement : movements) {
            running += movement.getLong("transaction_value");
            data.put(new JSONObject(movement.toString()).put("balance_value", String.valueOf(running)));
        }
        return new JSONObject().put("data", data);
    }

    private static long sum(List<JSONObject> movements) throws Exception {
        long total = 0;
        for (JSONObject movement : movements) {
            total += movement.getLong("transaction_value");
        }
        return total;
    }

    private static JSONObject unauthorized(DispatchServer.Call call) throws Exception {
        call.status = 401;
        return new JSONObject().put("message", "Sesión no válida");
    }
}
