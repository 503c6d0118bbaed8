/*
 * Shows RewardItem cards in a RecyclerView, narrows them with a text Filter, and runs a two-step
 * redemption: a tap opens a dialog prefilled from the tapped row, and confirming it sends a POST
 * carrying the typed code and the reward data. The click handler reads values back from the bound
 * views into showRedeemDialog, whose button checks both inputs and the constructor's client id
 * before calling sendRedemption. sendRedemption shows a blocking progress dialog, and its
 * listeners close it and report success, a 400 rejection or any other failure. items is replaced
 * by filter results, while filteredItems keeps the list seen on the first filter run.
 */
package app.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.res.ResourceIds;
import app.res.LayoutResourceIds;
import app.res.StyleResourceIds;
import app.res.StringIds;

import app.model.AppHelper;
import app.model.RewardItem;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists RewardItem cards. Tapping one opens a redeem dialog, and confirming it posts to
 * /redemption.
 */
public class RedemptionAdapter extends RecyclerView.Adapter {

    /**
     * The rows currently shown; publishResults swaps in the filter's result list.
     */
    private ArrayList<RewardItem> items;
    private Context context;
    private AppHelper helper;
    /**
     * A single ApiClient built with the adapter's context and reused for every redemption post.
     */
    private ApiClient http;
    /**
     * Null until the first filter run, then the list items held at that moment, searched on every
     * later query.
     */
    private ArrayList<RewardItem> filteredItems;
    private ProgressDialog progressDialog;
    /**
     * Fixed at construction; compared with the dialog's client id field but not itself sent in the
     * request.
     */
    private String clientId;

    public RedemptionAdapter(ArrayList<RewardItem> items, Context context, String clientId) {
        this.items = items;
        this.context = context;
        this.helper = new AppHelper();
        this.http = new ApiClient(context);
        this.clientId = clientId;
    }

    @NonNull
    @Override
    public RedemptionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                LayoutResourceIds.item_redemption,
                viewGroup,
                false
        );
        return new RedemptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Matches the query against description, name, value and points, fields and query lowercased.
     */
    public Filter createFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<RewardItem> tempList = new ArrayList<>();

                // Keep the full list on first use so every search filters from it
                if (filteredItems == null) {
                    filteredItems = items;
                }

                // A null query leaves no result list; an empty query keeps every reward, because
                // any string contains "".
                if (charSequence != null) {
                    if (filteredItems != null & filteredItems.size() > 0) {
                        for (RewardItem obj : filteredItems) {
                            // Case-insensitive substring match on any of the four fields: query
                            // "Mug" matches name "coffee mug".
                            if (obj.getDescription().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || obj.getName().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || obj.getValue().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || obj.getPoints().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                tempList.add(obj);
                            }
                        }
                    }
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; the shown list becomes the matches and all rows redraw,
                // while filteredItems keeps the unfiltered source.
                items = (ArrayList<RewardItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Arguments arrive from the row click in this order: productId is the bound id text, title the
     * name, points the points, value the value, and description the row's description plus its
     * total line.
     */
    public void showRedeemDialog(Context context, final String productId, String title, final String points, String value,
                                 Drawable img, final String description) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.dialog_redeem);
        // The user can cancel the dialog, in which case nothing is sent.
        dialog.setCancelable(true);
        final TextInputEditText clientIdInput, codeInput;
        TextView titleText = dialog.findViewById(ResourceIds.redeem_title_text);
        TextInputEditText pointsInput = dialog.findViewById(ResourceIds.redeem_points_input);
        TextInputEditText valueInput = dialog.findViewById(ResourceIds.redeem_value_input);

        titleText.setText(title);
        pointsInput.setText(points);
        // Concatenating with "" turns a null value into the text "null" rather than passing null
        // to setText.
        valueInput.setText("" + value);
        clientIdInput = dialog.findViewById(ResourceIds.redeem_client_id_input);
        codeInput = dialog.findViewById(ResourceIds.redeem_code_input);
        CircleImageView image = dialog.findViewById(ResourceIds.redeem_image);

        // Reuses the drawable already shown on the row, so the dialog needs no second image load.
        image.setImageDrawable(img);
        dialog.show();

        Button redeemButton = dialog.findViewById(ResourceIds.redeem_button);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String client_id = clientIdInput.getText().toString();

                // Both the code and the client id fields must be non-empty; otherwise only the
                // empty-fields toast appears and the dialog stays open.
                if (!codeInput.getText().toString().isEmpty() && !clientIdInput.getText().toString().isEmpty()) {

                    // The redemption is only sent when the entered client id matches this adapter's client
                    if (client_id.equals(clientId)) {
                        // Closed before the request so the progress dialog is not stacked over it.
                        dialog.dismiss();
                        // The typed code is sent as the invoice number; points and productId are
                        // the values the dialog was opened with, not re-read from its fields.
                        sendRedemption(codeInput.getText().toString(), description, points, productId);
                    } else {
                        // On a mismatch the dialog stays open and this toast is the only feedback.
                        helper.showToast(
                                context.getString(StringIds.client_id_mismatch_message),
                                context
                        );
                    }
                } else {
                    helper.showToast(
                            context.getString(StringIds.empty_fields_message),
                            context
                    );
                }
            }
        });
    }

    private void sendRedemption(String invoiceNumber, String description, String pointsValue, String productId) {
        showProgress();

        String url = helper.getBaseUrl(context) + "/redemption";
        Map<String, String> params = new HashMap<>();
        // client_id comes from the stored "cedula" preference, not from the client id typed in the
        // dialog, which was only compared with clientId.
        params.put("client_id", helper.getPreference(context,"cedula"));
        params.put("invoice_number", invoiceNumber);
        params.put("description", description);
        params.put("points_value", pointsValue);
        params.put("client_type", "1");
        params.put("product_id", productId);

        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                // Any response delivered to the success listener counts as a redemption; the body
                // is not inspected.
                dismissProgress();
                helper.showSimpleDialog(context.getString(StringIds.dialog_title),
                        context.getString(StringIds.redemption_success_message),
                        context.getString(StringIds.dialog_button),
                        context
                );
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                try {
                    // HTTP 400 gets the rejection message; any other code, or an exception while
                    // reading it, gets the generic error message.
                    if (helper.getErrorCode(error) == 400) {

                        helper.showSimpleDialog(context.getString(StringIds.dialog_title),
                                context.getString(StringIds.redemption_rejected_message),
                                context.getString(StringIds.dialog_button),
                                context
                        );
                    } else {

                        helper.showSimpleDialog(context.getString(StringIds.dialog_title),
                                context.getString(StringIds.redemption_error_message),
                                context.getString(StringIds.dialog_button),
                                context
                        );
                    }
                } catch (Exception ex) {

                    helper.showSimpleDialog(context.getString(StringIds.dialog_title),
                            context.getString(StringIds.redemption_error_message),
                            context.getString(StringIds.dialog_button),
                            context
                    );
                }
            }
        };

        Map<String, String> headers = helper.buildAuthHeaders();
        http.post(url, params, headers, successListener, errorListener);
    }

    public void bindItem(RedemptionViewHolder holder, int index) {
        // Views are filled by slot: the id goes to titleView, description to idView, value to
        // pointsView and points to extraPointsView, and the click handler reads them back in the
        // same mapping.
        holder.titleView.setText(items.get(index).getId());
        holder.subtitleView.setText(items.get(index).getName());
        holder.idView.setText(items.get(index).getDescription());
        holder.pointsView.setText(items.get(index).getValue());
        holder.extraPointsView.setText(items.get(index).getPoints());
        // Joins both numbers with the localized points label, e.g. value "200" and points "50"
        // show as "200 + 50 <points label>".
        holder.totalView.setText(items.get(index).getValue() + " + " + items.get(index).getPoints()
                + " " + context.getString(StringIds.points_label));

        try {
            // Loads the reward image with a placeholder during loading and on failure; an
            // exception while starting the load is swallowed so the row still binds.
            Picasso.get().load(items.get(index).getImage()).placeholder(StyleResourceIds.placeholder_image).error(StyleResourceIds.placeholder_image).into(holder.imageView);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates RedemptionViewHolder instances.
        bindItem((RedemptionViewHolder) viewHolder, i);
    }

    public class RedemptionViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        TextView subtitleView;
        TextView idView;
        TextView pointsView;
        TextView extraPointsView;
        TextView totalView;
        CircleImageView imageView;

        RedemptionViewHolder(View v) {
            super(v);
            cardView = v.findViewById(ResourceIds.redemption_card);
            titleView = v.findViewById(ResourceIds.redemption_title_text);
            subtitleView = v.findViewById(ResourceIds.redemption_subtitle_text);
            idView = v.findViewById(ResourceIds.redemption_id_text);
            pointsView = v.findViewById(ResourceIds.redemption_points_text);
            extraPointsView = v.findViewById(ResourceIds.redemption_extra_points_text);
            totalView = v.findViewById(ResourceIds.redemption_total_text);
            imageView = v.findViewById(ResourceIds.redemption_image);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values come from the bound views, so the dialog shows what the row shows;
                    // the description passed on reads e.g. "Coffee mug, 200 + 50 <points label>".
                    showRedeemDialog(
                            context,
                            titleView.getText().toString(),
                            subtitleView.getText().toString(),
                            extraPointsView.getText().toString(),
                            pointsView.getText().toString(),
                            imageView.getDrawable(),
                            idView.getText().toString() + ", " + totalView.getText().toString()
                    );
                }
            });
        }
    }

    public void showProgress() {
        // Indeterminate and not cancelable; it stays up until a listener calls dismissProgress.
        progressDialog = ProgressDialog.show(
                context,
                context.getResources().getString(StringIds.loading_title),
                context.getResources().getString(StringIds.loading_message),
                true,
                false
        );
    }

    public void dismissProgress() {
        try {
            // Swallows any exception, including the one raised when no dialog has been stored yet.
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
