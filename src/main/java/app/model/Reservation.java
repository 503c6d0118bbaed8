/*
 * Reads a reservation from JSON. Service id, date and state come from the "reservation" object,
 * and address, hint, city and coordinates come from its nested "service" object, all kept as
 * strings.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reservation {
    private String address;
    private String reservationDate;
    private String city;
    private String hint;
    private String latitude;
    private String longitude;
    private String serviceId;
    private String state;

    public Reservation() {}

    /**
     * Every key is read with getString, so a missing object or key throws JSONException and no
     * partial object is returned.
     */
    public Reservation(JSONObject jsonObject) throws JSONException {
        JSONObject reservation = jsonObject.getJSONObject("reservation");
        JSONObject service = reservation.getJSONObject("service");
        this.serviceId = reservation.getString("service_id");
        this.reservationDate = reservation.getString("reservation_date");
        this.state = reservation.getString("state");
        this.address = service.getString("address");
        this.hint = service.getString("hint");
        this.city = service.getString("city");
        this.latitude = service.getString("latitude");
        this.longitude = service.getString("longitude");
    }

    public String getAddress() {
        return this.address;
    }

    public String getReservationDate() {
        return this.reservationDate;
    }

    public String getCity() {
        return this.city;
    }

    public String getHint() {
        return this.hint;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    /**
     * This is an instance method, so callers need a Reservation first, such as one from the
     * no-argument constructor. It builds one Reservation per element in order; an empty array
     * gives an empty list, and one malformed element aborts the whole list with JSONException.
     */
    public List parseList(JSONArray jsonArray) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new Reservation(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getState() {
        return this.state;
    }
}
