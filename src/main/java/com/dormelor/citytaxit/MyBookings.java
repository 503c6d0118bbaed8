package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.BookingArrayAdapter;
import app.model.AppHelper;
import app.model.Reservation;
import app.net.ApiClient;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the reservation history from the server and opens AcceptedBooking for a tapped entry.
 */
public class MyBookings extends AppCompatActivity {

    private AppHelper prefs;
    private Context context;
    private ListView listView;
    private BookingArrayAdapter adapter;
    private ProgressDialog progressDialog;
    private List bookings;
    private ApiClient requester;

    /**
     * Initialize the interface view components and helper objects.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_my_bookings);
        initHelpers();
        findViews();
        setupItemClick();
    }

    /**
     * Fetch the booking history when activity comes into view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from AcceptedBooking refreshes the list. Each call
        // shows a new progress dialog in place of any earlier one.
        loadBookings();
    }

    /**
     * Initialize objects that includes the current activity context,
     * the API client used to request the booking history and the helper.
     */
    private void initHelpers() {
        context = this;
        requester = new ApiClient(this);
        prefs = new AppHelper();
    }

    /**
     * Locate the interface component required to enable user interaction.
     */
    private void findViews() {
        listView = findViewById(ResourceIds.X3);
    }

    /**
     * Open the details of the booking that is clicked in the list.
     */
    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The index order is the contract with AcceptedBooking: 0 service id, 1 address, 2
                // hint, 3 city, 4 reservation date, 5 state.
                String[] service = new String[6];
                // bookings is set only after a non-empty response. Until then no adapter is
                // attached, so there are no rows to click.
                Reservation reservation = (Reservation) bookings.get(position);
                service[0] = reservation.getServiceId();
                service[1] = reservation.getAddress();
                service[2] = reservation.getHint();
                service[3] = reservation.getCity();
                service[4] = reservation.getReservationDate();
                service[5] = reservation.getState();

                Intent intent = new Intent(context, AcceptedBooking.class);
                intent.putExtra("booking", service);
                startActivity(intent);
            }

        });
    }

    /**
     * Create the list adapter for the reservation list and assign it to
     * the respective interface view component.
     */
    private void setBookingAdapter( List bookingList) {
        adapter = new BookingArrayAdapter(context, 1, bookingList);
        listView.setAdapter(adapter);
    }

    /**
     * Remove the progress dialog from the current activity view.
     */
    public void dismissProgress() {
        // Any exception from dismissing, such as a null dialog or a window that is already gone,
        // is ignored.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Show a progress dialog while the booking history is requested
     * from the remote server.
     */
    public void showProgress() {
        // Indeterminate and not cancelable, so only dismissProgress removes it. One still showing
        // from an earlier load is dismissed first, so it does not lose its reference.
        dismissProgress();
        progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.Y4),
                getResources().getString(StringIds.G3), true, false);
    }

    /**
     * Request the booking history from the remote server
     * via call to the "reservation/history" endpoint.
     */
    private void loadBookings() {
        showProgress();
        // The history path is appended to the base URL returned by getPaymentUrl.
        String serverUrl = prefs.getPaymentUrl(context);
        String historyUrl = serverUrl + "/reservation/history";
        Map headers = prefs.buildHeaders(context);

        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse( Object response) {
                // Assumes the client delivers the body as a String.
                parseResponse((String) response);
            }

            public void parseResponse( String jsonResponse) {
                // Remove the progress dialog.
                dismissProgress();

                // Dismissal comes first, so neither an empty result nor a parse failure leaves the
                // dialog showing.
                try {
                    JSONArray jsonArray = new JSONArray(jsonResponse);
                    // An empty array shows a dialog and keeps the previous bookings and adapter.
                    // Malformed JSON shows the generic notice instead.
                    if (jsonArray.length() > 0) {
                        bookings = new Reservation().parseList(jsonArray);
                        setBookingAdapter(bookings);
                    } else {
                        prefs.showSimpleDialog(getResources().getString(StringIds.I0),
                                getResources().getString(StringIds.w2), getResources().getString(StringIds.c), context);
                    }
                } catch (JSONException exception) {
                    prefs.showNotice(context);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                // Remove the progress dialog.
                dismissProgress();
                prefs.showNotice(context);
            }

        };

        // Execute the request via the API client.
        requester.get(historyUrl, headers, successListener, errorListener);
    }



}
