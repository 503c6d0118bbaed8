package app.model;

public class RoutePair {
    private String id;
    private String detail;
    private String name;
    private String logo;

    /**
     * Arguments go in as id, name, logo, detail. This differs from the order the fields are
     * declared in.
     */
    public RoutePair(String id, String name, String logo, String detail) {
        this.id = id;
        setLogo(logo);
        this.name = name;
        setDetail(detail);
    }

    public String getId() {
        return this.id;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getName() {
        return this.name;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
