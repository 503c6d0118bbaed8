/*
 * Represents a named zone as an id, a domain and a polygon built from its coordinate list, so that
 * a latitude-longitude pair can be tested against it. setCoordinates must run before
 * containsPoint, which otherwise has no polygon.
 */
package app.model;

import com.snatik.polygon.Point;
import com.snatik.polygon.Polygon;

import java.util.ArrayList;

public class Zone {

    private String zone;
    private String domain;
    private String name;
    private ArrayList coordinates;
    private Polygon polygon;

    public Zone(String zone, String domain, String name) {
        setZone(zone);
        setDomain(domain);
        setName(name);
    }

    /**
     * coordinates must be set and hold Coordinates objects, in the order they were received.
     */
    public void buildPolygon() {
        Polygon.Builder polyBuilder = new Polygon.Builder();
        for (int i = 0; i < coordinates.size(); i++) {
            polyBuilder.addVertex(new Point(((Coordinates)coordinates.get(i)).getLatitude(), ((Coordinates)coordinates.get(i)).getLongitude()));
        }
        polygon = polyBuilder.build();
    }

    /**
     * Parses both strings and builds the point in latitude, longitude order, matching how
     * buildPolygon adds vertices.
     */
    public boolean containsPoint(String latitude, String longitude) {
        return polygon.contains(new Point(Double.valueOf(latitude), Double.valueOf(longitude)));
    }

    /**
     * Returns the stored list itself; changing it later does not rebuild the polygon.
     */
    public ArrayList getCoordinates() {
        return coordinates;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getZone() {
        return zone;
    }

    /**
     * Rebuilds the polygon right away, so a null list throws here.
     */
    public void setCoordinates(ArrayList coordinates) {
        this.coordinates = coordinates;
        buildPolygon();
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    @Override
    public String toString() {
        return "name: " + name + ", zone: " + zone + ", domain: " + domain;
    }
}
