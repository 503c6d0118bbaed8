/*
 * Builds a serializable record of a past service from one JSON object plus a date passed in
 * separately. Identity, coordinates and address are required. The route, rating, fare, payment and
 * user sections are each read in their own try block and fall back to empty strings, so one
 * missing section does not stop the others. optString does the same for single top-level keys and
 * also turns the text "null" into "".
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHistory implements Serializable {
    private String acceptedRoute;
    private String address;
    private String comments;
    private String date;
    private String paymentMethod;
    private String id;
    private String latitude;
    private String longitude;
    private String destinationAddress;
    private String promotionalCode;
    private String rating;
    private String serviceRoute;
    private String serviceValue;
    private String time;
    private String tip;
    private String userName;

    /**
     * id, address, hint, latitude and longitude use getString directly, so if any one is missing
     * the constructor throws JSONException. The address joins address and hint: "Calle 1" and
     * "Casa 2" give "Calle 1, Casa 2".
     */
    public ServiceHistory(JSONObject historyObject, String date) throws JSONException {
        this.id = historyObject.getString("id");
        this.tip = optString(historyObject, "tip");
        this.address = historyObject.getString("address") + ", " + historyObject.getString("hint");
        this.date = date;
        this.latitude = historyObject.getString("latitude");
        this.longitude = historyObject.getString("longitude");
        try {
            this.serviceRoute = historyObject.getJSONObject("service_route").getString("service_route");
            this.acceptedRoute = historyObject.getJSONObject("service_route").getString("accepted_route");
        } catch (Exception e) {
            this.serviceRoute = "";
            this.acceptedRoute = "";
        }
        // Same rule: rating value and comments are both set or both "".
        try {
            this.rating = historyObject.getJSONObject("ratings").getString("value");
            this.comments = historyObject.getJSONObject("ratings").getString("comments");
        } catch (Exception e2) {
            this.rating = "";
            this.comments = "";
        }
        // The fare comes from service_taximeter (value with charges plus time), else from
        // service_driver_value with time "". If both fail, the inner catch does nothing:
        // serviceValue keeps a taximeter value read before time failed, or stays null, and time
        // stays null.
        try {
            this.serviceValue = historyObject.getJSONObject("service_taximeter").getString("value_with_charges");
            this.time = historyObject.getJSONObject("service_taximeter").getString("time");
        } catch (Exception e1) {
            try {
                this.serviceValue = historyObject.getJSONObject("service_driver_value").getString("value");
                this.time = "";
            } catch (Exception e3) {
            }
        }
        try {
            this.paymentMethod = historyObject.getJSONObject("service_option").getString("payment_method");
            this.destinationAddress = historyObject.getJSONObject("service_option").getJSONObject("destination").getString("address");
        } catch (Exception e5) {
            this.destinationAddress = "";
        }
        try {
            this.userName = historyObject.getJSONObject("request").getJSONObject("user").getString("name");
        } catch (Exception e6) {
            this.userName = "";
        }
        this.promotionalCode = optString(historyObject, "code_redemption");
    }

    /**
     * Returns "" for a missing key or for the literal text "null"; any other value is returned as
     * read, after a second lookup.
     */
    private String optString(JSONObject json, String key) {
        try {
            return json.getString(key).equals("null") ? "" : json.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public String getDestinationAddress() {
        return this.destinationAddress;
    }

    public String getAddress() {
        return this.address;
    }

    public String getDate() {
        return this.date;
    }

    public String getId() {
        return this.id;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getComments() {
        return this.comments;
    }

    public String getPaymentMethod() {
        return this.paymentMethod;
    }

    public String getPromotionalCode() {
        return this.promotionalCode;
    }

    public String getRating() {
        return this.rating;
    }

    public String getServiceRoute() {
        return this.serviceRoute;
    }

    public String getServiceValue() {
        return this.serviceValue;
    }

    public String getTime() {
        return this.time;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * tip is read only here, since it has no getter.
     */
    @Override
    public String toString() {
        return "Historial{id='" + this.id + '\'' + ", tip='" + this.tip + '\'' + ", direccion='" + this.address + '\'' + ", fecha='" + this.date + '\'' + ", latitud='" + this.latitude + '\'' + ", longitud='" + this.longitude + '\'' + ", serviceRoute='" + this.serviceRoute + '\'' + ", acceptedRoute='" + this.acceptedRoute + '\'' + ", rating='" + this.rating + '\'' + ", observations='" + this.comments + '\'' + ", promotionalCode='" + this.promotionalCode + '\'' + ", userName='" + this.userName + '\'' + ", destinationAddress='" + this.destinationAddress + '\'' + ", serviceValue='" + this.serviceValue + '\'' + ", time='" + this.time + '\'' + ", paymentMethod='" + this.paymentMethod + '\'' + '}';
    }
}
