package app.model;

public class Receipt {
    private String destination;
    private String note;
    private String origin;
    private boolean paid;
    private double price;

    /**
     * The note is assigned directly, and the other four values go through their setters. Those
     * setters only assign.
     */
    public Receipt(String origin, String destination, double price, boolean isPaid, String note) {
        setOrigin(origin);
        setDestination(destination);
        setPrice(price);
        setPaid(isPaid);
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getDestination() {
        return this.destination;
    }

    public double getPrice() {
        return this.price;
    }

    public boolean isPaid() {
        return this.paid;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPaid(boolean isPaid) {
        this.paid = isPaid;
    }

    @Override
    public String toString() {
        // Writes origin, destination, note and price on separate lines, then a blank line. A price
        // of 12.5 prints as "12.5", and a null field prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(getOrigin());
        sb.append("\n");
        sb.append(getDestination());
        sb.append("\n");
        sb.append(getNote());
        sb.append("\n");
        sb.append(getPrice());
        sb.append("\n\n");
        return sb.toString();
    }
}
