/*
 * Builds one list row per Transaction, cast from the list given to the constructor, in the same
 * shape as the invoice rows but with the id hidden, localized labels prefixed to balance,
 * description and date, and an optional note line. Exactly one of the positive and negative blocks
 * is left visible per row.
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

import app.model.Transaction;

import java.util.List;

public class PurchaseArrayAdapter extends ArrayAdapter {
    private Context context;
    /**
     * The same List handed to ArrayAdapter; getView casts each element to Transaction without
     * checking.
     */
    private List purchases;

    public PurchaseArrayAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.purchases = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutResourceIds.item_purchase, parent, false);
        TextView id = view.findViewById(ResourceIds.id_text);
        // Hidden before its text is set, so the id never shows even though it is still filled
        // below.
        id.setVisibility(View.GONE);
        TextView transaction_value = view.findViewById(ResourceIds.transaction_value);
        TextView mobile_transaction_data_text = view.findViewById(ResourceIds.mobile_transaction_data_text);
        TextView mobile_balance_data_text = view.findViewById(ResourceIds.mobile_balance_data_text);
        TextView transaction_value_text = view.findViewById(ResourceIds.transaction_value_text);
        TextView date_text = view.findViewById(ResourceIds.date_text);
        TextView note_text = view.findViewById(ResourceIds.note_text);
        LinearLayout postive_transaction_layout = view.findViewById(ResourceIds.positive_transaction_layout);
        LinearLayout negative_transaction_layout = view.findViewById(ResourceIds.negative_transaction_layout);

        id.setText(context.getResources().getString(StringIds.id_label) + ": " + ((Transaction) purchases.get(position)).getId());
        transaction_value.setText(((Transaction) purchases.get(position)).getDisplayTransactionValue());
        mobile_transaction_data_text.setText(((Transaction) purchases.get(position)).getDisplayTransactionValue());
        // Each line carries its localized label, e.g. a balance of "15.00" shows as "<balance
        // label>: 15.00".
        mobile_balance_data_text.setText(context.getResources().getString(StringIds.balance_label) + ": " + ((Transaction) purchases.get(position)).getBalanceValue());
        transaction_value_text.setText(context.getResources().getString(StringIds.description_label) + ": " + ((Transaction) purchases.get(position)).getDescription());
        date_text.setText(context.getResources().getString(StringIds.date_label) + ": " + ((Transaction) purchases.get(position)).getCreatedAt());

        // A positive transaction hides the negative layout, any other hides the positive one; the
        // row is inflated fresh each time, so the other block keeps its layout default.
        if (((Transaction) purchases.get(position)).isPositive() ==true) {
            negative_transaction_layout.setVisibility(View.GONE);
        } else {
            postive_transaction_layout.setVisibility(View.GONE);
        }
        // An empty note removes the note view entirely (GONE, so it takes no space); otherwise it
        // reads "<note label>: text".
        if (!((Transaction) purchases.get(position)).getNote().isEmpty()) {
            note_text.setText(context.getString(StringIds.note_label)+": "+((Transaction) purchases.get(position)).getNote());
        }else{
            note_text.setVisibility(View.GONE);
        }
        return view;
    }

}
