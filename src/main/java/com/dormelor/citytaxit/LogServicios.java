package com.dormelor.citytaxit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AppHelper;
import app.model.ServiceRequest;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the cached service log. The list stays empty until the password entered in the startup
 * dialog matches.
 */
public class LogServicios extends AppCompatActivity {

    private AppHelper prefs;
    private Context context;
    /**
     * Holds HashMap rows and is shared with the adapter. Rows are appended in place, so the
     * adapter must be notified after each load.
     */
    private ArrayList items = new ArrayList();
    private SimpleAdapter adapter;
    private EditText searchField;
    private ListView listView;
    private Handler handler;

    /**
     * Display the saved service log after authentication.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_log_servicios);
        initHelpers();
        findViews();
        setupAdapter();
        setupListeners();
        // Runs after the adapter is bound, because a match fills the same items list the adapter
        // already shows.
        showPasswordDialog();
    }

    /**
     * Initialize helper objects, the current context and the handler.
     */
    public void initHelpers() {
        prefs = new AppHelper();
        context = this;
        // Created on the main thread in onCreate, so it binds to the main looper.
        handler = new Handler();
    }

    /**
     * Define the references for locating key interface views, the ListView that
     * displays service log entries and the search field used to filter
     * visible rows.
     */
    public void findViews() {
        listView = findViewById(ResourceIds.d4);
        searchField = findViewById(ResourceIds.h0);
    }

    /**
     * Create the SimpleAdapter that binds the items in the ArrayList to the respective
     * field declared in the row layout and assign it to the ListView via call to setAdapter().
    */
    public void setupAdapter() {
        // Keys and view ids pair by position: the n-th key fills the n-th view, so a new column
        // needs an entry in the same slot of both arrays. The click listener reads coordinates
        // back from i3, t4, h3 and s4, so those ids must stay paired with the coordinate keys.
        adapter = new SimpleAdapter(context, items, LayoutResourceIds.item_log_servicio, new String[] {
                "id",
                "direccion",
                "latitud_taxista",
                "longitud_taxista",
                "latitud_servicio",
                "longitud_servicio",
                "cancelacion",
                "tipo_servicio",
                "fecha",
                "pista",
                "accion_taxista",
                "respuesta_servidor"
                }, new int[] {
                ResourceIds.L2,
                ResourceIds.D1,
                ResourceIds.i3,
                ResourceIds.t4,
                ResourceIds.h3,
                ResourceIds.s4,
                ResourceIds.o0,
                ResourceIds.C8,
                ResourceIds.s2,
                ResourceIds.E5,
                ResourceIds.d,
                ResourceIds.M6});
        listView.setAdapter(adapter);
    }

    /**
     * Display a modal dialog requesting the password to access the application service log.
     * An entry accepted by the helper is checked and the dialog is closed; otherwise a
     * warning message is shown and the dialog stays open.
     */
    public void showPasswordDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(LayoutResourceIds.dialog_log_password);
        dialog.setTitle(getResources().getString(StringIds.r1));
        final EditText passwordField = dialog.findViewById(ResourceIds.q5);
        Button verifyButton = dialog.findViewById(ResourceIds.Z1);

        // Back and outside touches cannot close it, so the list is never shown without going
        // through the button.
        dialog.setCancelable(false);
        dialog.show();

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                String pass=passwordField.getText().toString();
                // Empty input shows a toast and keeps the dialog open. Any non-empty input is
                // checked and the dialog closes whether it matches or not.
                if (prefs.isNotEmpty(pass)) {
                    checkPassword(pass);
                    dialog.dismiss();
                } else {
                    prefs.showToast(getResources().getString(StringIds.s3), context);
                }
            }
        });
    }

    /**
     * Add the required listeners to the key interface components to enable user interaction,
     * add a TextWatcher to the search field to enable search lookups in the log, and set a
     * click listener on the list items to offer directions to the selected service location.
     */
    public void setupListeners() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
                // The method is not used.
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Filter the search adapter and display the matching services.
                LogServicios.this.adapter.getFilter().filter(sequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The method is not used.
            }
        });

        // Coordinates are read from the tapped row's views rather than from items by position, so
        // the right row is used while a filter is active.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Retrieve the coordinates from the list item.
                String driverLatitude = ((TextView)view.findViewById(ResourceIds.i3)).getText().toString();
                String driverLongitude = ((TextView)view.findViewById(ResourceIds.t4)).getText().toString();
                String serviceLatitude = ((TextView)view.findViewById(ResourceIds.h3)).getText().toString();
                String serviceLongitude = ((TextView)view.findViewById(ResourceIds.s4)).getText().toString();

                // Offer the route only when the service location is known.
                if (!serviceLatitude.isEmpty()) {
                    openMaps(driverLatitude, driverLongitude, serviceLatitude, serviceLongitude);
                }
            }

        });
    }

    /**
     * Verify that the matching password is entered, to prevent unauthorized access to
     * sensitive service information. If a match is found, display the available services
     * to the user, otherwise send the user back to the home screen.
     */
    public void checkPassword(String pass) {
        String password = "YOUR_LOG_PASSWORD";
        // Exact, case-sensitive match. A match loads the rows and logs success. A mismatch logs
        // the failure and shows a dialog that leads to Principal.
        if (pass.equals(password)) {
            prefs.showToast(getResources().getString(StringIds.p), context);
            loadServices();
            prefs.logResponse("Log", true, "", "Localhost", context);
        } else {
            prefs.logResponse("Log", false, "Pass Incorrecto", "Localhost", context);

            Intent intent = new Intent(this, Principal.class);
            // SINGLE_TOP reuses Principal if it is already on top of the stack instead of creating
            // another instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            prefs.showDialogWithIntent(getResources().getString(StringIds.I0),
                    getResources().getString(StringIds.r3), getResources().getString(StringIds.c), context,
                    intent,
                    false);
        }
    }

    /**
     * Load the saved service log entries through the helper and display them in the list view.
     */
    public void loadServices() {
        List entries = prefs.loadCachedList(context);

        // Each entry is cast to ServiceRequest, so any other type in the cached list throws
        // ClassCastException. An empty list leaves the view empty.
        for (int i = 0; i < entries.size(); i++) {
            addServiceItem((ServiceRequest) entries.get(i));
        }

        // A single notify after all rows are added, rather than one per row.
        refreshList();
    }

    /**
     * Notify the list adapter that its content has changed.
     */
    public void refreshList() {
        ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Store the specific list item in the ArrayList with each service property assigned to the
     * respective adapter key, for display in the list.
     */
    public void addServiceItem(ServiceRequest info) {
        HashMap item = new HashMap();
        item.put("id", info.getId());
        item.put("direccion", info.getAddress());
        item.put("latitud_taxista", info.getLatitude());
        item.put("longitud_taxista", info.getLongitude());
        item.put("latitud_servicio", info.getHint());
        item.put("longitud_servicio", info.getCity());
        item.put("fecha", info.getDate());
        item.put("cancelacion", info.getCancelStatus());
        item.put("tipo_servicio", info.getValue());
        item.put("pista", info.getTime());
        item.put("accion_taxista", info.getStatus());
        item.put("respuesta_servidor", info.getResponse());
        // The row goes into the list the adapter was built on. Callers must call refreshList
        // afterwards for it to appear.
        this.items.add(item);
    }

    /**
     * Ask for confirmation and then open Google Maps with driving directions from the
     * driver's position to the service location.
     */
    public void openMaps(final String driverLatitude, final String driverLongitude, final String serviceLatitude, final String serviceLongitude) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(StringIds.g5));
        dialog.setMessage(getResources().getString(StringIds.a2));
        dialog.setPositiveButton(getResources().getString(StringIds.j4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Produces, for example, saddr=4.6,-74.1&daddr=4.7,-74.0&mode=driving from the
                    // four row strings.
                    String url = "http://maps.google.com/maps?saddr=" + driverLatitude + "," +
                            driverLongitude + "&daddr=" + serviceLatitude + "," + serviceLongitude + "&mode=driving";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Pins the intent to the Maps app's activity. If it is not installed,
                    // startActivity throws and the catch below drops the tap without feedback.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } catch (Exception exception) {
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(StringIds.r2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

}
