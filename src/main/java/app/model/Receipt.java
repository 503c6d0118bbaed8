package app.model;

public class Receipt {
    private String name;
    private String type;
    private String id;
    private boolean paid;
    private double price;

    /**
     * The type is assigned directly, and the other four values go through their setters. Those
     * setters only assign.
     */
    public Receipt(String id, String name, double price, boolean isPaid, String type) {
        setId(id);
        setName(name);
        setPrice(price);
        setPaid(isPaid);
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public double getPrice() {
        return this.price;
    }

    public boolean isPaid() {
        return this.paid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPaid(boolean isPaid) {
        this.paid = isPaid;
    }

    @Override
    public String toString() {
        // Writes id, name, type and price on separate lines, then a blank line. A price
        // of 12.5 prints as "12.5", and a null field prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(getId());
        sb.append("\n");
        sb.append(getName());
        sb.append("\n");
        sb.append(getType());
        sb.append("\n");
        sb.append(getPrice());
        sb.append("\n\n");
        return sb.toString();
    }
}
