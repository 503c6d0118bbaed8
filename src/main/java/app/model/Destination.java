package app.model;

/**
 * The destination of a service as the server sends it: address, time, distance and position.
 */
public class Destination {
    private final String address, time, distance, latitude, longitude;

    public Destination(String address, String time, String distance, String latitude, String longitude) {
        this.address = address;
        this.time = time;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getTime() {
        return time;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
