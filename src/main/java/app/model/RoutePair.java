package app.model;

public class RoutePair {
    private String first;
    private String fourth;
    private String second;
    private String third;

    /**
     * Arguments go in as first, second, third, fourth. This differs from the order the fields are
     * declared in.
     */
    public RoutePair(String first, String second, String third, String fourth) {
        this.first = first;
        setThird(third);
        this.second = second;
        setFourth(fourth);
    }

    public String getFirst() {
        return this.first;
    }

    public String getFourth() {
        return this.fourth;
    }

    public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
