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
     * ENTRIES MUST BE RESERVATION OBJECTS BECAUSE GETVIEW CASTS EACH ONE. THE SAME LIST BACKS THE
     * SUPERCLASS, SO POSITIONS STAY IN RANGE.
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
        // A FRESH ROW IS INFLATED EACH TIME, SO THE STATUS LOGIC ONLY HIDES LABELS AND NEVER HAS
        // TO SHOW ONE AGAIN.
        View rowView = inflater.inflate(LayoutResourceIds.item_booking, parent, false);
        //GET FIELDS ON LAYOUT-----------------------------------------
        TextView textView = rowView.findViewById(ResourceIds.txt_service_id);
        TextView textView2 = rowView.findViewById(ResourceIds.txt_booking_address);
        TextView textView3 = rowView.findViewById(ResourceIds.txt_booking_city);
        TextView textView4 = rowView.findViewById(ResourceIds.lbl_canceled);
        TextView textView5 = rowView.findViewById(ResourceIds.lbl_accepted);
        TextView textView6 = rowView.findViewById(ResourceIds.lbl_confirmed);
        TextView textView7 = rowView.findViewById(ResourceIds.lbl_pending);
        TextView textView8 = rowView.findViewById(ResourceIds.lbl_without_taxis);
        TextView textView9 = rowView.findViewById(ResourceIds.lbl_started);
        TextView textView10 = rowView.findViewById(ResourceIds.lbl_other_status);
        TextView textView11 = rowView.findViewById(ResourceIds.txt_booking_latitude);
        TextView textView12 = rowView.findViewById(ResourceIds.txt_booking_longitude);
        TextView textView13 = rowView.findViewById(ResourceIds.txt_reservation_date);
        //SET VALUES TO TEXTVIEWS----------------------------------------
        textView.setText(((Reservation)bookings.get(position)).getServiceId());
        // FOR EXAMPLE, ADDRESS "MAIN ST 5" AND HINT "GATE B" SHOW AS "MAIN ST 5, GATE B".
        textView2.setText(((Reservation)bookings.get(position)).getAddress()+ ", " + ((Reservation)bookings.get(position)).getHint());
        textView3.setText(((Reservation)bookings.get(position)).getCity());
        textView11.setText(((Reservation)bookings.get(position)).getLatitude());
        textView12.setText(((Reservation)bookings.get(position)).getLongitude());
        textView13.setText(((Reservation)bookings.get(position)).getReservationDate());
        //SHOWING LABELS RELATED TO BOOKING STATUS----------------------
        String state = ((Reservation)bookings.get(position)).getState();
        // EACH KNOWN STATE KEEPS ONLY ITS OWN LABEL: ACCEPTED, CONFIRMED, PENDING, STARTED,
        // WITHOUT_TAXIS OR CANCELED_BY_USER. THE OTHER-STATUS LABEL IS THEN HIDDEN AT THE END.
        if(state.equals("ACCEPTED")) {
            textView4.setVisibility(View.GONE); textView6.setVisibility(View.GONE); textView7.setVisibility(View.GONE); textView8.setVisibility(View.GONE); textView9.setVisibility(View.GONE);
        }
        else if(!state.equals("CANCELED_BY_USER")) {
            if(state.equals("CONFIRMED")) {
                textView4.setVisibility(View.GONE); textView5.setVisibility(View.GONE); textView7.setVisibility(View.GONE); textView8.setVisibility(View.GONE); textView9.setVisibility(View.GONE);
            }
            else if(state.equals("PENDING")) {
                textView4.setVisibility(View.GONE); textView5.setVisibility(View.GONE); textView6.setVisibility(View.GONE); textView8.setVisibility(View.GONE); textView9.setVisibility(View.GONE);
            }
            else if(state.equals("STARTED")) {
                textView4.setVisibility(View.GONE); textView5.setVisibility(View.GONE); textView6.setVisibility(View.GONE); textView7.setVisibility(View.GONE); textView8.setVisibility(View.GONE);
            }
            else {
                boolean withoutTaxis = state.equals("WITHOUT_TAXIS");
                textView4.setVisibility(View.GONE); textView5.setVisibility(View.GONE); textView6.setVisibility(View.GONE); textView7.setVisibility(View.GONE); textView9.setVisibility(View.GONE);
                //ANY OTHER STATUS KEEPS ONLY THE LAST LABEL VISIBLE
                if(!withoutTaxis) {
                    textView8.setVisibility(View.GONE);
                    // RETURNING HERE SKIPS THE FINAL HIDE, SO AN UNRECOGNIZED STATE SHOWS ONLY THE
                    // OTHER-STATUS LABEL.
                    return rowView;
                }
            }
        }
        else {
            textView5.setVisibility(View.GONE); textView6.setVisibility(View.GONE); textView7.setVisibility(View.GONE); textView8.setVisibility(View.GONE); textView9.setVisibility(View.GONE);
        }
        // EVERY KNOWN STATE REACHES THIS LINE, WHICH HIDES THE LABEL THAT ONLY UNRECOGNIZED STATES
        // KEEP.
        textView10.setVisibility(View.GONE);
        return rowView;
    }

}
