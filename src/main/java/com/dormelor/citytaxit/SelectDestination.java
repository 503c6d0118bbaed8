/*
 * Lets the user pick a new destination for an accepted service and recalculates its fare. Typing
 * more than four characters queries the Places autocomplete endpoint, and the results fill a list
 * through a SimpleAdapter backed by the shared predictions list. Tapping an entry geocodes its
 * place ID and asks for confirmation. On confirm, a progress dialog opens and a worker thread
 * posts the origin, destination and service ID to the fare server. The worker stores the reply in
 * response, then posts FareUpdateRunnable to the main thread, which rewrites the stored accepted
 * service and reopens ServicioAceptado.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.model.AppHelper;
import app.model.Analytics;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class SelectDestination extends AppCompatActivity {

    /**
     * Reply of the last recalculation. It is written on the worker thread and read by
     * FareUpdateRunnable after the handler post; element 0 is cast to String and element 1 to int.
     */
    private Object[] response;
    private AppHelper session;
    private Context context;
    private TextInputEditText searchInput;
    private ListView resultsList;
    private ProgressDialog progressDialog;
    /**
     * Rows for the results list, each a map keyed by descKey, idKey and typeKey. The adapter is
     * built over this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList predictions;
    private ApiClient httpClient;
    private Handler handler;
    /**
     * Map keys that setupAdapter pairs with row views; rows built in setPredictions and
     * showNoPredictions must use these same keys.
     */
    private final String descKey = "desc", idKey = "id", typeKey = "type";
    private SimpleAdapter adapter;
    private LinearLayout mapButton;
    /**
     * Kept in a field because the accept listener is created before the dialog is returned and
     * reads it later to dismiss it.
     */
    private Dialog confirmDialog;
    /**
     * Taken from the launching intent's "service_id" extra and null if that extra is absent. It is
     * sent in the recalculation body and forwarded to the map screen.
     */
    private String serviceId;
    /**
     * inicializar un API Http
     */
    public void initialize() {
        session = new AppHelper();
        context = this;
        // Created during onCreate on the main thread, so it is bound to the main looper;
        // performRecalcRequest uses it to get back onto the UI thread.
        handler = new Handler();
        httpClient = new ApiClient(context);
        predictions = new ArrayList();
        Intent intent = getIntent();
        serviceId = intent.getStringExtra("service_id");
    }

    /**
     * mostrar el cuadro de progreso
     */
    public void showProgress() {
        try {
            // The last two arguments make the dialog indeterminate and not cancelable, so the user
            // can't dismiss it while the fare is recalculated. Any error while showing it is
            // ignored.
            progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.progress_title), getResources().getString(StringIds.progress_message), true, false);
        }catch(Exception e){}
    }

    /**
     * ocultar el cuadro de progreso
     */
    public void dismissProgress() {
        try {
            // Exceptions are ignored, so calling this when showProgress never created a dialog
            // (progressDialog still null) does nothing.
            progressDialog.dismiss();
        } catch (Exception e) {}
    }

    /** Refrescar la lista */
    public void refreshList() {
        ((SimpleAdapter)resultsList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * obtener la ciudad de la posición actual
     */
    public void loadCity() {
        ApiClient httpManager = new ApiClient(context);
        // Reverse-geocodes the user's stored position on the payment server and saves the returned
        // city under "city_geo". Network errors and replies without a city are ignored, leaving
        // the old value in place.
        String serviceUrl = session.getPaymentUrl(context) + "/position/geocoder";
        Map headers = session.buildHeaders(context);
        //Request body
        Map<String, String> params = new HashMap<String, String>();
        // The position comes from the "latitud"/"longitud" preferences, the same values used for
        // prediction bias and as the recalculation origin.
        params.put("latitude", session.getPreference(context, "latitud"));
        params.put("longitude", session.getPreference(context, "longitud"));
        httpManager.post(serviceUrl, params, headers, new Response.Listener() {
            @Override
            public void onResponse(final Object res) {
                handleResponse((String) res);
            }

            public void handleResponse(final String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    String city = json.getString("city");
                    session.persistValue(context, "city_geo", city);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        });
    }

    /** Configurar el adaptador */
    public void setupAdapter() {
        // The from and to arrays pair by position: descKey goes to item_description, idKey to
        // item_id and typeKey to item_type. The item click handler later reads the place ID and
        // text back from these views.
        adapter = new SimpleAdapter(
                context,
                predictions,
                LayoutResourceIds.item_prediction,
                new String[]{descKey, idKey, typeKey},
                new int[]{ResourceIds.item_description, ResourceIds.item_id, ResourceIds.item_type}
        );
        resultsList.setAdapter(adapter);
    }


    /** Obtener referencias a la vista */
    private void bindViews()
    {
        searchInput = findViewById(ResourceIds.search_input);
        resultsList = findViewById(ResourceIds.results_list);
        mapButton = findViewById(ResourceIds.map_button);
        // Must run after the three lookups, since it attaches a listener to each view.
        setListeners();
    }

    /** Escuchar a los eventos */
    private void setListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // A search starts only once the text exceeds four characters, so "Calle" (5) sends
                // a request but "Call" does not. Every later keystroke sends another request.
                if(text.length() > 4)
                    fetchPredictions(searchInput.getText().toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        resultsList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView idTxt = view.findViewById(ResourceIds.item_id);
                        TextView nameTxt = view.findViewById(ResourceIds.item_description);
                        TextView typeTxt = view.findViewById(ResourceIds.item_type);
                        // The placeholder row from showNoPredictions carries the no_results text
                        // and an empty ID; comparing the text keeps it from being geocoded.
                        if(!nameTxt.getText().toString().equals(getResources().getString(StringIds.no_results)))
                            geocodePlace(idTxt.getText().toString(), nameTxt.getText().toString());
                    }
                }
        );

        mapButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SelectDestinationMap.class);
                        // The map-based picker gets the same service ID as this screen.
                        intent.putExtra("service_id", serviceId);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * preparar los datos para un query
     */
    private String encodeQuery(String query) {
        // Whitespace becomes '+' and '#' is dropped, because '#' would start a URL fragment. Other
        // reserved and non-ASCII characters are percent-encoded first. Example: "Calle 10 #5"
        // becomes "Calle+10+5".
        query = Uri.encode(query, " #");
        query = query.replaceAll("\\s","+");
        query = query.replace("#","");
        // Biases results toward the stored position. For example, latitud 4.6 and longitud -74.1
        // append "&location=4.6,-74.1&radius=10000", a 10 km radius. The return value is placed
        // after "&input=", so these become separate query parameters.
        query+= "&location="+session.getPreference(context, "latitud")+","+session.getPreference(context, "longitud");
        query += "&radius=10000";
        return query;
    }

    /**
     * obtener una lista con las predicciones generadas por la descripción
     */
    private void fetchPredictions(String query) {
        //Request url
        String serviceUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_API_KEY&input="+encodeQuery(query);
        //Request success & error
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(final Object res) {
                handleResponse((String) res);
            }

            // A reply with a non-empty "predictions" array replaces the list. An empty array, a
            // missing key or an unparseable body shows the single no-results row instead, and so
            // does a JSONException thrown from setPredictions.
            public void handleResponse(final String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    JSONArray response = json.getJSONArray("predictions");
                    if (response.length() > 0)
                        setPredictions(response);
                    else
                        showNoPredictions();
                } catch (final JSONException e) {
                    showNoPredictions();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // A network error also replaces the list with the no-results row, so a failed
                // search clears the earlier predictions.
                showNoPredictions();
            }
        };

        //Build request
        httpClient.get(serviceUrl, httpClient.defaultHeaders(), successListener, errorListener);
    }
    /**
     * localizar un lugar por su ID y crear un mensaje de confirmación
     */
    private void geocodePlace(String id, final String text) {
        //Request url
        String serviceUrl = "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_API_KEY&place_id="+id;
        //Request success
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(final Object res) {
                handleResponse((String) res);
            }

            public void handleResponse(final String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    JSONArray results = json.getJSONArray("results");
                    // Only the first geocoding result is used. Its geometry.location lat and lng
                    // are read as strings, so a numeric 4.65 becomes "4.65".
                    JSONObject locationObj = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                    String lat = locationObj.getString("lat");
                    String lng = locationObj.getString("lng");
                    showConfirmDialog(lat, lng, text);
                } catch (JSONException e) {
                }
            }
        };
        //Request error
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        };
        //Build request
        httpClient.get(serviceUrl, httpClient.defaultHeaders(), successListener, errorListener);
    }

    /**
     * lanzar una ventana de diálogo para confirmar la acción
     */
    private void showConfirmDialog(final String lat, final String lng, final String text) {
        // The message is prefix, a space, the place text, then the suffix with no space. For
        // example, prefix "Change to", text "Park Ave" and suffix "?" give "Change to Park Ave?".
        confirmDialog = session.showDialogWithDismiss(context, getString(StringIds.dialog_title), getString(StringIds.change_destination_prefix) + " " + text + getString(StringIds.change_destination_suffix),
                getString(StringIds.confirm_accept), getString(StringIds.confirm_cancel), new View.OnClickListener() {
                    @Override
                       public void onClick(View v) {
                        // The confirmation closes before startRecalculation opens the progress
                        // dialog.
                        confirmDialog.dismiss();
                        startRecalculation(lat, lng, text);
                    }
                });
        // Logged when the dialog is shown, before the user accepts or declines.
        Analytics.getInstance(context).logEvent("ChangeDestination");
    }

    /**
     * iniciar el proceso de recalculo de tarifa
     */
    private void startRecalculation(String lat, String lng, String address) {
        try {
            // The progress dialog opens first; FareUpdateRunnable closes it when it handles the
            // reply.
            showProgress();
            sendRecalculate(lat, lng, address);
        } catch (JSONException ex) {
            session.showSimpleDialog(getString(StringIds.dialog_title), getString( StringIds.error_message), getString(StringIds.dialog_ok), context);
        }
    }

    /**
     * enviar la informacion al servidor para realizar el cálculo de la tarifa del viaje
     */
    private void sendRecalculate(String lat, String lng, final String text) throws JSONException {
        //URL
        String serviceUrl = session.getPaymentUrl(context)+"/taximeter/recalculate-offer";
        //Body
        JSONObject body = new JSONObject();
        // The body has the shape {"service_id", "origin": {latitude, longitude}, "destination":
        // {address, latitude, longitude}}, with the origin taken from the stored position.
        body.put("service_id", serviceId);
        //Origin
        JSONObject origin = new JSONObject();
        origin.put("latitude", session.getPreference(context, "latitud"));
        origin.put("longitude", session.getPreference(context, "longitud"));
        //Destination
        JSONObject destination = new JSONObject();
        destination.put("address", text);
        destination.put("latitude", lat);
        destination.put("longitude", lng);
        body.put("origin", origin);
        body.put("destination", destination);
        //Start thread
        // The blocking post runs off the UI thread. Its result comes back through the main-thread
        // handler.
        Thread t = new Thread(() -> performRecalcRequest(body, serviceUrl, text, lat, lng));
        t.start();
    }

    /**
     * enviar la petición y procesar la respuesta en el hilo principal
     */
    private void performRecalcRequest(final JSONObject body, final String serviceUrl, final String address, final String lat, final String lng) {
        // Runs on the worker thread. The reply goes into the response field instead of being
        // passed to the runnable, which reads it back through getResponse; the field is written
        // before the post.
        response = session.postJsonWithToken(body, serviceUrl, context);
        handler.post(new FareUpdateRunnable(this, address, lat, lng));
    }

    /**
     * lanzar un servicio aceptado con los datos modificados
     */
    private void launchAcceptedService(final String newValue, String currencyCode, String address, String lat, String lng) {
        try {
            // Rebuilds the accepted-service record stored under "aceptado" in two forms: a
            // positional String array for the ServicioAceptado intent and an updated JSON copy
            // saved back to preferences. A missing key outside indices 21–29 throws, and the outer
            // catch then skips the whole relaunch.
            JSONObject servicioJSON = new JSONObject(session.getPreference(context, "aceptado"));
            // Positions matter to the receiving screen. The array has 49 entries: indices 21–29
            // start as placeholders and are overwritten below, 43 holds the new fare, 44 the
            // currency code and 45 the literal "null".
            final String[] servicio = new String[]{servicioJSON.getString("id"),
                    servicioJSON.getString("direccion"),
                    servicioJSON.getString("pista"),
                    servicioJSON.getString("ciudad"),
                    servicioJSON.getString("usuario"),
                    servicioJSON.getString("latitud"),
                    servicioJSON.getString("longitud"),
                    servicioJSON.getString("tiempo"),
                    servicioJSON.getString("telefono"),
                    servicioJSON.getString("pago"),
                    servicioJSON.getString("propina"),
                    servicioJSON.getString("telefono"),
                    servicioJSON.getString("model"),
                    servicioJSON.getString("stars"),
                    servicioJSON.getString("hours"),
                    servicioJSON.getString("trunk"),
                    servicioJSON.getString("air"),
                    servicioJSON.getString("glasses"),
                    servicioJSON.getString("pet"),
                    servicioJSON.getString("bike"),
                    servicioJSON.getString("credit_card"),
                    "false", "", "", "", "", "", "", ""
                    , "",
                    servicioJSON.getString("has_promo"),
                    servicioJSON.getString("promo_description"),
                    servicioJSON.getString("promo_value"),
                    servicioJSON.getString("voucher"),
                    servicioJSON.getString("travel"),
                    servicioJSON.getString("mechanic"),
                    servicioJSON.getString("bilingual"),
                    servicioJSON.getString("wheel"),
                    servicioJSON.getString("tourist"),
                    servicioJSON.getString("byHours"),
                    servicioJSON.getString("delivery"),
                    servicioJSON.getString("designated"),
                    servicioJSON.getString("gender"),
                    newValue, currencyCode, "null",
                    servicioJSON.getString("payment_method"),
                    servicioJSON.getString("sign"),
                    servicioJSON.getString("recharges")};

            try {
                // If any of these destination keys is missing, the other indices of 21–29 fall
                // back to defaults; the new address, lat and lng stay.
                servicio[21] = servicioJSON.getString("destination");
                servicio[22] = address;
                servicio[23] = servicioJSON.getString("dest_time");
                servicio[24] = servicioJSON.getString("dest_distance");
                servicio[25] = lat;
                servicio[26] = lng;
                servicio[27] = servicioJSON.getString("push_id");
                servicio[28] = servicioJSON.getString("so");
                servicio[29] = servicioJSON.getString("user_rating");
            } catch (Exception e) {
                // The try may have written some indices before it threw, so every index from 21 to
                // 29 is reset here. Index 21 becomes "false" and 29 becomes "N/A".
                servicio[21] = "false";
                servicio[22] = address;
                servicio[23] = "";
                servicio[24] = "";
                servicio[25] = lat;
                servicio[26] = lng;
                servicio[27] = "";
                servicio[28] = "";
                servicio[29] = "N/A";
            }

            // Parsed again from the same stored string. "change" becomes the string "null",
            // matching index 45 of the array, and price, currency and the destination fields take
            // the new values.
            JSONObject updatedService = new JSONObject(session.getPreference(context, "aceptado"));
            updatedService.remove("change");
            updatedService.remove("price");
            updatedService.remove("currency");
            updatedService.remove("dest_address");
            updatedService.remove("dest_lat");
            updatedService.remove("dest_lng");
            updatedService.put("change", "null");
            updatedService.put("price", newValue);
            updatedService.put("currency", currencyCode);
            updatedService.put("dest_address", address);
            updatedService.put("dest_lat", lat);
            updatedService.put("dest_lng", lng);
            // Saved before the new screen starts, so any later read of "aceptado" carries the new
            // price, currency and destination.
            session.persistValue(context, "aceptado", updatedService.toString());

            Intent intent = new Intent(context, ServicioAceptado.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing ServicioAceptado in the back stack is
            // reused and receives the intent, and the activities above it are closed; finish()
            // then closes this picker.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("servicio", servicio);
            startActivity(intent);
            finish();
        } catch (Exception e) { }
    }
    /**
     * Llenar la lista con las predicciones
     */
    private void setPredictions(JSONArray response) throws JSONException {
        // Clearing first makes each successful search replace the rows instead of appending. A row
        // missing place_id or description throws mid-loop, and the caller then shows the
        // no-results row.
        predictions.clear();
        for(int i = 0; i < response.length(); i++) {
            String googleId = response.getJSONObject(i).getString("place_id");
            String description = response.getJSONObject(i).getString("description");
            HashMap m = new HashMap();
            m.put(idKey, googleId);
            m.put(descKey, description);
            m.put(typeKey, "");
            predictions.add(m);
        }
        // The adapter shares the predictions list, so notifying it is enough to redraw the new
        // rows.
        refreshList();
    }

    /**
     * Desplegar un mensaje cuando no hay resultados
     */
    private void showNoPredictions() {
        try {
            // Replaces every row with one that has the no_results text and an empty ID; the item
            // click listener recognises it by that text.
            predictions.clear();
            HashMap m = new HashMap();
            m.put(idKey, "");
            m.put(descKey, getResources().getString(StringIds.no_results));
            m.put(typeKey, "");
            predictions.add(m);
            refreshList();
        }catch (Exception e) { }
    }
    /** Lifecycle method: on create */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_select_destination);
        // Order matters here. initialize creates session, context and predictions, which
        // bindViews' listeners and setupAdapter use; setupAdapter needs resultsList from
        // bindViews; loadCity needs session.
        initialize();
        bindViews();
        setupAdapter();
        loadCity();
        Analytics.getInstance(context).logItemSelected("SelectDestination");
    }

    /** Lifecycle method: on resume */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * These package-level static accessors let FareUpdateRunnable reach this instance's private
     * state and methods.
     */
    static Context getContext(SelectDestination instance) {
        return instance.context;
    }

    static Dialog getConfirmDialog(SelectDestination instance) {
        return instance.confirmDialog;
    }

    static AppHelper getSession(SelectDestination instance) {
        return instance.session;
    }

    static Object[] getResponse(SelectDestination instance) {
        return instance.response;
    }

    static TextInputEditText getSearchInput(SelectDestination instance) {
        return instance.searchInput;
    }

    static String getServiceId(SelectDestination instance) {
        return instance.serviceId;
    }

    /**
     * Goes through startRecalculation, so it also opens the progress dialog before sending.
     */
    static void recalculateFare(SelectDestination instance, String lat, String lng, String address) {
        instance.startRecalculation(lat, lng, address);
    }

    static void geocodePlace(SelectDestination instance, String idTxt, String nameTxt) {
        instance.geocodePlace(idTxt, nameTxt);
    }

    static void fetchPredictions(SelectDestination instance, String s) {
        instance.fetchPredictions(s);
    }

    /**
     * Called from FareUpdateRunnable on the main thread; it persists the updated service, starts
     * ServicioAceptado and finishes this activity.
     */
    static void launchAcceptedService(SelectDestination instance, String newFare, String currencyCode, String address, String lat, String lng) {
        instance.launchAcceptedService(newFare, currencyCode, address, lat, lng);
    }

    static void showConfirmDialog(SelectDestination instance, String lat, String lng, String text) {
        instance.showConfirmDialog(lat, lng, text);
    }

    static void setPredictions(SelectDestination instance, JSONArray rq) throws JSONException {
        instance.setPredictions(rq);
    }

    static void showNoPredictions(SelectDestination instance) {
        instance.showNoPredictions();
    }
}
