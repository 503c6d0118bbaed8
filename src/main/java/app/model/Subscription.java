/*
 * Immutable record of one subscription: five strings fixed in the constructor, with getters only.
 * Cost and redeemedAt stay text and are never parsed here.
 */
package app.model;

public class Subscription {

    private String id;
    private String status;
    private String cost;
    private String redeemedAt;
    private String link;

    public Subscription(String id, String status, String cost, String redeemedAt, String link) {
        this.id = id;
        this.status = status;
        this.cost = cost;
        this.redeemedAt = redeemedAt;
        this.link = link;
    }

    public String getCost() {
        return cost;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getRedeemedAt() {
        return redeemedAt;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Prints every field quoted, in declaration order; null fields appear as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "Subscription{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", cost='" + cost + '\'' +
                ", redeemedAt='" + redeemedAt + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
