/*
 * Immutable holder for one bank account record: five strings set once in the constructor and read
 * through getters, with no setters, validation or null checks, so any of them may be null.
 */
package app.model;

public class AccountBank {

    private String id;
    private String number;
    private String type;
    private String bank;
    private String bankId;

    public AccountBank(String id, String number, String type, String bank, String bankId) {
        this.id         = id;
        this.number     = number;
        this.type       = type;
        this.bank       = bank;
        this.bankId     = bankId;
    }

    public String getBank() {
        return bank;
    }

    public String getBankId() {
        return bankId;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    /**
     * Renders all five fields quoted, in declaration order, for logging; a null field prints as
     * the text null inside its quotes.
     */
    @Override
    public String toString() {
        return "AccountBank{" +
                "id='" + id + '\'' +
                ", number='" + number + '\'' +
                ", type='" + type + '\'' +
                ", bank='" + bank + '\'' +
                ", bankId='" + bankId + '\'' +
                '}';
    }
}
