/*
 * FILLS ONE LIST ROW PER SERVICE HISTORY ENTRY WITH ITS ADDRESS, DATE, RATING, COMMENTS AND ID. IT
 * ALSO LOADS A STATIC MAP IMAGE BUILT FROM THE ENTRY'S ROUTE AND COORDINATES. ROWS COME FROM THE
 * ARRAY GIVEN TO THE CONSTRUCTOR, WHICH IS ALSO PASSED TO ARRAYADAPTER.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.model.AppConfig;
import app.model.ServiceHistory;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;

//THIS ADAPTER SHOWS SERVICE HISTORY ITEMS----------------------
public class PlaceArrayAdapter extends ArrayAdapter<ServiceHistory> {
    private Context context;
    private ServiceHistory[] services;

    //PUBLIC==========================================
    public PlaceArrayAdapter(Context context, int layoutResourceId, ServiceHistory[] services) {
        super(context, layoutResourceId, services);
        this.context = context;
        this.services = services;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A NEW ROW IS INFLATED ON EVERY CALL AND CONVERTVIEW IS NOT REUSED. POSITION MUST BE A
        // VALID INDEX INTO SERVICES.
        View rowView = inflater.inflate(LayoutResourceIds.item_service_history, parent, false);
        //GET FIELDS ON LAYOUT-----------------------------------------
        TextView address = rowView.findViewById(ResourceIds.txt_history_address);
        TextView date = rowView.findViewById(ResourceIds.txt_history_date);
        TextView rating = rowView.findViewById(ResourceIds.txt_history_rating);
        TextView comments = rowView.findViewById(ResourceIds.txt_history_comments);
        TextView id = rowView.findViewById(ResourceIds.txt_history_id);
        ImageView imageView = rowView.findViewById(ResourceIds.img_history_map);
        //SET VALUES TO TEXTVIEWS----------------------------------------
        address.setText(services[position].getAddress());
        date.setText(services[position].getDate());
        rating.setText(services[position].getRating());
        comments.setText(services[position].getComments());
        id.setText(services[position].getId());
        //LOAD MAP IMAGE------------------------------------
        try {
            // THE MAP URL COMES FROM APPCONFIG, WITH FIXED VALUES FOR THE LAST TWO ARGUMENTS. NO
            // PLACEHOLDER IS SET, AND EXCEPTIONS FROM BUILDING OR LOADING ARE SWALLOWED, SO ON
            // FAILURE THE IMAGE VIEW SHOWS WHAT THE LAYOUT GIVES IT.
            String mapImage = AppConfig.buildMapboxStaticUrl(services[position].getServiceRoute(), services[position].getLatitude(), services[position].getLongitude(), "15", false);
            Picasso.get().load(mapImage).into(imageView);
        }
        catch (Exception ex) {}
        return rowView;
    }

}
