/*
 * Holds one coordinate pair as the strings it was given, parsed to double only when read, and
 * stamps it with the local date and time at creation.
 */
package app.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeoPoint {

    private String latitude;
    private String longitude;
    private String timestamp;

    /**
     * The setters run in the constructor, so the timestamp reflects construction time rather than
     * when the coordinates were measured.
     */
    public GeoPoint(String latitude, String longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
        setTimestamp(buildTimestamp());
    }

    /**
     * Produces "yyyy-MM-dd kk:mm:ss" from the device clock in the default time zone, read once
     * for both the date and the time.
     */
    private String buildTimestamp() {
        Date now = new Date();
        String date = currentDate(now);
        String time = currentTimeString(now);
        String timestamp = date + " " + time;
        return timestamp;
    }

    /**
     * The kk pattern gives hours 01 to 24, so the hour after midnight comes out as 24. It is
     * rewritten to 00, turning 24:05:09 into 00:05:09.
     */
    private String currentTimeString(Date date) {
        String strDateFormat = "kk:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
        String[] formattedDate = dateFormat.format(date).split(":");
        if (formattedDate[0].equals("24")) {
            formattedDate[0] = "00";
        }
        String time = formattedDate[0] + ":" + formattedDate[1] + ":" + formattedDate[2];
        return time;
    }

    private String currentDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * Parses on every call and throws if the stored string is not a number; getLongitude behaves
     * the same.
     */
    public double getLatitude() {
        return Double.valueOf(latitude);
    }

    public double getLongitude() {
        return Double.valueOf(longitude);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
