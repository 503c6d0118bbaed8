package app.model;

public class PaymentInfo {
    private String address;
    private String document;
    private String email;
    private String name;
    private String phone;

    /**
     * Leaves every field null for the setters to fill.
     */
    public PaymentInfo() {}

    public String getPhone() {
        return this.phone;
    }

    public String getEmail() {
        return this.email;
    }

    public String getDocument() {
        return this.document;
    }

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The mail argument is stored as email. Argument order is name, mail, phone, address,
     * document, and each value goes through its setter unchanged.
     */
    public PaymentInfo(String name, String mail, String phone, String address, String document) {
        setName(name);
        setEmail(mail);
        setPhone(phone);
        setAddress(address);
        setDocument(document);
    }
}
