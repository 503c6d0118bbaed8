// Stand-in endpoints of the dispatch server for the two sign-up flows (SignUpLite and SignUpForm):
// the registration, its document uploads (multipart), and the Google Places autocomplete and
// geocode answers the city search reads, from a small in-memory store.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignUpEndpoints {

    /** A registration: what was posted and the documents uploaded under its access token. */
    public static class Applicant {
        public final JSONObject data;
        public final boolean lite;
        /** photo_name → file bytes */
        public final Map<String, byte[]> documents = new ConcurrentHashMap<>();

        Applicant(JSONObject data, boolean lite) {
            this.data = data;
            this.lite = lite;
        }
    }

    /** access token → applicant (of the server last started) */
    public static final Map<String, Applicant> applicants = new ConcurrentHashMap<>();

    /** place_id → city, province, country */
    public static final Map<String, String[]> places = new ConcurrentHashMap<>();

    static void register(DispatchServer server) {
        applicants.clear();
        places.put("pl-bogota", new String[]{"Bogotá", "Bogotá D.C.", "Colombia"});
        places.put("pl-medellin", new String[]{"Medellín", "Antioquia", "Colombia"});
        places.put("pl-cali", new String[]{"Cali", "Valle del Cauca", "Colombia"});
        places.put("pl-barranquilla", new String[]{"Barranquilla", "Atlántico", "Colombia"});
        for (boolean lite : new boolean[]{true, false}) {
            String base = lite ? "/lite/vinculation" : "/vinculation";
            server.on("POST " + base, call -> registration(server, call, lite));
            server.on("POST " + base + "/document", SignUpEndpoints::document);
        }
    }

    /** 412 phone already used, 422 document already used, else the access token. */
    private static Object registration(DispatchServer server, DispatchServer.Call call, boolean lite) throws Exception {
        JSONObject data = call.json();
        String document = data.optString("document");
        String phone = data.optString("phone");
        if (document.isEmpty() || phone.isEmpty()) {
            call.status = 400;
            return DispatchServer.fieldError(document.isEmpty() ? "document" : "phone", "Campo obligatorio");
        }
        boolean phoneUsed = false;
        boolean documentUsed = server.drivers.containsKey(document);
        for (DispatchServer.Driver driver : server.drivers.values()) {
            phoneUsed |= phone.equals(driver.phone);
        }
        for (Applicant applicant : applicants.values()) {
            phoneUsed |= phone.equals(applicant.data.optString("phone"));
            documentUsed |= document.equals(applicant.data.optString("document"));
        }
        if (phoneUsed || documentUsed) {
            call.status = phoneUsed ? 412 : 422;
            return DispatchServer.fieldError(phoneUsed ? "phone" : "document", "Ya registrado");
        }
        String access = UUID.randomUUID().toString();
        applicants.put(access, new Applicant(data, lite));
        return new JSONObject().put("access", access);
    }

    /** A multipart upload: fields access and photo_name, file part photo. 204 when stored. */
    private static Object document(DispatchServer.Call call) {
        String type = call.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            call.status = 400;
            return null;
        }
        // ISO-8859-1 keeps one char per byte, so the file part comes back byte for byte
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9);
        Map<String, String> parts = new ConcurrentHashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd || !part.endsWith("\r\n")) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            parts.put(name, part.substring(headEnd + 4, part.length() - 2));
        }
        Applicant applicant = applicants.get(parts.getOrDefault("access", ""));
        if (applicant == null || !parts.containsKey("photo") || parts.getOrDefault("photo_name", "").isEmpty()) {
            call.status = applicant == null ? 401 : 400;
            return null;
        }
        applicant.documents.put(parts.get("photo_name"), parts.get("photo").getBytes(StandardCharsets.ISO_8859_1));
        call.status = 204;
        return null;
    }
}
