/*
 * Mutable holder for a service request whose twelve fields are all strings. The empty constructor
 * leaves every field null. The full constructor fills location, date, value and time from its
 * arguments and sets status, response and cancel status to fixed starting texts, which the setters
 * can then replace.
 */
package app.model;

public class ServiceRequest {
    private String address;
    private String cancelStatus;
    private String city;
    private String date;
    private String hint;
    private String id;
    private String latitude;
    private String longitude;
    private String response;
    private String status;
    private String value;
    private String time;

    public ServiceRequest() {}

    public String getStatus() {
        return this.status;
    }

    public String getCancelStatus() {
        return this.cancelStatus;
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

    public String getHint() {
        return this.hint;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getCity() {
        return this.city;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getValue() {
        return this.value;
    }

    public String getTime() {
        return this.time;
    }

    public String getResponse() {
        return this.response;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCancelStatus(String cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Arguments go in as id, address, latitude, longitude, hint, city, date, serviceValue, time.
     * serviceValue is stored as value and read back with getValue. Two of these strings can be
     * swapped without a compile error.
     */
    public ServiceRequest(String id, String address, String latitude, String longitude, String hint, String city, String date, String serviceValue, String time) {
        setId(id);
        setAddress(address);
        setLatitude(latitude);
        setLongitude(longitude);
        setHint(hint);
        setCity(city);
        setDate(date);
        // A new request reports these three texts until setStatus, setResponse or setCancelStatus
        // replace them. Code that compares against them must use the exact strings.
        setStatus("Nada");
        setResponse("Sin Respuesta");
        setCancelStatus("No Cancelado");
        setValue(serviceValue);
        setTime(time);
    }
}
