/*
 * Builds one list row per WalletTransaction for an ArrayAdapter, reading each entry from the list
 * passed to the constructor and casting it on every access. getView fills the id, amount, balance,
 * description and date, leaves only the positive or the negative block visible depending on the
 * sign flag, and writes a from/to route only when both ends are given.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ResourceIds;
import app.res.LayoutResourceIds;
import app.res.StringIds;

import app.model.WalletTransaction;

import java.util.List;

public class InvoiceArrayAdapter extends ArrayAdapter {

    private Context context;
    /**
     * The same List handed to ArrayAdapter; every element is expected to be a WalletTransaction,
     * since getView casts without checking.
     */
    private List invoices;

    public InvoiceArrayAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.invoices = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the visibility changes below start from the
        // layout's defaults and never carry over from another position.
        View view = inflater.inflate(LayoutResourceIds.item_invoice, parent, false);
        TextView id = view.findViewById(ResourceIds.id_text);
        TextView transaction_value = view.findViewById(ResourceIds.transaction_value);
        TextView mobile_transaction_data_text = view.findViewById(ResourceIds.mobile_transaction_data_text);
        TextView mobile_balance_data_text = view.findViewById(ResourceIds.mobile_balance_data_text);
        TextView transaction_value_text = view.findViewById(ResourceIds.transaction_value_text);
        TextView date_text = view.findViewById(ResourceIds.date_text);
        TextView route_point = view.findViewById(ResourceIds.route_point);
        LinearLayout postive_transaction_layout = view.findViewById(ResourceIds.positive_transaction_layout);
        LinearLayout negative_transaction_layout = view.findViewById(ResourceIds.negative_transaction_layout);
        // Prefixed with the localized id label, e.g. an id of 42 shows as "<id label>: 42".
        id.setText(context.getResources().getString(StringIds.id_label) + ": " + ((WalletTransaction) invoices.get(position)).getId());
        transaction_value.setText(((WalletTransaction) invoices.get(position)).getDisplayTransactionValue());
        // Both amount views receive the same display value.
        mobile_transaction_data_text.setText(((WalletTransaction) invoices.get(position)).getDisplayTransactionValue());
        mobile_balance_data_text.setText(((WalletTransaction) invoices.get(position)).getBalanceValue());
        transaction_value_text.setText(((WalletTransaction) invoices.get(position)).getDescription());
        date_text.setText(((WalletTransaction) invoices.get(position)).getCreatedAt());
        // Exactly one of the two blocks stays visible: a positive transaction hides the negative
        // layout, any other hides the positive one.
        if (((WalletTransaction) invoices.get(position)).isPositive() == true) {
            negative_transaction_layout.setVisibility(View.GONE);

        } else {
            postive_transaction_layout.setVisibility(View.GONE);
        }
        // With either end empty the route view keeps the layout's own text; with from "A" and to
        // "B" it becomes two lines, "<from label>: A" then "<to label>: B".
        if (!((WalletTransaction) invoices.get(position)).getFrom().isEmpty() && !((WalletTransaction) invoices.get(position)).getTo().isEmpty()) {
            route_point.setText(context.getResources().getString(StringIds.from_label) + ": " + ((WalletTransaction) invoices.get(position)).getFrom() + "\n"
                    + context.getResources().getString(StringIds.to_label) + ": " + ((WalletTransaction) invoices.get(position)).getTo());
        }
        return view;
    }
}
