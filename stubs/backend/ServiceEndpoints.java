// Dispatch server stand-in, the service in progress: the driver's steps (arrival, passenger in the
// taxi, finish), street services, the places and geocoding the destination change uses (the maps
// host is routed here) and the fare recalculation. In-memory store below. (Alerts and reports go
// to DispatchEndpoints' POST /alert.)
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ServiceEndpoints {

    /** A service the driver carries: its step ("assigned", "arrived", "on_board", "finished"). */
    public static final class Trip {
        public final String id;
        public String state = "assigned";
        public String deviceId = "";
        public String route = "";
        public JSONArray passengers = new JSONArray();

        public Trip(String id) {
            this.id = id;
        }
    }

    /** A known place: what the autocomplete, geocode and reverse geocode answer from. */
    public static final class Place {
        public final String id, name, city;
        public final double lat, lng;

        public Place(String id, String name, String city, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.city = city;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final Map<String, Trip> trips = new ConcurrentHashMap<>();
    public static final Map<String, Place> places = new ConcurrentHashMap<>();
    public static final double BASE_FARE = 4000, FARE_PER_KM = 1200;
    private static final AtomicInteger nextStreetId = new AtomicInteger(9000);

    /** A new server starts from an empty store and the three known places. */
    private static void reset() {
        trips.clear();
        places.clear();
        places.put("p-eldorado", new Place("p-eldorado", "Aeropuerto El Dorado", "Bogotá", 4.7016, -74.1469));
        places.put("p-93", new Place("p-93", "Parque de la 93", "Bogotá", 4.6767, -74.0483));
        places.put("p-andino", new Place("p-andino", "Centro Andino", "Bogotá", 4.6667, -74.0527));
    }

    private ServiceEndpoints() {
    }

    static void register(DispatchServer server) {
        reset();
        server.on("POST /api/driver/v2/service/taxiarrival", call -> step(call, "assigned", "arrived"));
        server.on("POST /api/driver/v2/service/userintaxi", call -> step(call, "arrived", "on_board"));
        server.on("POST /api/driver/v2/service/finish", call -> {
            Object answer = step(call, "on_board", "finished");
            if (call.status == 200) {
                trips.get(call.form.get("service_id")).route = call.form.getOrDefault("polyline", "");
            }
            return answer;
        });

        server.on("POST /service/street", call -> {
            if (server.byToken(call.token) == null) {
                call.status = 401;
                return new JSONObject().put("message", "Sesión inválida");
            }
            JSONObject body = call.json();
            JSONArray passengers = body.getJSONArray("passengers");
            if (passengers.length() == 0) {
                call.status = 422;
                return DispatchServer.fieldError("passengers", "Sin pasajeros");
            }
            Trip trip = new Trip(String.valueOf(nextStreetId.incrementAndGet()));
            trip.deviceId = body.getString("device_id");
            trip.passengers = passengers;
            trips.put(trip.id, trip);
            Place near = nearest(Double.parseDouble(body.getString("latitude")), Double.parseDouble(body.getString("longitude")));
            return new JSONObject().put("service_id", trip.id)
                    .put("phone", passengers.getJSONObject(0).getString("phone"))
                    .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("address", near == null ? body.getString("latitude") + "," + body.getString("longitude") : near.name);
        });

        server.on("POST /position/geocoder", call -> {
            Place near = nearest(Double.parseDouble(call.form.get("latitude")), Double.parseDouble(call.form.get("longitude")));
            if (near == null) {
                call.status = 404;
                return new JSONObject().put("message", "Sin dirección");
            }
            return new JSONObject().put("address", near.name).put("city", near.city);
        });

        // The Google Places routes, for the sign-up's city search (SignUpEndpoints.places) too:
        // registered after SignUpEndpoints, so that these answer both.
        server.on("GET /maps/api/place/autocomplete/json", call -> {
            // Neither this route nor the geocode one reads a key parameter, unlike Google's Places
            // and Geocoding APIs, which answer REQUEST_DENIED without a valid key.
            String input = plain(call.param("input")).trim();
            JSONArray predictions = new JSONArray();
            for (Place place : places.values()) {
                if (!input.isEmpty() && plain(place.name).contains(input)) {
                    // Each prediction here carries only place_id and description, unlike Google's
                    // autocomplete, whose predictions also hold fields such as terms, types and
                    // structured_formatting.
                    predictions.put(new JSONObject().put("place_id", place.id).put("description", place.name + ", " + place.city));
                }
            }
            for (Map.Entry<String, String[]> city : SignUpEndpoints.places.entrySet()) {
                String description = String.join(", ", city.getValue());
                if (plain(description).contains(input)) {
                    predictions.put(new JSONObject().put("place_id", city.getKey()).put("description", description));
                }
            }
            return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
        });

        server.on("GET /maps/api/geocode/json", call -> {
            Place place = places.get(call.param("place_id"));
            String[] city = SignUpEndpoints.places.get(call.param("place_id"));
            JSONArray results = new JSONArray();
            // Place results here lack place_id and address_components, city results lack geometry
            // and formatted_address, and the answer has no status field, unlike Google's Geocoding
            // API, which sends all of these.
            if (place != null) {
                results.put(new JSONObject().put("formatted_address", place.name + ", " + place.city).put("geometry",
                        new JSONObject().put("location", new JSONObject().put("lat", place.lat).put("lng", place.lng))));
            } else if (city != null) {
                // locality, administrative_area_level_2, administrative_area_level_1, country
                JSONArray components = new JSONArray();
                for (String name : new String[]{city[0], city[0], city[1], city[2]}) {
                    components.put(new JSONObject().put("long_name", name).put("short_name", name));
                }
                results.put(new JSONObject().put("address_components", components).put("place_id", call.param("place_id")));
            }
            return new JSONObject().put("results", results);
        });

        server.on("POST /taximeter/recalculate-offer", call -> {
            if (server.byToken(call.token) == null) {
                call.status = 401;
                return new JSONObject().put("message", "Sesión inválida");
            }
            JSONObject body = call.json();
            if (!trips.containsKey(body.optString("service_id"))) {
                call.status = 404;
                return new JSONObject().put("message", "Servicio no encontrado");
            }
            JSONObject origin = body.getJSONObject("origin"), destination = body.getJSONObject("destination");
            double km = kilometres(Double.parseDouble(origin.getString("latitude")), Double.parseDouble(origin.getString("longitude")),
                    Double.parseDouble(destination.getString("latitude")), Double.parseDouble(destination.getString("longitude")));
            long fare = Math.round((BASE_FARE + FARE_PER_KM * km) / 100.0) * 100;
            return new JSONObject().put("newFare", String.valueOf(fare)).put("currencyCode", "COP").put("currencySymbol", "$");
        });

    }

    /** The driver's next step on a known service, in order; otherwise 404 or 409. */
    private static Object step(DispatchServer.Call call, String from, String to) throws Exception {
        Trip trip = trips.get(call.form.getOrDefault("service_id", ""));
        if (trip == null) {
            call.status = 404;
            return new JSONObject().put("message", "Servicio no encontrado");
        }
        if (!trip.state.equals(from)) {
            call.status = 409;
            return new JSONObject().put("message", "El servicio está en " + trip.state);
        }
        trip.state = to;
        return new JSONObject().put("service_id", trip.id).put("state", to);
    }

    private static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place place : places.values()) {
            if (kilometres(lat, lng, place.lat, place.lng) < 0.3 && (best == null
                    || kilometres(lat, lng, place.lat, place.lng) < kilometres(lat, lng, best.lat, best.lng))) {
                best = place;
            }
        }
        return best;
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
