/*
 * Holds one service's details as twelve strings fixed at construction, with no parsing. Origin,
 * destination, driver, cost, total and comment can be changed later through setters; the other
 * fields cannot.
 */
package app.model;

public class ServiceDetails {
    private String comment;
    private String cost;
    private String date;
    private String destination;
    private String driver;
    private String id;
    private String origin;
    private String price;
    private String status;
    private String time;
    private String total;
    private String vehicle;

    /**
     * Arguments go in as id, date, time, status, price, origin, destination, vehicle, driver,
     * cost, total, comment, which differs from field declaration order. Swapping two of these
     * strings compiles without error, so keep call sites in this order.
     */
    public ServiceDetails(String id, String date, String time, String status, String price, String origin, String destination, String vehicle, String driver, String cost, String total, String comment) {
        this.id = id;
        this.date = date;
        this.time = time;
        this.status = status;
        this.price = price;
        setOrigin(origin);
        setDestination(destination);
        this.vehicle = vehicle;
        setDriver(driver);
        setCost(cost);
        setTotal(total);
        setComment(comment);
    }

    public String getTime() {
        return this.time;
    }

    public String getVehicle() {
        return this.vehicle;
    }

    public String getCost() {
        return this.cost;
    }

    public String getId() {
        return this.id;
    }

    public String getComment() {
        return this.comment;
    }

    public String getOrigin() {
        return this.origin;
    }

    /**
     * Returns the origin exactly, with no formatting; getDestinationText likewise returns
     * getDestination unchanged.
     */
    public String getOriginText() {
        return getOrigin();
    }

    public String getDestination() {
        return this.destination;
    }

    public String getDestinationText() {
        return getDestination();
    }

    public String getDate() {
        return this.date;
    }

    public String getDriver() {
        return this.driver;
    }

    /**
     * No value is derived from another here: price, cost and total are each stored as given.
     */
    public String getPrice() {
        return this.price;
    }

    public String getTotal() {
        return this.total;
    }

    public String getStatus() {
        return this.status;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
