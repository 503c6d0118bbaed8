/*
 * Fetches the driver's service history from the server and lists it, opening a detail screen when
 * a row is tapped. onCreate sets the context and helper, binds the views, starts the GET request
 * and binds the row-click handler. On success the JSON array fills the items field and the
 * adapter, and a label shows the count; on failure the error is logged and shown in a dialog. A
 * row click reads the id shown in that row and looks it up in items.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.dormelor.citytaxit.R;

import app.model.AppHelper;
import app.model.ServiceHistory;

import app.adapters.PlaceArrayAdapter;

import app.net.ApiClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Historial extends AppCompatActivity {

    private ListView servicesListView;
    private TextView servicesNumTV;
    private Context context;
    private ProgressDialog progressDialog;
    private ServiceHistory[] items;
    private PlaceArrayAdapter mAdapter;
    private AppHelper session;

    /**
     * Linear search over the loaded items, comparing ids as strings. Returns the first match, or
     * null when none matches.
     */
    private ServiceHistory findHistoryById(String id) {
        for (int j = 0; j < items.length; j++) {
            ServiceHistory sh = items[j];
            if (sh.getId().equals(id)) {
                return sh;
            }
        }
        return null;
    }

    private void onItemClick(AdapterView<?> adView, View view, int position, long l) {
        TextView textViewId = view.findViewById(R.id.txt_history_id);
        String serviceHistoryId = textViewId.getText().toString();
        ServiceHistory historial = findHistoryById(serviceHistoryId);
        if (historial != null) {
            Intent myIntent = new Intent(context, ServiceHistoryDetail.class);
            // The whole ServiceHistory goes into the Intent as an extra, so the type must be
            // Parcelable or Serializable for this call to compile.
            myIntent.putExtra("serviceHistory", historial);
            startActivity(myIntent);
        } else {
            // A row whose id matches no loaded item shows the generic notice instead of opening
            // anything.
            session.showNotice(context);
        }
    }

    private void onLoadError(VolleyError errorResponse) {
        dismissProgress();
        // The failure is logged under the same label and URL that the success path uses.
        session.logError("Consultar Historial", errorResponse, session.getPaymentUrl(context) + "/service/history", context);
        session.showSimpleDialog(getResources().getString(R.string.consultando_historial_mal_title),
                session.unwrapResponse(errorResponse).getMessage(), getResources().getString(R.string.ok), context);
    }

    private void bindItemClick() {
        servicesListView.setOnItemClickListener((adView, view, position, l) -> {
            onItemClick(adView, view, position, l);
        });
    }

    public void dismissProgress() {
        // Any exception from dismiss is ignored, including a null dialog.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void initState() {
        context = this;
        session = new AppHelper();
    }

    public void showProgress() {
        // The dialog cannot be cancelled, so both request callbacks dismiss it.
        progressDialog = ProgressDialog.show(context, getResources().getString(R.string.espere),
                getResources().getString(R.string.cargando), true, false);
    }

    public void bindViews() {
        servicesListView = findViewById(R.id.ListV);
        servicesNumTV = findViewById(R.id.cant_Historial_TV);
    }

    public void bindAdapter(ServiceHistory[] adapterItems) {
        // The adapter receives the same array held in items, so the rows and the click lookup see
        // the same data.
        mAdapter = new PlaceArrayAdapter(context, 1, adapterItems);
        servicesListView.setAdapter(mAdapter);
    }

    public void loadHistory() {

        showProgress();
        Map<String, String> params = session.buildHeaders(context);
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String success) {
                dismissProgress();
                try {
                    session.logResponse("Consultar Historial", true, "", session.getPaymentUrl(context) + "/service/history", context);
                    // The body must be a JSON array whose elements each hold a "service" object
                    // and a "created_at" string. Any failure here is logged and shows the generic
                    // notice, with no list shown.
                    JSONArray serviciosJsonArray = new JSONArray(success);

                    // An empty array leaves items unset and only shows the no-history text.
                    if (serviciosJsonArray.length() > 0) {
                        items = new ServiceHistory[serviciosJsonArray.length()];
                        // For three elements the label reads the usted_ha_realizado text, then " 3
                        // ", then the viajes text.
                        servicesNumTV.setText(getResources().getString(R.string.usted_ha_realizado) + " " + serviciosJsonArray.length() + " " + getResources().getString(R.string.viajes));
                        for (int i = 0; i < serviciosJsonArray.length(); i++) {

                            JSONObject serviceHistoryObj = serviciosJsonArray.getJSONObject(i);
                            JSONObject serviceObject = serviceHistoryObj.getJSONObject("service");
                            // Each row stores its "service" object together with the outer
                            // element's "created_at" string.
                            items[i] = new ServiceHistory(serviceObject, serviceHistoryObj.getString("created_at"));
                        }
                        bindAdapter(items);
                    } else {
                        servicesNumTV.setText(getResources().getString(R.string.no_hay_historial));
                    }
                } catch (Exception ex) {
                    // The exception text is logged as a failed response, and the generic notice is
                    // shown.
                    session.logResponse("Consultar Historial", false, ex.toString(), session.getPaymentUrl(context) + "/service/history", context);
                    session.showNotice(context);
                }
            }
        };
        Response.ErrorListener error = errorResponse -> {
            onLoadError(errorResponse);
        };
        ApiClient apiClient = new ApiClient(context);
        apiClient.get(session.getPaymentUrl(context) + "/service/history", params, success, error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);
        initState();
        bindViews();
        loadHistory();
        bindItemClick();
    }
}
