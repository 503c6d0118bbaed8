/*
 * Shows ServiceDetails records as cards in a RecyclerView, with a text Filter that narrows the
 * shown list and a tap that fetches details for the tapped record before opening
 * ProductsCityPoints. Binding copies each record's fields into the holder's views, and the click
 * handler reads the values back from those views rather than from the list. openProduct shows a
 * blocking progress dialog and issues a GET through ApiClient with auth headers; the success or
 * error listener closes the dialog and either starts the activity with the response body as an
 * extra or shows an error dialog. items is replaced by filter results, while filteredItems keeps
 * the list seen on the first filter run.
 */
package app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxit.ProductsCityPoints;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.net.ApiClient;
import app.model.AppConfig;
import app.model.AppHelper;
import app.model.ServiceDetails;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleResourceIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Map;

public class ProductsAdapter extends RecyclerView.Adapter {
    /**
     * The rows currently shown; publishResults replaces this reference with the filter's result
     * list.
     */
    private ArrayList<ServiceDetails> items;
    private Context context;
    private AppHelper helper;
    /**
     * Null until the first filter run, then holds the list items pointed to at that moment, so
     * later searches match against it rather than the already narrowed items.
     */
    private ArrayList<ServiceDetails> filteredItems;
    /**
     * Set by showProgress and closed by dismissProgress from the request listeners.
     */
    private ProgressDialog progressDialog;

    public ProductsAdapter(ArrayList<ServiceDetails> items, Context context) {
        this.items = items;
        this.context = context;
         // Supplies the base URL, auth headers and error dialogs used by openProduct.
         helper = new AppHelper();
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResourceIds.item_product,viewGroup,false);
        return new ProductViewHolder(view);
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
     * Matches the query against time, date, vehicle and status, fields and query lowercased.
     */
    public Filter createFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<ServiceDetails> tempList = new ArrayList<>();

                // Keep the full list on first use so every search filters from it
                if (filteredItems == null) {
                    filteredItems = items;
                }

                // Only a non-null query builds a result list; an empty query matches every record,
                // since every string contains the empty string.
                if (charSequence != null) {
                    if (filteredItems != null & filteredItems.size() > 0) {
                        for (ServiceDetails obj : filteredItems) {

                            // Field and query are both lowercased, so this is a case-insensitive
                            // substring test: query "Van" matches vehicle "minivan".
                            if (obj.getTime().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || obj.getDate().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || obj.getVehicle().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || obj.getStatus().toLowerCase().contains(charSequence.toString().toLowerCase())) {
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
                // Filter delivers results on the UI thread, so items is swapped and all rows
                // redrawn there; the source list kept in filteredItems is left untouched.
                items = (ArrayList<ServiceDetails>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private void dismissProgress() {
        try {
            // Any exception is swallowed, including the one raised when no dialog was ever stored.
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    public void bindItem(ProductViewHolder holder, int index){
    // Every text view is set from the record at index on each bind, so a recycled holder keeps
    // none of its previous row's text.
    holder.id.setText(items.get(index).getId());
    holder.date.setText(items.get(index).getDate());
    holder.status.setText(items.get(index).getStatus());
    holder.time.setText(items.get(index).getTime());
    holder.originText.setText(items.get(index).getOriginText());
    holder.destinationText.setText(items.get(index).getDestinationText());
    holder.vehicle.setText(items.get(index).getVehicle());
    holder.driver.setText(items.get(index).getDriver());
    holder.cost.setText(items.get(index).getCost());
    holder.total.setText(items.get(index).getTotal());
    holder.comment.setText(items.get(index).getComment());
        try{
            // Loads the value getPrice returns into the circle image, showing the placeholder
            // while loading and on failure; an exception raised while starting the load is
            // swallowed so binding still completes.
            Picasso.get().load(items.get(index).getPrice()).placeholder(StyleResourceIds.placeholder_image).error(StyleResourceIds.placeholder_image).into(holder.image);
        } catch (Exception ex){

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates ProductViewHolder instances.
        bindItem((ProductViewHolder)viewHolder, i);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;

        TextView id;
        TextView date;
        TextView time;
       TextView status;
        CircleImageView image;
        TextView originText;
        TextView destinationText;
        TextView vehicle;
        TextView comment;
        TextView driver;
        TextView cost;
        TextView total;

        ProductViewHolder(View v){
            super(v);
            cardView = v.findViewById(ResourceIds.product_card);
            id = v.findViewById(ResourceIds.product_id_text);
            date = v.findViewById(ResourceIds.product_date_text);
            time= v.findViewById(ResourceIds.product_time_text);
            status= v.findViewById(ResourceIds.product_status_text);
            image = v.findViewById(ResourceIds.product_image);
            originText = v.findViewById(ResourceIds.origin_text);
            destinationText = v.findViewById(ResourceIds.destination_text);
            vehicle = v.findViewById(ResourceIds.product_vehicle_text);
            comment = v.findViewById(ResourceIds.comment_text);
            driver = v.findViewById(ResourceIds.product_driver_text);
            cost = v.findViewById(ResourceIds.product_cost_text);
            total = v.findViewById(ResourceIds.product_total_text);

           v.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Values are read back from the bound text views, not from items, so the
                   // request uses exactly what the row displays at tap time.
                   openProduct(
                           id.getText().toString(),
                           cost.getText().toString(),
                           time.getText().toString(),
                           date.getText().toString(),
                           total.getText().toString(),
                           vehicle.getText().toString()
                   );
               }
           });

        }
    }

    private void showProgress() {
        try {
            // Indeterminate and not cancelable, so the user waits until a listener dismisses it; a
            // failure to show it is swallowed and the request still goes out.
            progressDialog = ProgressDialog.show(context, context.getResources().getString(StringIds.loading_title),
                    context.getResources().getString(StringIds.loading_message), true, false);
        } catch (Exception e) {

        }
    }

    private void openProduct(String id, String cost, String time, String date, String total, String vehicle) {
        showProgress();
        // The record's id is turned into the request path by AppConfig and appended to the base
        // URL resolved for this context.
        String url = helper.getBaseUrl(context) + AppConfig.buildProductsPartnerPath(id);
        Map<String, String> headers = helper.buildAuthHeaders();
        new ApiClient(context).get(url, headers, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Volley delivers the body as an Object; the cast relies on ApiClient returning it
                // as a String.
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                // The dialog is closed first so it is gone even if starting the activity fails.
                dismissProgress();
                
                try{
                    Intent i = new Intent(context, ProductsCityPoints.class);
                    // Extras follow the argument order of the click call, not the key names: "id"
                    // gets total, "code" gets cost, "name" gets date, and "address" joins time and
                    // vehicle, e.g. "10:30, Sedan".
                    i.putExtra("id",total);
                    i.putExtra("code",cost);
                    i.putExtra("address", time+", "+ vehicle);
                    i.putExtra("name",date);

                    // Passed on as the raw, unparsed response body.
                    i.putExtra("json",response);

                    context.startActivity(i);
                } catch (Exception e){
                    // A failure while building or starting the activity shows the same product
                    // error dialog as a failed request.
                    helper.showSimpleDialog(context.getString(StringIds.dialog_title), context.getString(StringIds.product_error_message), context.getString(StringIds.dialog_button), context);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // A network or server error also closes the progress dialog before showing the
               // product error message.
               dismissProgress();
                helper.showSimpleDialog(context.getString(StringIds.dialog_title), context.getString(StringIds.product_error_message), context.getString(StringIds.dialog_button), context);

            }
        });
    }

}
