/*
 * Mutable holder for five display strings for one record. All of them, including amount and date,
 * are kept as text and never parsed, checked or formatted here.
 */
package app.model;

public class InfoBundle {

    private String title;
    private String subtitle;
    private String amount;
    private String date;
    private String reference;

    /**
     * Assigns through the public setters; any argument, including null, is stored unchanged.
     */
    public InfoBundle(String title, String subtitle, String amount, String date, String reference) {
        setTitle(title);
        setSubtitle(subtitle);
        setAmount(amount);
        setDate(date);
        setReference(reference);
    }

    public String getAmount() {
        return amount;
    }

    public String getReference() {
        return reference;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
