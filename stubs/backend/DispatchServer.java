// Stand-in for the taxi company's dispatch server (REST on the base URLs that Inicio stores),
// not rebuilt: a JDK HttpServer on 127.0.0.1 answering each endpoint the app calls with the JSON
// fields the app reads, from a small in-memory store. The codes it "sends" by WhatsApp or SMS
// stay in its outbox. route() sends the app's https hosts (the environment JSON) here too.
package backend;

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

        public Driver(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    public final Map<String, Driver> drivers = new ConcurrentHashMap<>();
    /** phone → the last code sent to it */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public DispatchServer() {
        drivers.put("1020304050", new Driver("1020304050", "7788"));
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

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = exchange.getRequestHeaders().getFirst("x-citytaxi-token");
        int status = 200;
        Object body;
        try {
            if (path.endsWith(".json") && path.contains("driver_")) {
                body = environment();
            } else if (method.equals("POST") && path.equals("/login")) {
                Driver driver = drivers.get(form.getOrDefault("driver_id", ""));
                if (driver == null) {
                    status = 400;
                    body = fieldError("driver_id", "La cédula no está registrada");
                } else if (driver.deviceId != null && !driver.deviceId.equals(form.get("device_id"))) {
                    status = 422;
                    body = fieldError("device_id", "Dispositivo no registrado");
                } else {
                    driver.token = UUID.randomUUID().toString();
                    body = login(driver);
                }
            } else if (method.equals("GET") && path.equals("/device/suspension")) {
                Driver driver = byToken(token);
                body = new JSONObject().put("suspended", driver != null && driver.suspended);
            } else if (method.equals("POST") && path.equals("/api/driver/v2/device/register")) {
                Driver driver = drivers.get(form.getOrDefault("id", ""));
                if (driver == null || !driver.code.equals(form.get("code"))) {
                    status = 400;
                    body = fieldError("code", "Código inválido");
                } else {
                    driver.deviceId = form.get("device_id");
                    body = new JSONObject().put("registered", true);
                }
            } else if (method.equals("POST") && path.equals("/phone/code")) {
                String code = String.format("%04d", random.nextInt(10000));
                outbox.put(form.getOrDefault("phone", ""), code);
                body = new JSONObject().put("sent", true).put("channel", form.get("channel"));
            } else if (method.equals("POST") && path.equals("/phone/verify")) {
                String code = outbox.get(form.getOrDefault("phone", ""));
                if (code == null || !code.equals(form.get("code"))) {
                    status = 400;
                    body = fieldError("code", "Código incorrecto");
                } else {
                    body = new JSONObject().put("verified", true);
                }
            } else if (method.equals("PUT") && path.equals("/driver")) {
                Driver driver = byToken(token);
                if (driver == null) {
                    status = 401;
                    body = new JSONObject().put("message", "Sesión no válida");
                } else {
                    driver.phone = form.get("phone");
                    body = new JSONObject().put("phone", driver.phone);
                }
            } else {
                status = 404;
                body = new JSONObject().put("message", "No existe " + method + " " + path);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Driver byToken(String token) {
        for (Driver driver : drivers.values()) {
            if (driver.token != null && driver.token.equals(token)) {
                return driver;
            }
        }
        return null;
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

    private static JSONObject fieldError(String field, String message) throws Exception {
        return new JSONObject().put(field, new JSONArray().put(message));
    }

    private JSONObject environment() throws Exception {
        String base = baseUrl();
        return new JSONObject().put("core", base).put("socket", base).put("api_posicion", base)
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
        JSONObject domain = new JSONObject().put("has_zones", "false").put("updated_at", "2026-01-01 00:00:00")
                .put("setting", new JSONObject().put("seconds_no_service", "600").put("offert_ligth", "true")
                        .put("show_user_phone", "true").put("take_service_time", "15"));
        JSONObject taxi = new JSONObject().put("lateral", "1024").put("placa", "ABC123").put("model", "2022")
                .put("air", "true").put("glasses", "false").put("bike_rack", "false").put("trunk", "true")
                .put("class", "Sedán")
                .put("reference", new JSONObject().put("name", "Logan").put("make", new JSONObject().put("name", "Renault")))
                .put("company", new JSONObject().put("domain_id", "centro").put("domain", domain))
                .put("communication_package", new JSONObject().put("name", "Básico").put("enterprise", enterprise))
                .put("vehicle_type", new JSONObject().put("public", "true").put("id", "1").put("vehicle_type_fare", fare))
                .put("taxi_payment_type", new JSONObject().put("type", "PREPAID"));
        JSONObject driverJson = new JSONObject().put("rh", "O+").put("phone", driver.phone).put("credit_card", "false")
                .put("voucher", "false").put("pet", "true").put("birthday", "1985-04-12").put("code", "CARLOS10")
                .put("qualification", "4.8").put("photo", "").put("name", driver.name).put("lastname", driver.lastname)
                .put("establishment", "false").put("gender", "M")
                .put("features", new JSONObject().put("travel", "false").put("mechanic", "false").put("bilingual", "false")
                        .put("wheel_chairs", "false").put("tourist_guide", "false").put("delivery_service", "true")
                        .put("designated_driver", "false"));
        return new JSONObject().put("token", driver.token).put("driver_id", driver.id).put("date", "2026-12-01")
                .put("id", "77").put("driver", driverJson).put("taxi", taxi);
    }
}
