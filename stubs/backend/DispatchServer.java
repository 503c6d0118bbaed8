// Stand-in for the taxi company's dispatch server (REST on the base URLs that Inicio stores),
// not rebuilt: a JDK HttpServer on 127.0.0.1 answering each endpoint the app calls with the JSON
// fields the app reads, from a small in-memory store. The codes it "sends" by WhatsApp or SMS
// stay in its outbox; its pushes (push) go through the Firebase Messaging stand-in. route() sends
// the app's https hosts (the environment JSON) here too.
// Endpoints are registered with on("METHOD /path", call -> answer); each area of the app keeps
// its own in a file of this package, registered from the constructor.
package backend;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServer {

    /** A driver of the store: what the login answer is built from. */
    public static class Driver {
        public final String id;
        public final String code;
        public String name = "Carlos";
        public String lastname = "Pérez";
        public String phone = "+573001112233";
        public String deviceId;
        public String token;
        public boolean suspended;
        public String promoCode;
        /** a domain with zones, and the pay-per-trip plan ("PPT") or prepaid */
        public boolean zones;
        public String paymentType = "PREPAID";
        /** the profile fields of the last PUT /driver */
        public final Map<String, String> profile = new ConcurrentHashMap<>();

        public Driver(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    public final Map<String, Driver> drivers = new ConcurrentHashMap<>();
    public final DispatchEndpoints dispatch = new DispatchEndpoints();
    /** phone → the last code sent to it */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public DispatchServer() {
        Driver carlos = new Driver("1020304050", "7788");
        carlos.promoCode = "CARLOS10";
        drivers.put(carlos.id, carlos);
        Driver ana = new Driver("1030507090", "5566");
        ana.name = "Ana";
        ana.lastname = "Gómez";
        ana.phone = "+573004445566";
        ana.promoCode = "ANA15";
        ana.zones = true;
        ana.paymentType = "PPT";
        drivers.put(ana.id, ana);
        accountEndpoints();
        DispatchEndpoints.register(this);
        LocationEndpoints.register(this);
        SignUpEndpoints.register(this);
        TaximeterEndpoints.register(this);
        ProfileEndpoints.register(this);
        CityPointsEndpoints.register(this);
        MallEndpoints.register(this);
        // after SignUpEndpoints: it answers the Google Places routes for both
        ServiceEndpoints.register(this);
        HistoryEndpoints.register(this);
        MoneyEndpoints.register(this);
        CashInEndpoints.register(this);
    }

    /** Starts on a free port of 127.0.0.1 (or the given one). */
    public DispatchServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        dispatch.stopSocket();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sends every https URL of the process to this server over http, keeping its path: the
     * external hosts the app names (the environment JSON) are answered here. Once per process.
     */
    public void route() {
        System.setProperty("dispatch.port", String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    int port = Integer.parseInt(System.getProperty("dispatch.port"));
                    return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // the factory of an earlier start reads the port from the property
        }
    }

    /** One request as an endpoint sees it; status may be changed by the endpoint (200 unless set). */
    public static class Call {
        public String method;
        public String path;
        public String query;
        public byte[] body;
        public Map<String, String> form;
        public String token;
        public com.sun.net.httpserver.Headers headers;
        public int status = 200;

        /** The JSON body of a JSON post. */
        public JSONObject json() throws Exception {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        /** A query parameter, or "". */
        public String param(String name) {
            return parseForm(query == null ? "" : query).getOrDefault(name, "");
        }

        /** The path after a route's "*". */
        public String tail(String prefix) {
            return path.substring(prefix.length());
        }
    }

    /** What an endpoint answers: a JSONObject, JSONArray or String body. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** "METHOD /path" → endpoint; a route ending in "*" takes every path that starts with it. */
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    public void on(String route, Endpoint endpoint) {
        endpoints.put(route, endpoint);
    }

    private Endpoint find(String method, String path) {
        Endpoint exact = endpoints.get(method + " " + path);
        if (exact != null) return exact;
        String best = null;
        for (String route : endpoints.keySet()) {
            if (route.endsWith("*") && (method + " " + path).startsWith(route.substring(0, route.length() - 1))
                    && (best == null || route.length() > best.length())) {
                best = route;
            }
        }
        return best == null ? null : endpoints.get(best);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        call.query = exchange.getRequestURI().getRawQuery();
        call.headers = exchange.getRequestHeaders();
        call.body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(call.headers.getFirst("Content-Type"));
        call.form = type.startsWith("multipart/") ? new HashMap<>() : parseForm(new String(call.body, StandardCharsets.UTF_8));
        call.token = call.headers.getFirst("x-citytaxi-token");
        Object body;
        try {
            Endpoint endpoint = call.path.endsWith(".json") && call.path.contains("driver_")
                    ? c -> environment() : find(call.method, call.path);
            if (endpoint == null) {
                call.status = 404;
                body = new JSONObject().put("message", "No existe " + call.method + " " + call.path);
            } else {
                body = endpoint.answer(call);
            }
        } catch (Exception e) {
            call.status = 500;
            body = String.valueOf(e);
        }
        byte[] out = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(call.status, call.status == 204 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (call.status != 204) os.write(out);
        }
    }

    /** The login, device and phone endpoints. */
    private void accountEndpoints() {
        on("POST /login", call -> {
            Driver driver = drivers.get(call.form.getOrDefault("driver_id", ""));
            if (driver == null) {
                call.status = 400;
                return fieldError("driver_id", "La cédula no está registrada");
            }
            if (driver.deviceId != null && !driver.deviceId.equals(call.form.get("device_id"))) {
                call.status = 422;
                return fieldError("device_id", "Dispositivo no registrado");
            }
            driver.token = UUID.randomUUID().toString();
            return login(driver);
        });
        on("GET /device/suspension", call -> {
            Driver driver = byToken(call.token);
            return new JSONObject().put("suspended", driver != null && driver.suspended);
        });
        on("POST /api/driver/v2/device/register", call -> {
            Driver driver = drivers.get(call.form.getOrDefault("id", ""));
            if (driver == null || !driver.code.equals(call.form.get("code"))) {
                call.status = 400;
                return fieldError("code", "Código inválido");
            }
            driver.deviceId = call.form.get("device_id");
            return new JSONObject().put("registered", true);
        });
        on("POST /phone/code", call -> {
            String code = String.format("%04d", random.nextInt(10000));
            outbox.put(call.form.getOrDefault("phone", ""), code);
            return new JSONObject().put("sent", true).put("channel", call.form.get("channel"));
        });
        on("POST /phone/verify", call -> {
            String code = outbox.get(call.form.getOrDefault("phone", ""));
            if (code == null || !code.equals(call.form.get("code"))) {
                call.status = 400;
                return fieldError("code", "Código incorrecto");
            }
            return new JSONObject().put("verified", true);
        });
        on("PUT /driver", call -> {
            Driver driver = byToken(call.token);
            if (driver == null) {
                call.status = 401;
                return new JSONObject().put("message", "Sesión no válida");
            }
            driver.profile.putAll(call.form);
            if (call.form.containsKey("phone")) driver.phone = call.form.get("phone");
            return new JSONObject().put("phone", driver.phone);
        });
    }

    /** The driver a request's token belongs to, or null. */
    public Driver byToken(String token) {
        for (Driver driver : drivers.values()) {
            if (driver.token != null && driver.token.equals(token)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * Sends a push (Firebase Cloud Messaging) with this data to a device token or to
     * "/topics/NAME": it reaches the app only at its own token or a topic it subscribed to.
     */
    public boolean push(String to, Map<String, String> data) throws Exception {
        return FirebaseMessaging.getInstance().deliver(to, data);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static JSONObject fieldError(String field, String message) throws Exception {
        return new JSONObject().put(field, new JSONArray().put(message));
    }

    private JSONObject environment() throws Exception {
        String base = baseUrl();
        String socket = dispatch.socketUrl() == null ? base : dispatch.socketUrl();
        return new JSONObject().put("core", base).put("socket", socket).put("api_posicion", base)
                .put("conductor", base).put("url_taxia", base).put("taxia_plus", base).put("here", base)
                .put("new_version", "6.99999999991");
    }

    private JSONObject login(Driver driver) throws Exception {
        JSONObject fare = new JSONObject().put("id", 3).put("kilometer_cost", "1200").put("minimum_cost", "5000")
                .put("cost_time_stoped", "100").put("flag", "3500").put("stopped_time", "60")
                .put("vehicle_type_fare_charges", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("name", "PUERTA").put("cost", "800").put("type_of_cost", "FIXED")));
        JSONObject enterprise = new JSONObject().put("name", "Taxis Centro").put("id", "12").put("photo", "")
                .put("watermark", "").put("driver_reward", "true").put("check_ppp_payment", "false")
                .put("service_payment_debt", "0");
        JSONObject domain = new JSONObject().put("has_zones", String.valueOf(driver.zones)).put("updated_at", "2026-01-01 00:00:00")
                .put("setting", new JSONObject().put("seconds_no_service", "600").put("offert_ligth", "true")
                        .put("show_user_phone", "true").put("take_service_time", "15"));
        JSONObject taxi = new JSONObject().put("lateral", "1024").put("placa", "ABC123").put("model", "2022")
                .put("air", "true").put("glasses", "false").put("bike_rack", "false").put("trunk", "true")
                .put("class", "Sedán")
                .put("reference", new JSONObject().put("name", "Logan").put("make", new JSONObject().put("name", "Renault")))
                .put("company", new JSONObject().put("domain_id", "centro").put("domain", domain))
                .put("communication_package", new JSONObject().put("name", "Básico").put("enterprise", enterprise))
                .put("vehicle_type", new JSONObject().put("public", "true").put("id", "1").put("vehicle_type_fare", fare))
                .put("taxi_payment_type", new JSONObject().put("type", driver.paymentType));
        JSONObject driverJson = new JSONObject().put("rh", "O+").put("phone", driver.phone).put("credit_card", "false")
                .put("voucher", "false").put("pet", "true").put("birthday", "1985-04-12").put("code", driver.promoCode)
                .put("qualification", "4.8").put("photo", "").put("name", driver.name).put("lastname", driver.lastname)
                .put("establishment", "false").put("gender", "M")
                .put("features", new JSONObject().put("travel", "false").put("mechanic", "false").put("bilingual", "false")
                        .put("wheel_chairs", "false").put("tourist_guide", "false").put("delivery_service", "true")
                        .put("designated_driver", "false"));
        return new JSONObject().put("token", driver.token).put("driver_id", driver.id).put("date", "2026-12-01")
                .put("id", "77").put("driver", driverJson).put("taxi", taxi);
    }
}
