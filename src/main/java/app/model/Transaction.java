/*
 * Parses one wallet movement from JSON into strings, plus a positive flag computed once from the
 * transaction value. parseList maps a JSON array to a list of them. Values keep their original
 * text, so the display value only adds a leading "+".
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
    private String balanceValue;
    private String createdAt;
    private String description;
    private String id;
    private boolean positive;
    private String serviceValue;
    private String transactionValue;

    public Transaction() {}

    /**
     * Returns false for any number at or below zero, such as "-3" or "0", and true for "15". Text
     * that fails to parse, including null, also counts as positive.
     */
    private boolean isPositiveAmount(String amount) {
        boolean result = true;
        try {
            if (!(Double.parseDouble(amount) > 0.0d)) {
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

    public String getId() {
        return this.id;
    }

    /**
     * This is an instance method that builds one Transaction per element, in array order. An empty
     * array gives an empty list; any element missing a required key aborts the whole call with
     * JSONException.
     */
    public List parseList(JSONArray jsonArray) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new Transaction(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    public String getServiceValue() {
        return this.serviceValue;
    }

    /**
     * The note a payment row shows: the service value, "" when the movement has none.
     */
    public String getNote() {
        return this.serviceValue;
    }

    /**
     * Adds "+" when the amount is positive, as WalletTransaction does: "15" shows "+15".
     */
    public String getDisplayTransactionValue() {
        if (isPositive()) {
            return "+" + this.transactionValue;
        }
        return this.transactionValue;
    }

    public String getTransactionValue() {
        return this.transactionValue;
    }

    public boolean isPositive() {
        return this.positive;
    }

    /**
     * Five keys are required and throw JSONException when absent. service_value is optional and
     * becomes "" when missing.
     */
    public Transaction(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.transactionValue = jsonObject.getString("transaction_value");
        this.balanceValue = jsonObject.getString("balance_value");
        this.description = jsonObject.getString("description");
        this.createdAt = jsonObject.getString("created_at");
        this.positive = isPositiveAmount(this.transactionValue);
        try {
            this.serviceValue = jsonObject.getString("service_value");
        } catch (Exception e) {
            this.serviceValue = "";
        }
    }
}
