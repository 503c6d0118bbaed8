package app.model;

/**
 * One driver benefit as Benefits builds it and DriverCardAdapter shows it on a card: the card's
 * texts are the name, description (getPhone), requirements (getEmail) and category name
 * (getDate); its link is the benefit's url (getRating); its images are the benefit's image
 * (getPhoto), the category's image (getAvatar) and the ally's image (getStatus).
 */
public class DriverInfo {
    private final String id;
    private final String name;
    private final String description;
    private final String requirements;
    private final String url;
    private final String image;
    private final String categoryImage;
    private final String categoryName;
    private final String allyImage;
    private final String allyName;

    public DriverInfo(String id, String name, String description, String requirements, String url, String image,
                      String categoryImage, String categoryName, String allyImage, String allyName) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.requirements = requirements;
        this.url = url;
        this.image = image;
        this.categoryImage = categoryImage;
        this.categoryName = categoryName;
        this.allyImage = allyImage;
        this.allyName = allyName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return description;
    }

    public String getEmail() {
        return requirements;
    }

    public String getRating() {
        return url;
    }

    public String getDate() {
        return categoryName;
    }

    public String getPhoto() {
        return image;
    }

    public String getAvatar() {
        return categoryImage;
    }

    public String getStatus() {
        return allyImage;
    }
}
