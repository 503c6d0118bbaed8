package app.model;

/**
 * A row with an image: title, subtitle and image URL (a referred driver in ReferredDriversFragment).
 */
public class ImageItem {
    private final String title;
    private final String subtitle;
    private final String imageUrl;

    public ImageItem(String title, String subtitle, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
