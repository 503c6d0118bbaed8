package model;

/**
 * A bank or wallet the driver can hold an account with, as listed by the financial-entities
 * endpoint.
 */
public class FinancialEntity {

    private String id;
    private String name;
    private String countryId;

    public FinancialEntity(String id, String name, String countryId) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
