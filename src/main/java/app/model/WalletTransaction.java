/*
 * Parses one wallet transfer from JSON into strings, with a positive flag computed once from the
 * transaction value. Optional sender and receiver are read from transaction_metadata.description,
 * and parseList maps a JSON array to a list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTransaction {
    private String balanceValue;
    private String createdAt;
    private String description;
    private String from;
    private String id;
    private boolean positive;
    private String to;
    private String transactionValue;

    public WalletTransaction() {}

    /**
     * Follows the same rule as Transaction: "15" is positive, "0" and "-3" are not, and unparsable
     * text or null counts as positive.
     */
    private boolean isPositiveAmount(String amount) {
        boolean result = true;
        try {
            if (!(Double.valueOf(amount).doubleValue() > 0.0d)) {
                result = false;
            }
            return result;
        } catch (Exception e) {
            return true;
        }
    }

    public String getBalanceValue() {
        return this.balanceValue;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDescription() {
        return this.description;
    }

    public String getFrom() {
        return this.from;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Builds one WalletTransaction per element in order. An empty array gives an empty list, and
     * one bad element aborts the call with JSONException.
     */
    public List parseList(JSONArray jsonArray) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new WalletTransaction(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    public String getTo() {
        return this.to;
    }

    /**
     * Only the flag decides the sign: "15" shows "+15", "-3" and "0" stay as they are, and
     * unparsable text also gets a "+".
     */
    public String getDisplayTransactionValue() {
        if (isPositive()) {
            return "+" + this.transactionValue;
        }
        return this.transactionValue;
    }

    public boolean isPositive() {
        return this.positive;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public WalletTransaction(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.transactionValue = jsonObject.getString("transaction_value");
        this.balanceValue = jsonObject.getString("balance_value");
        this.description = jsonObject.getString("description");
        this.createdAt = jsonObject.getString("created_at");
        this.positive = isPositiveAmount(this.transactionValue);
        // from and to are read together. If the metadata object or either key is missing, both
        // become "", even when from was already read.
        try {
            JSONObject fromTo = jsonObject.getJSONObject("transaction_metadata").getJSONObject("description");
            setFrom(fromTo.getString("from"));
            setTo(fromTo.getString("to"));
        } catch (Exception e) {
            setFrom("");
            setTo("");
        }
    }
}
