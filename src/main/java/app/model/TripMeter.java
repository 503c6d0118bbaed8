/*
 * Computes a running taxi fare from GPS samples. addPoint stores each sample and calls accumulate,
 * which measures the haversine distance in meters between the last two samples. A moving sample is
 * charged at the per-meter rate. A sample under speedThreshold counts as a stop and adds the
 * waiting charge for each full stoppedTime seconds. Rates come from preferences in the
 * constructor, and every sixth sample, or any stop, is also kept as a LatLng for getEncodedPath.
 */
package app.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TripMeter {

    private double costPerKm = 0;
    private double initialValue = 0;
    private double stoppedValue = 0;

    private double accumulated;
    private double distance;
    private double stoppedTime;

    private double minimumFare = 0;
    public double speedThreshold = 0;
    private double pointCount;
    private double totalCost;

    private List mapPoints;

    private ArrayList points;
    private int stops = 0;
    private int fixedCharges;
    private int percentageCharges;

    private long startTime;
    private long endTime;
    private boolean stopped;
    private int updateCounter;

    private Context context;
    private AppHelper appHelper;

    /**
     * Fare preferences are read in one try, so a failed read leaves that rate and all later ones
     * at 0, while earlier ones keep their values. costo_kilometro is divided by 1000 to give a
     * per-meter rate. stoppedTime falls back to 60 seconds, totalCost starts at no less than
     * initialValue, and accumulated starts at no less than 0.
     */
    public TripMeter(Context context, double accumulated, double totalCost) {
        this.context            = context;
        this.appHelper          = new AppHelper();
        this.points             = new ArrayList();
        this.mapPoints          = new ArrayList();

        try {
            this.costPerKm          = Double.valueOf(appHelper.getPreference(context, "costo_kilometro")) / 1000;
            this.initialValue       = Double.valueOf(appHelper.getPreference(context, "valor_inicial"));
            setStoppedValue(Double.valueOf(appHelper.getPreference(context, "valor_por_tiempo_detenido")));
            this.minimumFare        = Double.valueOf(appHelper.getPreference(context, "tarifa_minima"));
        }catch (Exception ignored){}

        try {
            this.stoppedTime    = Double.valueOf(appHelper.getPreference(context, "stopped_time"));
        }catch (Exception e) {
            this.stoppedTime    = 60;
        }

        if (totalCost > initialValue) {
            this.totalCost = totalCost;
        } else {
            this.totalCost = initialValue;
        }

        this.pointCount         = 0;
        this.stopped            = false;

        if (accumulated > 0) {
            this.accumulated        = accumulated;
        } else {
            this.accumulated        = 0;
        }

        this.updateCounter      = 0;
        setDistance(0);
        // computeWaitMinutes is outside any try, so a costo_kilometro value that fails to parse
        // there throws from the constructor.
        speedThreshold = computeWaitMinutes();
    }

    /**
     * Needs at least two points; the first sample only adds to pointCount. A stop sample adds its
     * distance to accumulated but not to the cost. On a continuing stop, startTime is reset only
     * after a charge, so the waiting cost is added once per full stoppedTime: with 60 seconds and
     * stoppedValue 250.7, each minute adds 250 after the int cast. A moving sample is charged
     * costPerKm times meters: a rate of 2000 per km becomes 2 per meter, so 150 meters adds 300.
     */
    private void accumulate(double speed) {
        pointCount++;
        if (points.size() > 1) {
            GeoPoint first  = (GeoPoint)points.get(points.size() - 2);
            GeoPoint second = (GeoPoint)points.get(points.size() - 1);
            double tempDistance = distanceBetween(first, second);
            accumulated += tempDistance;
            // Slow and barely moving counts as stopped; waiting time is charged once the stop lasts long enough
            if (speed <= speedThreshold && tempDistance < speedThreshold / 3.6) {

                if (stopped) {
                    endTime = System.currentTimeMillis();
                    double stopLapsed = getElapsedSeconds();
                    if (stopLapsed >= stoppedTime) {
                        totalCost += (int)stoppedValue;
                    } else {
                        return;
                    }
                } else {
                    stopped = true;
                }
                startTime = System.currentTimeMillis();
            } else {
                stopped = false;
                double currentCost  = costPerKm * tempDistance;
                totalCost          += currentCost;
            }
        }
    }

    /**
     * Derives the threshold as stoppedValue times 60 divided by the raw per-kilometer rate, before
     * any division by 1000; for example, 250 and 2000 give 7.5.
     */
    private double computeWaitMinutes() {
        double costPerKm = Double.valueOf(appHelper.getPreference(context, "costo_kilometro"));
        costPerKm        = stoppedValue * 60 / costPerKm;
        return costPerKm;
    }

    /**
     * The four variables hold, as read, the start latitude and longitude and then the end latitude
     * and longitude. Returns the great-circle distance in whole meters; a parse failure in any
     * coordinate returns 0.
     */
    private double distanceBetween(GeoPoint start, GeoPoint end) {
        long finalDistance = 0;
        try {
            // Haversine formula
            double EARTH_RADIUS = 6371;
            double latitude1    = start.getLatitude();
            double latitude2    = start.getLongitude();
            double longitude1   = end.getLatitude();
            double longitude2   = end.getLongitude();
            double differenceLatitude    = Math.toRadians(longitude1 - latitude1);
            double differenceLongitude   = Math.toRadians(longitude2 - latitude2);

            double a        =
                    Math.sin(differenceLatitude / 2) * Math.sin(differenceLatitude / 2) +
                    Math.sin(differenceLongitude / 2) * Math.sin(differenceLongitude / 2) *
                    Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(longitude1));
            double c        = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            double distance = EARTH_RADIUS * c * 1000;

            finalDistance   = Math.round(distance);
        } catch (Exception ignored) {}
        return finalDistance;
    }

    /**
     * Splits whole seconds into zero-padded hours, minutes and seconds, so 3725 becomes 01:02:05;
     * hours past 99 print all their digits.
     */
    private String formatDuration(double number) {
        try {
            int interval        = (int)number;
            int hours           = interval / (60 * 60);
            int minutes         = (interval % (60 * 60)) / 60;
            int seconds         = (interval % (60 * 60)) % 60;
            String durationText = "";
            durationText        += (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
            return durationText;
        } catch (Exception ex) {
            return number + " s";
        }
    }

    public void setCharges(int fixedCharges, int percentageCharges) {
        this.fixedCharges = fixedCharges;
        this.percentageCharges = percentageCharges;
    }

    public int getFixedCharges() {
        return fixedCharges;
    }

    public int getPercentageCharges() {
        return percentageCharges;
    }

    /**
     * Every call counts toward the sampling. The point joins points before the speed is parsed, so
     * a bad speed string keeps the point but skips accumulate. All exceptions are swallowed.
     */
    public void addPoint(String latitude, String longitude, boolean isStop, String speed) {
        try {
            updateCounter++;
            GeoPoint point = new GeoPoint(latitude, longitude);
            if (updateCounter >= 6 || isStop) {
                updateCounter = 0;
                mapPoints.add(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)));
            }
            points.add(point);
            double koph = Double.valueOf(speed);
            accumulate(koph);
        }catch (Exception ignored) {}
    }

    /**
     * Encodes only the sampled mapPoints, not every stored point.
     */
    public String getEncodedPath() {
        return polyline.PolylineEncoder.encode(mapPoints);
    }

    /**
     * Returns accumulated meters, the same value as getAccumulated; the distance field is not
     * read.
     */
    public double getDistance() {
        return accumulated;
    }

    /**
     * Throws if no point has been added yet; getStartLng behaves the same.
     */
    public double getStartLat() {
        return ((GeoPoint)this.points.get(0)).getLatitude();
    }

    public double getStartLng() {
        return ((GeoPoint)this.points.get(0)).getLongitude();
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public int getStops() {
        return stops;
    }

    public double getElapsedSeconds() {
        return (double) (((double) (endTime - startTime)) / 1000);
    }

    public double getPointCount() {
        return pointCount;
    }

    public double getAccumulated() {
        return accumulated;
    }

    public String getFormattedTime() {
        return formatDuration(pointCount);
    }

    public double getRoundedCost() {
        if (appHelper.hasDistanceTaximeter(context)) {
            return 0;
        } else {
            return roundTo(totalCost, 2);
        }
    }

    /**
     * Scales, rounds half up, then scales back: 3.14159 with 2 places becomes 314.159, then 314,
     * then 3.14. A negative place count throws inside the try, and the input is returned
     * unchanged.
     */
    public double roundTo(double valueToRound, int numOfDecimalPlaces)  {
        try {
            if (numOfDecimalPlaces < 0)
                throw new IllegalArgumentException();
            long multiplicationFactor = (long) Math.pow(10, numOfDecimalPlaces);
            valueToRound = valueToRound * multiplicationFactor;
            valueToRound = (double) Math.round(valueToRound)/multiplicationFactor;
        }catch (Exception ignored) {}
        return valueToRound;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setStops(int stops) {
        this.stops = stops;
    }

    public void setStoppedValue(double stoppedValue) {
        this.stoppedValue = stoppedValue;
    }
}
