/*
 * Registers a street pickup: the driver adds up to four passengers through a dialog, then the list
 * is posted along with the device's stored id and coordinates. When the reply parses, the code
 * chains two server calls, taxi arrival and then user in taxi, each moving on to the next step.
 * Finally it stores an accepted-service record and opens the accepted-service screen. The progress
 * dialog opened in sendService stays up across that chain and is closed only in
 * openAcceptedService or when the reply fails to parse. onCreate must run setupAdapter after
 * initViews, because it attaches to the recycler found there. The passengers list it creates is
 * shared by the dialog, the request body and the passenger-name text.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import app.adapters.CategoryAdapter;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.model.Analytics;
import app.model.AppHelper;
import app.model.Destination;
import app.model.Passenger;
import app.model.TaxiService;
import app.model.ServiceOptions;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetService extends AppCompatActivity {

    private Button requestButton;
    private CategoryAdapter adapter;
    private RecyclerView recycler;
    private ArrayList passengers;
    private Context context;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the worker thread in
     * sendService run back on the UI thread.
     */
    private Handler handler;
    private JSONObject body;
    private AppHelper helper;
    private ProgressDialog progress;
    private LinearLayout container;
    private String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityStreetService);
        setTitle(getString(StringIds.streetServiceTitle));
        initState();
        initViews();
        setupListeners();
        setupAdapter();
        Analytics.getInstance(context).logItemSelected("StreetService");
    }

    private void addPassengerToList(Passenger passenger) {
        passengers.add(passenger);
        adapter.notifyDataSetChanged();
    }

    private void showPassengerDialog() {
        // With four passengers already listed, the dialog is not shown. Counts 0 through 3 still
        // open it, so at most four passengers can be added.
        if(passengers.size() > 3) {
            helper.showToast(getString(StringIds.passengerLimitReached), context);
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.dialogAddPassenger);
        dialog.setCancelable(true);
        dialog.show();

        final TextInputEditText dniInput = dialog.findViewById(ResourceIds.dniInput);
        final TextInputEditText nameInput = dialog.findViewById(ResourceIds.nameInput);
        final TextInputEditText phoneInput = dialog.findViewById(ResourceIds.phoneInput);

        final Button acceptButton = dialog.findViewById(ResourceIds.acceptButton);
        final Button cancelButton = dialog.findViewById(ResourceIds.cancelButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dni = dniInput.getText().toString();
                String name = nameInput.getText().toString();
                String phone = phoneInput.getText().toString();
                // Only empty text is rejected. Returning without dismissing keeps the dialog open
                // so the missing field can be filled in.
                if(dni.isEmpty() || name.isEmpty() || phone.isEmpty()) {
                    new AppHelper().showToast(getString(StringIds.missingFields), context);
                    return;
                }
                // The address is a fixed default string, not user input.
                addPassengerToList(new Passenger(dni, name, getString(StringIds.defaultPassengerAddress), phone));
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void hideProgress() {
        try{
            progress.dismiss();
        }catch (Exception ex) {}
    }

    private void showProgress() {
        progress = ProgressDialog.show(context, getResources().getString(StringIds.loadingTitle), getResources().getString(StringIds.loadingMessage), true,false);
    }

    /**
     * Adds a newline after each name, trailing one included, so passengers named "A" and "B" give
     * "A\nB\n" and an empty list gives "".
     */
    private String buildPassengerList() {
        String names = "";
        for(int i = 0; i < passengers.size(); i++) {
            names += ((Passenger) passengers.get(i)).getName() + "\n";
        }
        return names;
    }

    private void initViews() {
        container = findViewById(ResourceIds.actionView);
        recycler = findViewById(ResourceIds.passengerList);
        recycler.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recycler.setLayoutManager(manager);
        requestButton = findViewById(ResourceIds.sendServiceButton);
    }

    /**
     * Builds what the accepted-service screen reads. serviceProperties is a fixed-position array
     * passed as the "servicio" extra. A TaxiService built from the same values is turned into JSON
     * and stored under "aceptado". Both take the server's address and the stored coordinates and
     * fill most other fields with empty, "false" or placeholder values, so reordering the array
     * changes which field the receiver sees at each index.
     */
    private void openAcceptedService(String serviceId, String phone, String date, String address) {
        hideProgress();
        // Positional service fields handed to the accepted-service screen
        String serviceProperties[] = new String[]{
                serviceId, address, "", "", buildPassengerList(),
                helper.getPreference(context, "latitud"),
                helper.getPreference(context, "longitud"), "2",
                phone, getString(StringIds.serviceLabel), "0", phone,
                "", "", "", "false",
                "false", "false", "false", "false", "false", "false",
                "", "", "", "", "",
                "", "STREET", "5.0", "false",
                "", "", "false", "false", "false",
                "false", "false", "false", "false",
                "false", "false", "NA", "null",
                "null", "null", "CASH", "", ""
        };

        // The service flag and the server-supplied date are stored before the next screen starts.
        helper.persistValue(context, "servicio", "si");
        helper.persistValue(context, "last_service_date", date);

        TaxiService requestPayload = new TaxiService(serviceId, address, address, helper.getPreference(context, "latitud"),
                helper.getPreference(context, "longitud"), phone, "", "", buildPassengerList(), getString(StringIds.serviceLabel),
                "2", "0", "", "", "",
                "", false, false, false,
                false, false, false,
                "", "5.0", "", "",
                false, false, false, false,
                false, false, false, false,
                false, "NA", "null", "null",
                "null", "CASH", "", "", true);
        JSONObject aceptado = null;
        try{
            // Serialised with an empty destination and the "STREET" type. If building or storing
            // the JSON throws, "aceptado" is simply not written and the screen still opens.
            aceptado = requestPayload.toJson(false, new ServiceOptions("", new Destination("", "", "", "", ""), "STREET"));
            helper.persistValue(context, "aceptado", aceptado.toString());
        }catch (Exception ex) {}

        Intent i = new Intent(this, ServicioAceptado.class);
        // The current service id is recorded on Principal.instance only when that reference is
        // set.
        if (Principal.instance != null) {
            Principal.instance.currentServiceId = serviceId;
        }
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("servicio", serviceProperties);
        startActivity(i);
        // Finishing after the start removes this form, so back does not return to the passenger
        // list.
        finish();
    }

    private void setupAdapter() {
        passengers = new ArrayList();
        adapter = new CategoryAdapter(passengers, context);
        recycler.setAdapter(adapter);
    }

    private void initState() {
        context = this;
        helper = new AppHelper();
        handler = new Handler();
    }

    private void setupListeners() {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassengerDialog();
            }
        });

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is blocked until at least one passenger exists, and the
                // missing-fields message is reused for this case.
                if(passengers.isEmpty()) {
                    helper.showToast(getString(StringIds.missingFields), context);
                    return;
                }
                try{
                    sendService();
                }catch (Exception ex) {}
            }
        });
    }

    /**
     * The body carries the stored device id and coordinates plus one object per passenger with
     * dni, name, address and phone. The POST runs on a separate thread. Its reply, taken from the
     * first element of the array postJsonWithToken returns, is stored in the response field and
     * parsed on the UI thread through the handler.
     */
    private void sendService() throws JSONException {
        showProgress();
        body = new JSONObject();
        body.put("device_id", helper.getPreference(context, "identificador"));
        body.put("latitude", helper.getPreference(context, "latitud"));
        body.put("longitude", helper.getPreference(context, "longitud"));
        JSONArray passengerArray = new JSONArray();
        for(int i = 0; i < passengers.size(); i++) {
            JSONObject passengerObject = new JSONObject();
            passengerObject.put("dni", ((Passenger) passengers.get(i)).getDni());
            passengerObject.put("name", ((Passenger) passengers.get(i)).getName());
            passengerObject.put("address", ((Passenger) passengers.get(i)).getAddress());
            passengerObject.put("phone", ((Passenger) passengers.get(i)).getPhone());
            passengerArray.put(passengerObject);
        }
        body.put("passengers", passengerArray);

        String url = helper.getPaymentUrl(context) + "/service/street";

        new Thread(new Runnable() {
            @Override
            public void run() {
                response = (String) helper.postJsonWithToken(body, url, context)[0];
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A reply that is not a JSON object, or lacks any of the four keys,
                            // closes the progress dialog and shows a connection error. Otherwise
                            // the four values start the arrival step.
                            JSONObject json = new JSONObject(response);
                            String serviceId = json.getString("service_id");
                            String phone = json.getString("phone");
                            String date = json.getString("date");
                            String address = json.getString("address");
                            notifyArrival(serviceId, phone, date, address);
                        } catch (Exception ex) {
                            hideProgress();
                            helper.showSimpleDialog(getString(StringIds.alertTitle), getString(StringIds.connectionError), getString(StringIds.acceptText), context);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Last step of the chain: posts the service id, device id and stored coordinates to the core
     * "userintaxi" endpoint with the headers from buildMapsHeaders. Either listener marks
     * state_service as "finish" before the accepted-service screen is opened.
     */
    public void finishService(String serviceId, String phone, String date, String address) {

        ApiClient requester = new ApiClient(context);
        String url;
        url = helper.getCoreUrl(context) + "/api/driver/v2/service/userintaxi";

        HashMap<String, String> params = new HashMap();

        params.put("service_id", serviceId);
        params.put("device_id", helper.getPreference(context, "identificador"));
        params.put("latitude", helper.getPreference(context, "latitud"));
        params.put("longitude", helper.getPreference(context, "longitud"));

        // The accepted-service screen opens whether or not the request succeeds
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                helper.persistValue(context, "state_service", "finish");
                openAcceptedService(serviceId, phone, date, address);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.persistValue(context, "state_service", "finish");
                openAcceptedService(serviceId, phone, date, address );
            }
        };
        requester.post(url, params, helper.buildMapsHeaders(), listener, errorListener);
    }

    /**
     * First step after the street request: posts the same four parameters to the "taxiarrival"
     * endpoint. Either outcome marks state_service as "board" and then calls finishService, so the
     * stored state goes from "board" to "finish".
     */
    public void notifyArrival(String serviceId, String phone, String date, String address) {

        ApiClient requester = new ApiClient(context);
        String url;
        url = helper.getCoreUrl(context) + "/api/driver/v2/service/taxiarrival";

        HashMap<String, String> params = new HashMap();

        params.put("service_id", serviceId);
        params.put("device_id", helper.getPreference(context, "identificador"));
        params.put("latitude", helper.getPreference(context, "latitud"));
        params.put("longitude", helper.getPreference(context, "longitud"));

        // The service is finished next whether or not the request succeeds
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                helper.persistValue(context, "state_service", "board");
                finishService(serviceId, phone, date, address );
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.persistValue(context, "state_service", "board");
                finishService(serviceId, phone, date, address);
            }
        };
        requester.post(url, params, helper.buildMapsHeaders(), listener, errorListener);
    }

}
