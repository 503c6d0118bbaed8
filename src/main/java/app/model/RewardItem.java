package app.model;

/**
 * A partner's product that City Points redeem: id, name, money value, description, points cost
 * and image URL (ProductsCityPoints parses it, RedemptionAdapter shows and redeems it).
 */
public class RewardItem {
    private final String id;
    private final String name;
    private final String value;
    private final String description;
    private final String points;
    private final String image;

    public RewardItem(String id, String name, String value, String description, String points, String image) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.description = description;
        this.points = points;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String getPoints() {
        return points;
    }

    public String getImage() {
        return image;
    }
}
