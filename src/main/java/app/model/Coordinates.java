/*
 * Parses latitude and longitude text into doubles at construction: non-numeric text throws
 * NumberFormatException, null throws NullPointerException, and the setters allow later overwrites.
 */
package app.model;

public class Coordinates {
    private double latitude;
    private double longitude;

    public Coordinates(String latitude, String longitude) {
        setLatitude(Double.valueOf(latitude).doubleValue());
        setLongitude(Double.valueOf(longitude).doubleValue());
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
