/*
 * FILLS ONE LIST ROW PER RESERVATION WITH ITS SERVICE ID, ADDRESS, CITY, COORDINATES AND DATE, AND
 * SHOWS ONE STATUS LABEL OUT OF SEVERAL. THE ROW LAYOUT HOLDS A LABEL FOR EACH KNOWN STATE, AND
 * GETVIEW HIDES ALL BUT THE ONE THAT MATCHES THE STATE STRING. DATA IS READ FROM THE LIST PASSED
 * TO THE CONSTRUCTOR, WHICH IS ALSO HANDED TO ARRAYADAPTER.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Reservation;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;

import java.util.List;

//THIS ADAPTER SHOWS BOOKINGS WITH THEIR STATUS----------------------
public class BookingArrayAdapter extends ArrayAdapter<Reservation> {
    private Context context;
    /**
     * RAW LIST THAT MUST HOLD RESERVATION OBJECTS. GETVIEW CASTS EACH ELEMENT IT READS.
     */
    private List bookings;

    //PUBLIC==========================================
    public BookingArrayAdapter(Context context, int layoutResourceId, List bookings) {
        super(context, layoutResourceId, bookings);
        this.context = context;
        this.bookings = bookings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A NEW ROW IS INFLATED ON EVERY CALL AND CONVERTVIEW IS NOT REUSED. EVERY LABEL THEREFORE
        // STARTS FROM THE LAYOUT'S OWN VISIBILITY, AND NO HIDDEN LABEL CARRIES OVER FROM ANOTHER
        // RESERVATION.
        View rowView = inflater.inflate(LayoutResourceIds.item_booking, parent, false);
        //GET FIELDS ON LAYOUT-----------------------------------------
        TextView serviceId = rowView.findViewById(ResourceIds.txt_service_id);
        TextView address = rowView.findViewById(ResourceIds.txt_booking_address);
        TextView city = rowView.findViewById(ResourceIds.txt_booking_city);
        TextView canceledLabel = rowView.findViewById(ResourceIds.lbl_canceled);
        TextView acceptedLabel = rowView.findViewById(ResourceIds.lbl_accepted);
        TextView confirmedLabel = rowView.findViewById(ResourceIds.lbl_confirmed);
        TextView pendingLabel = rowView.findViewById(ResourceIds.lbl_pending);
        TextView withoutTaxisLabel = rowView.findViewById(ResourceIds.lbl_without_taxis);
        TextView startedLabel = rowView.findViewById(ResourceIds.lbl_started);
        TextView otherStatusLabel = rowView.findViewById(ResourceIds.lbl_other_status);
        TextView latitude = rowView.findViewById(ResourceIds.txt_booking_latitude);
        TextView longitude = rowView.findViewById(ResourceIds.txt_booking_longitude);
        TextView reservationDate = rowView.findViewById(ResourceIds.txt_reservation_date);
        //SET VALUES TO TEXTVIEWS----------------------------------------
        serviceId.setText(((Reservation)bookings.get(position)).getServiceId());
        // EXAMPLE: ADDRESS "Main St 5" AND HINT "Gate B" SHOW AS "Main St 5, Gate B".
        address.setText(((Reservation)bookings.get(position)).getAddress()+ ", " + ((Reservation)bookings.get(position)).getHint());
        city.setText(((Reservation)bookings.get(position)).getCity());
        latitude.setText(((Reservation)bookings.get(position)).getLatitude());
        longitude.setText(((Reservation)bookings.get(position)).getLongitude());
        reservationDate.setText(((Reservation)bookings.get(position)).getReservationDate());
        //SHOWING LABELS RELATED TO BOOKING STATUS----------------------
        String state = ((Reservation)bookings.get(position)).getState();
        // EACH BRANCH HIDES EVERY STATUS LABEL EXCEPT ITS OWN. FOR "ACCEPTED" ONLY ACCEPTEDLABEL
        // IS LEFT, AND OTHERSTATUSLABEL IS HIDDEN AFTER THE BRANCHES.
        if(state.equals("ACCEPTED")) {
            canceledLabel.setVisibility(View.GONE); confirmedLabel.setVisibility(View.GONE); pendingLabel.setVisibility(View.GONE); withoutTaxisLabel.setVisibility(View.GONE); startedLabel.setVisibility(View.GONE);
        }
        else if(!state.equals("CANCELED_BY_USER")) {
            if(state.equals("CONFIRMED")) {
                canceledLabel.setVisibility(View.GONE); acceptedLabel.setVisibility(View.GONE); pendingLabel.setVisibility(View.GONE); withoutTaxisLabel.setVisibility(View.GONE); startedLabel.setVisibility(View.GONE);
            }
            else if(state.equals("PENDING")) {
                canceledLabel.setVisibility(View.GONE); acceptedLabel.setVisibility(View.GONE); confirmedLabel.setVisibility(View.GONE); withoutTaxisLabel.setVisibility(View.GONE); startedLabel.setVisibility(View.GONE);
            }
            else if(state.equals("STARTED")) {
                canceledLabel.setVisibility(View.GONE); acceptedLabel.setVisibility(View.GONE); confirmedLabel.setVisibility(View.GONE); pendingLabel.setVisibility(View.GONE); withoutTaxisLabel.setVisibility(View.GONE);
            }
            else {
                // WITHOUT_TAXIS KEEPS ITS LABEL AND GOES ON TO HIDE OTHERSTATUSLABEL. ANY OTHER
                // STRING HIDES THAT LABEL TOO AND THEN RETURNS EARLY.
                boolean withoutTaxis = state.equals("WITHOUT_TAXIS");
                canceledLabel.setVisibility(View.GONE); acceptedLabel.setVisibility(View.GONE); confirmedLabel.setVisibility(View.GONE); pendingLabel.setVisibility(View.GONE); startedLabel.setVisibility(View.GONE);
                //ANY OTHER STATUS KEEPS ONLY THE LAST LABEL VISIBLE
                if(!withoutTaxis) {
                    withoutTaxisLabel.setVisibility(View.GONE);
                    // RETURNING HERE SKIPS THE LINE THAT HIDES OTHERSTATUSLABEL, SO FOR AN UNKNOWN
                    // STATE THAT LABEL KEEPS THE VISIBILITY THE LAYOUT GIVES IT.
                    return rowView;
                }
            }
        }
        else {
            acceptedLabel.setVisibility(View.GONE); confirmedLabel.setVisibility(View.GONE); pendingLabel.setVisibility(View.GONE); withoutTaxisLabel.setVisibility(View.GONE); startedLabel.setVisibility(View.GONE);
        }
        // EVERY KNOWN STATE REACHES THIS LINE, SO THE CATCH-ALL LABEL CAN STAY ONLY FOR UNKNOWN
        // ONES.
        otherStatusLabel.setVisibility(View.GONE);
        return rowView;
    }

}
