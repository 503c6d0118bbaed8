package app.model;

import java.util.ArrayList;

/**
 * containsPoint only works after setCoordinates; before that the built object is null and the call
 * throws.
 */
public class Zone {

    private String zone;
    private String domain;
    private String name;
    private ArrayList coordinates;
    private a.d_2 polygon;

    public Zone(String zone, String domain, String name) {
        setZone(zone);
        setDomain(domain);
        setName(name);
    }

    /**
     * coordinates must be set and hold Coordinates objects, in the order they were received.
     */
    public void buildPolygon() {
        a.d_2.b_2 polyBuilder = new a.d_2.b_2();
        for (int i = 0; i < coordinates.size(); i++) {
            a.d_2.a(polyBuilder).a(new a.b_2(((Coordinates)coordinates.get(i)).getLatitude(), ((Coordinates)coordinates.get(i)).getLongitude()));
        }
        polygon = a.d_2.a(polyBuilder).b();
    }

    public boolean containsPoint(String latitude, String longitude) {
        return polygon.b(new a.b_2(Double.valueOf(latitude), Double.valueOf(longitude)));
    }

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
     * Every call rebuilds from the new list, so later changes to the list passed in do not reach
     * the built object until this is called again.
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
