/*
 * Runs the driver login screen. onCreate calls initialize, which sets up the shared request queue,
 * the AppHelper storage, device info and a Firebase "topics" reference, then starts the permission
 * flow; that flow fetches the push token once location and notifications are granted. Each
 * onResume fetches the server base URLs and stores them, falling back to built-in defaults, and
 * may prompt for an update. The login button posts the entered ID. A matching reply has its
 * driver, vehicle and enterprise settings written to preferences, then queues a suspension check,
 * subscribes to messaging topics and replaces this screen with Principal. deviceId and pushToken
 * fill in asynchronously, so login sends whatever they hold when the button is pressed.
 */
package com.dormelor.citytaxit;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.TypedResourceIds;

import app.model.AppConfig;
import app.model.AppHelper;
import app.model.Analytics;

import app.net.ApiClient;

import network.RequestQueueProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

/**
 * Every handler relies on fields that initialize fills from onCreate, so none of them may run
 * before onCreate has finished.
 */
public class Inicio extends AppCompatActivity {

    /**
     * Set to this activity in initialize and passed to every storage, dialog and request call.
     */
    private Context context;
    /**
     * Process-wide Volley queue from RequestQueueProvider; fetchServerUrls and checkSuspension add
     * to it, while login goes through ApiClient instead.
     */
    private RequestQueue requestQueue;
    /**
     * Stays null until showProgress runs; dismissProgress tolerates that.
     */
    private ProgressDialog progressDialog;
    private AppHelper storage;
    /**
     * Read in initialize and read again once permissions are granted; login sends it as device_id,
     * and a successful login stores it under device_id_saved and device_id.
     */
    private String deviceId;
    /**
     * Only index 1 is used, stored as device_name once the server URLs parse.
     */
    private String[] deviceNames;
    /**
     * login reads indexes 0, 1 and 3 as make, reference and so, so the array must have at least
     * four entries or the login click throws before any request is made.
     */
    private String[] appInfo;
    private FirebaseDatabase database;
    /**
     * Node under which subscribeTopic writes one child per subscribed topic.
     */
    private DatabaseReference topicsReference;
    /**
     * Starts empty so a login made before the token arrives still has a value to send;
     * onPushTokenReceived replaces it.
     */
    private String pushToken = "";
    /**
     * Requested together under request code 2301. POST_NOTIFICATIONS is listed for every SDK, but
     * hasNotificationPermission treats it as granted below API 33.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.POST_NOTIFICATIONS
    };
    /**
     * Requested on its own under code 1609, and only after the 2301 set is granted while the
     * SENSITIVE preference is "true".
     */
    private static final String[] backgroundPermissions = new String[]{
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };
    private boolean dynamic_taximeter = false;

    /**
     * The exception is swallowed, so a call with no dialog yet (null field) or an already
     * dismissed one does nothing; both login handlers call it first.
     */
    public void dismissProgress() {
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception e) {}
    }

    /**
     * The token arrives asynchronously in onPushTokenReceived. Until then pushToken stays empty,
     * which is what login sends if pressed earlier.
     */
    public void fetchPushToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onPushTokenReceived(task));
    }

    /**
     * Order matters: context has to be set before any storage call, and checkPermissions runs last
     * because it uses storage and context and may start the token fetch.
     */
    public void initialize() {
        context = this;
        requestQueue = RequestQueueProvider.getInstance(this)
                .getRequestQueue();
        storage = new AppHelper();
        deviceNames = storage.getDeviceInfo();
        database = FirebaseDatabase.getInstance();
        topicsReference = database.getReference("topics");
        appInfo = storage.getDeviceInfo();

        // Read here even if permissions are still missing; checkPermissions and
        // onRequestPermissionsResult read it again after a grant.
        deviceId = storage.getDeviceId(context);
        checkPermissions();
    }

    /**
     * Indeterminate and not cancelable, so the dialog stays until dismissProgress is called by the
     * login handlers.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.progress_title),
                getResources().getString(StringIds.progress_message), true, false);
    }

    /**
     * "busy" is persisted before the start so it is already set when Principal opens; finish
     * removes the login screen so Back does not return to it.
     */
    public void openPrincipal() {
        storage.persistValue(context, "estado", "busy");
        Intent intent = new Intent(this, Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on every onResume. The JSON at the environment URL supplies the base URLs that later
     * requests read through storage.
     */
    public void fetchServerUrls() {
        String url = AppConfig.getEnvironmentUrl(context);

        // Only a notice; the URL comes from AppConfig.getEnvironmentUrl whatever the environment
        // is.
        if (storage.getEnv(context).equals("staging")) {
            storage.showToast("Ambiente Actual es staging", context);
        }

        Request request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responseString) {
                        // Every key is read before anything is written, so a missing key or
                        // malformed JSON stores the complete default set below rather than a mix
                        // of server and default values.
                        try {
                            JSONObject responseObject = new JSONObject(responseString);

                            String coreBaseUrl = responseObject.getString("core");
                            String socketBaseUrl = responseObject.getString("socket");

                            String positionBaseUrl = responseObject.getString("api_posicion");

                            // Reads "core" again, so url_php always receives the same value as
                            // core.
                            String routeBaseUrl = responseObject.getString("core");
                            String paymentBaseUrl = responseObject.getString("conductor");
                            String taxiaBaseUrl = responseObject.getString("url_taxia");
                            String taxiaPlusBaseUrl = responseObject.getString("taxia_plus");
                            String hereBaseUrl = responseObject.getString("here");

                            storage.persistValue(context, "core", coreBaseUrl);
                            storage.persistValue(context, "sockets", socketBaseUrl);
                            storage.persistValue(context, "url_posicion", positionBaseUrl);
                            storage.persistValue(context, "url_pagos", paymentBaseUrl);
                            storage.persistValue(context, "url_php", routeBaseUrl);
                            storage.persistValue(context, "url_taxia", taxiaBaseUrl);
                            storage.persistValue(context, "taxia_plus", taxiaPlusBaseUrl);
                            storage.persistValue(context, "here", hereBaseUrl);

                            // An exception here also lands in the outer catch, which then
                            // overwrites the eight URLs just saved with the defaults.
                            storage.persistValue(context, "device_name", deviceNames[1]);

                            // Separate try: a missing or non-numeric new_version only skips the
                            // update prompt and leaves the saved URLs alone.
                            try {
                                String newVersion = responseObject.getString("new_version");
                                // The versions are compared as numbers. A server value of "7.0"
                                // exceeds 6.99999999991 and shows the prompt; "6.9" does not.
                                Double version = Double.valueOf(newVersion);
                                Double currentVersion = Double.valueOf("6.99999999991");

                                if (version > currentVersion) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.dormelor.citytaxit&hl=es"));
                                    // The dialog carries an intent that opens the app's store
                                    // listing.
                                    storage.showDialogWithIntent(getResources().getString(StringIds.update_title),
                                            getResources().getString(StringIds.update_message),
                                            getResources().getString(StringIds.update_button), context, intent,
                                            true);
                                }
                            } catch (Exception e) {}
                        } catch (Exception e) {
                            // Fallback for malformed JSON or any missing key above; url_taxia
                            // takes AppConfig.baseUrl instead of a literal.
                            storage.persistValue(context, "core", "https://api.service.example");
                            storage.persistValue(context, "sockets", "https://websockets.service.example");
                            storage.persistValue(context, "url_posicion", "https://apilocations.service.example");
                            storage.persistValue(context, "url_pagos", "https://driver.service.example");
                            storage.persistValue(context, "url_php", "https://api.service.example");
                            storage.persistValue(context, "url_taxia", AppConfig.baseUrl);
                            storage.persistValue(context, "taxia_plus", "https://plus.service.example");
                            storage.persistValue(context, "here", "https://here.service.example");
                        }
                    }

                },
                new Response.ErrorListener() {

                    // On a network failure nothing is written, so any URLs stored by an earlier
                    // run stay in effect.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {

            // Uses buildMapsHeaders, not the buildHeaders used by the suspension request.
            @Override
            public Map<String, String> getHeaders() {

                return storage.buildMapsHeaders();
            }

            // Empty map; Volley only sends params as a body for POST or PUT, so this GET sends
            // none either way.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        // 30 s timeout, one retry, backoff multiplier 1; Volley adds timeout times multiplier on
        // each retry, so the retry waits up to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));

        requestQueue.add(request);
    }

    /**
     * The screen is not finished, so Back returns here from registration.
     */
    public void openRegistration() {
        startActivity(new Intent(this, Registro.class));
    }

    /**
     * Queued after a successful login right before openPrincipal, which does not wait. The
     * response can therefore arrive after estado was set to "busy" and overwrite it with
     * "suspendido". A false result never clears an earlier suspension.
     */
    public void checkSuspension() {
        String url = storage.getPaymentUrl(context) + "/device/suspension";

        Request request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responseString) {
                        try {
                            // Success is logged before parsing, so a malformed body produces a
                            // success entry followed by a failure entry.
                            storage.logResponse("Verificar Suspension", true, "", url, context);

                            JSONObject responseObject = new JSONObject(responseString);
                            String suspended = responseObject.getString("suspended");
                            // Boolean.valueOf is true only for "true", ignoring case; "1" or "yes"
                            // leave the state unchanged.
                            if (Boolean.valueOf(suspended)) {
                                storage.persistValue(context, "estado", "suspendido");
                            }

                        } catch (Exception e) {
                            storage.logResponse("Verificar Suspension", false, e.toString(), url, context);
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are only logged; estado is not touched.
                        storage.logError("Verificar Suspension", error, url, context);
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                return storage.buildHeaders(context);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        // No retries: a single attempt with a 30 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));

        requestQueue.add(request);
    }

    /**
     * Takes a View so the layout can bind it as a click handler; it only closes the screen.
     */
    public void atras(View view) {
        finish();
    }

    /**
     * Connectivity is checked before the ID, so with no network the user sees the connection
     * message even for an empty field. The ID is trimmed later inside login.
     */
    public void iniciar(View view) {
        TextInputEditText campoCedula = findViewById(ResourceIds.driver_id_input);
        String ced = campoCedula.getText().toString();

        if (storage.isNetworkConnected(context)) {
            if (storage.isNotEmpty(ced)) {
                login(ced);
            } else {
                storage.showToast(getResources().getString(StringIds.invalid_id_message), context);
            }
        } else {
            storage.showToast(getResources().getString(StringIds.no_connection_message), context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before initialize, because later handlers look up views in it.
        setContentView(LayoutResourceIds.activity_inicio);
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(TypedResourceIds.menu_inicio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each matched id starts its screen and returns true to consume the event; anything else
        // goes to the default handling.
        int id = item.getItemId();

        if (id == ResourceIds.action_register) {
            openRegistration();
            return true;
        }

        if (id == ResourceIds.action_signup) {
            openSignup();
            return true;
        }

        if (id == ResourceIds.action_signup_lite) {
            startActivity(new Intent(context, SignUpLite.class));
            return true;
        }

        if (id == ResourceIds.action_signup_form) {
            startActivity(new Intent(context, SignUpForm.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSignup() {
        Intent intent = new Intent(context, ValidatePhone.class);
        // The "from" extra with value online_signup is for ValidatePhone to read.
        intent.putExtra("from", "online_signup");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also follows onCreate, so the URLs are fetched on first launch as well as on
        // every return to this screen.
        fetchServerUrls();

        // The returned ID is discarded here; the deviceId field is not updated.
        storage.getDeviceId(context);
    }

    private boolean hasPermission(String permission) {
        try {
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            // A failed check counts as granted
            return true;
        }
    }

    private boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Below API 33 notification posting needs no runtime grant, so it counts as held.
     */
    private boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(Manifest.permission.POST_NOTIFICATIONS);
        }

        return true;
    }

    private boolean hasBackgroundLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * If either location or notifications is missing, the system's rationale flag for background
     * location picks the path. When it is false (never asked, or told not to ask again) the
     * required set is requested at once; otherwise the custom dialog runs first, records SENSITIVE
     * and then requests the same set. With both granted, the device ID is read again and the push
     * token fetched. Any exception only reads the device ID, so no token is fetched on that path.
     */
    private void checkPermissions() {
        try {
            if (!hasLocationPermission() || !hasNotificationPermission()) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    requestPermissions(requiredPermissions, 2301);
                } else {
                    showBackgroundLocationDialog();
                }
            } else {
                deviceId = storage.getDeviceId(context);

                fetchPushToken();
            }
        } catch (Exception e) {
            deviceId = storage.getDeviceId(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grantResults array is ignored; each branch re-checks the live permission state
        // instead.
        switch (requestCode) {
            case 2301:
                // Both permissions must be held to continue; denying either shows the denial
                // dialog and fetches no token.
                if (hasLocationPermission() && hasNotificationPermission()) {
                    deviceId = storage.getDeviceId(context);

                    fetchPushToken();

                    // Background location is requested only when the dialog stored "true"; "false"
                    // or a never-set preference skips it.
                    if (storage.getPreference(context, "SENSITIVE").equals("true")) {
                        ActivityCompat.requestPermissions(this, backgroundPermissions, 1609);
                    }
                } else {
                    storage.showSimpleDialog(getString(StringIds.permissions_title),
                            getString(StringIds.permissions_denied_message),
                            getString(StringIds.accept), context);
                }
                break;
            // Nothing to do for the background-location answer itself; execution falls through to
            // the check below.
            case 1609:

                break;
            default:
                // Unknown request codes return early, so they never reach the background-location
                // dialog.
                return;
        }

        // Runs after both codes, so after a 2301 result this dialog also appears when background
        // location was granted earlier.
        if (hasBackgroundLocationPermission()) {
            storage.showSimpleDialog(getString(StringIds.permissions_title),
                    getString(StringIds.background_location_message),
                    getString(StringIds.background_location_button), context);
        }
    }

    /**
     * The dialog cannot be dismissed by Back or by tapping outside, so one of its two buttons
     * always runs. Both request the same permission set; the only difference is the SENSITIVE
     * value, which decides whether background location is asked for after the grant.
     */
    private void showBackgroundLocationDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.dialog_background_location);
        dialog.setCancelable(false);
        dialog.show();

        Button bAceptar = dialog.findViewById(ResourceIds.accept_button);
        Button bCancelar = dialog.findViewById(ResourceIds.cancel_button);

        bAceptar.setOnClickListener((v) ->  {
            dialog.dismiss();
            storage.persistValue(context, "SENSITIVE", "true");
            requestPermissions(requiredPermissions, 2301);
        });

        bCancelar.setOnClickListener((v) -> {
            dialog.dismiss();
            storage.persistValue(context, "SENSITIVE", "false");
            requestPermissions(requiredPermissions, 2301);
        });
    }


    /**
     * A failed task leaves both pushToken and the stored "push" value as they were.
     */
    private void onPushTokenReceived(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }

        pushToken = task.getResult();
        storage.persistValue(context, "push", pushToken);
    }

    /**
     * The progress dialog is hidden first, so every exit path below leaves it dismissed. Fields
     * read outside a try are required: if one is missing the whole login reports an error, yet
     * values already persisted before that point, such as token and device_id_saved, stay stored.
     */
    private void handleLoginResponse(String ced, String response) {
        dismissProgress();
        try {
            JSONObject jObject = new JSONObject(response);
            String token = jObject.getString("token");
            String driverId = jObject.getString("driver_id");

            // The reply counts only if its driver_id equals the trimmed input; for example, typing
            // " 123 " matches "123". A mismatch shows the login error and stores nothing.
            if (driverId.equals(ced.trim())) {
                storage.persistValue(context, "token", token);
                storage.persistValue(context, "device_id_saved", deviceId);

                String lastServiceDate = jObject.getString("date");
                storage.persistValue(context, "last_service_date", lastServiceDate);

                JSONObject driverObject = jObject.getJSONObject("driver");
                JSONObject taxiObject = jObject.getJSONObject("taxi");

                String id = jObject.getString("id");

                String rh = driverObject.getString("rh");
                String telefono = driverObject.getString("phone");
                String credit_card = driverObject.getString("credit_card");
                String voucher = driverObject.getString("voucher");
                String pet = driverObject.getString("pet");
                String birthday = driverObject.getString("birthday");
                String promoCode = driverObject.getString("code");

                String qualification = driverObject.getString("qualification");

                String photo = driverObject.getString("photo");

                String fullName = driverObject.getString("name") + " " + driverObject.getString("lastname");

                String lateral = taxiObject.getString("lateral");
                String placa = taxiObject.getString("placa");
                String modelo = taxiObject.getString("model");
                String air = taxiObject.getString("air");
                String glasses = taxiObject.getString("glasses");
                String bike_rack = taxiObject.getString("bike_rack");
                String trunk = taxiObject.getString("trunk");
                String category = taxiObject.getString("class");

                // Stored as empty strings when the partner block is absent or malformed.
                String bancolombiaPartner = "";
                String balanceCapacity = "";

                try {
                    bancolombiaPartner = driverObject.getString("bancolombia_bank_partner");

                    // The balance capacity is read only for the exact string "true"; otherwise it
                    // stays empty.
                    if (bancolombiaPartner.equals("true")) {
                        JSONObject correspondent = driverObject.getJSONObject("bancolombia_correspondent");
                        balanceCapacity = correspondent.getString("balance_capacity");
                    }
                } catch (Exception e) {}

                String feature_travel = "";
                String feature_mechanic = "";
                String feature_bilingual = "";
                String feature_wheel_chairs = "";
                String feature_tourist_guide = "";
                String feature_delivery_service = "";
                String feature_designated_driver = "";
                String gender = "";
                // All eight values are read before any is written, so one missing key leaves every
                // previously stored feature and gender value as it was.
                try {
                    JSONObject featuresObject = driverObject.getJSONObject("features");
                    feature_travel = featuresObject.getString("travel");
                    feature_mechanic = featuresObject.getString("mechanic");
                    feature_bilingual = featuresObject.getString("bilingual");
                    feature_wheel_chairs = featuresObject.getString("wheel_chairs");
                    feature_tourist_guide = featuresObject.getString("tourist_guide");
                    feature_delivery_service = featuresObject.getString("delivery_service");
                    feature_designated_driver = featuresObject.getString("designated_driver");

                    gender = driverObject.getString("gender");

                    storage.persistValue(context, "travel", feature_travel);
                    storage.persistValue(context, "mechanic", feature_mechanic);
                    storage.persistValue(context, "bilingual", feature_bilingual);
                    storage.persistValue(context, "wheel", feature_wheel_chairs);
                    storage.persistValue(context, "tourist", feature_tourist_guide);
                    storage.persistValue(context, "delivery", feature_delivery_service);
                    storage.persistValue(context, "designated", feature_designated_driver);
                    storage.persistValue(context, "gender", gender);
                } catch (Exception e) {}
                // Required: a missing reference, make, company, domain or setting object fails the
                // whole login at this point.
                JSONObject referenceObject = taxiObject.getJSONObject("reference");
                String reference = referenceObject.getString("name");
                JSONObject makeObject = referenceObject.getJSONObject("make");
                String make = makeObject.getString("name");

                JSONObject companyObject = taxiObject.getJSONObject("company");

                String domainId = companyObject.getString("domain_id");

                JSONObject domainObject = companyObject.getJSONObject("domain");
                JSONObject settingObject = domainObject.getJSONObject("setting");

                String seconds_no_service = settingObject.getString("seconds_no_service");
                String offert_ligth = settingObject.getString("offert_ligth");
                String show_user_phone = settingObject.getString("show_user_phone");
                String take_service_time = settingObject.getString("take_service_time");

                JSONObject packageObject = taxiObject.getJSONObject("communication_package");

                String packageName = packageObject.getString("name");

                JSONObject enterpriseObject = packageObject.getJSONObject("enterprise");

                String enterpriseName = enterpriseObject.getString("name");
                String enterpriseId = enterpriseObject.getString("id");
                String enterprisePhoto =  enterpriseObject.getString("photo");
                String enterpriseWatermark = enterpriseObject.getString("watermark");

                // A missing maximum also resets the minimum to "0"
                String recharge_min_value;
                // Defaults apply when the keys are missing: with no minimum, the maximum is never
                // read, giving min "0" and max "1000000".
                String recharge_max_value = "1000000";
                try {
                    recharge_min_value = enterpriseObject.getString("recharge_min_value");
                    recharge_max_value = enterpriseObject.getString("recharge_max_value");
                } catch (Exception e) {
                    recharge_min_value = "0";
                }
                String hasZones = domainObject.getString("has_zones");
                String updatedAt = domainObject.getString("updated_at");

                // Optional domain flags keep these defaults when absent; note that has_taximeter
                // defaults to "0" while the others default to "false".
                String has_taximeter = "0";
                try {
                    has_taximeter = domainObject.getString("has_taximeter");
                } catch (Exception e) {}

                String has_distance_taximeter = "false";
                try {
                    has_distance_taximeter = domainObject.getString("has_distance_taximeter");
                } catch (Exception e) {}

                String dynamic_taximeter = "false";
                try {
                    dynamic_taximeter = enterpriseObject.getString("dynamic_taximeter");
                } catch (Exception e) {}

                // Unlike the features block, each value is persisted as soon as it is read, so a
                // missing later key leaves the earlier ones of this block written.
                try {
                    JSONObject typeObject = taxiObject.getJSONObject("vehicle_type");
                    JSONObject typeFareObject = typeObject.getJSONObject("vehicle_type_fare");

                    String type_public = typeObject.getString("public");
                    storage.persistValue(context, "is_public", type_public);
                    String type_id = typeObject.getString("id");
                    storage.persistValue(context, "vehicle_type_id", type_id);
                    String type_fare_id = typeFareObject.getString("id");
                    storage.persistValue(context, "vehicle_type_fare_id", type_fare_id);
                    String type_fare_km_cost = typeFareObject.getString("kilometer_cost");
                    storage.persistValue(context, "costo_kilometro", type_fare_km_cost);
                    String type_fare_min_cost = typeFareObject.getString("minimum_cost");
                    storage.persistValue(context, "tarifa_minima", type_fare_min_cost);
                    String type_fare_stopped_cost = typeFareObject.getString("cost_time_stoped");
                    storage.persistValue(context, "valor_por_tiempo_detenido", type_fare_stopped_cost);
                    String type_fare_flag = typeFareObject.getString("flag");
                    storage.persistValue(context, "valor_inicial", type_fare_flag);
                    String type_fare_stopped_time = typeFareObject.getString("stopped_time");
                    storage.persistValue(context, "stopped_time", type_fare_stopped_time);
                    // Stored as the JSON array's text so later readers can parse it back.
                    String type_fare_charges = typeFareObject.getJSONArray("vehicle_type_fare_charges").toString();
                    storage.persistValue(context, "charges", type_fare_charges);
                } catch (Exception e) {}

                // Session time falls back to "8" when the setting is missing.
                String time_session = "8";
                try {
                    time_session = settingObject.getString("time_session");
                } catch (Exception e) {}

                storage.persistValue(context, "tiempo_sesion", time_session);
                storage.persistValue(context, "paquete", packageName);

                storage.persistValue(context, "nombre_empresa", enterpriseName);
                storage.persistValue(context, "id_empresa", enterpriseId);

                storage.persistValue(context, "foto_empresa", enterprisePhoto);
                storage.persistValue(context, "foto_empresa_agua", enterpriseWatermark);

                storage.persistValue(context, "rh", rh);
                storage.persistValue(context, "telefono", telefono);
                storage.persistValue(context, "foto", photo);
                storage.persistValue(context, "nombre", fullName);
                storage.persistValue(context, "lateral", lateral);
                storage.persistValue(context, "placa", placa);
                storage.persistValue(context, "modelo", modelo);
                storage.persistValue(context, "referencia", reference);
                storage.persistValue(context, "marca", make);
                storage.persistValue(context, "identificador", id);
                storage.persistValue(context, "cedula", driverId);
                storage.persistValue(context, "dominio", domainId);
                storage.persistValue(context, "segundos_sin_servicio", seconds_no_service);
                storage.persistValue(context, "luz_oferta", offert_ligth);
                storage.persistValue(context, "show_user_phone", show_user_phone);
                storage.persistValue(context, "take_service_time", take_service_time);

                storage.persistValue(context, "has_zones", hasZones);
                storage.persistValue(context, "domain_date", updatedAt);

                storage.persistValue(context, "has_taximeter", has_taximeter);
                storage.persistValue(context, "has_distance_taximeter", has_distance_taximeter);
                storage.persistValue(context, "dynamic_taximeter", dynamic_taximeter);

                storage.persistValue(context, "trunk", trunk);
                storage.persistValue(context, "air", air);
                storage.persistValue(context, "glasses", glasses);
                storage.persistValue(context, "pet", pet);
                storage.persistValue(context, "credit_card", credit_card);
                storage.persistValue(context, "voucher", voucher);
                storage.persistValue(context, "qualification", qualification);
                storage.persistValue(context, "bike_rack", bike_rack);
                storage.persistValue(context, "promo_code", promoCode);
                storage.persistValue(context, "class", category);

                storage.persistValue(context, "bancolombia_bank_partner", bancolombiaPartner);
                storage.persistValue(context, "balance_capacity", balanceCapacity);

                // Required: a missing driver_reward fails the login after most fields above have
                // already been stored.
                String driver_reward = enterpriseObject.getString("driver_reward");
                storage.persistValue(context, "reward", driver_reward);

                storage.persistValue(context, "min_recharge_value", recharge_min_value);
                storage.persistValue(context, "max_recharge_value", recharge_max_value);

                JSONObject taxiPaymentTypeObject = taxiObject.getJSONObject("taxi_payment_type");

                String paymentType = taxiPaymentTypeObject.getString("type");

                String pppPayment = enterpriseObject.getString("check_ppp_payment");
                String debt = enterpriseObject.getString("service_payment_debt");
                String establishment = driverObject.getString("establishment");

                // Service value falls back to "400" when the config object or key is missing.
                String serviceValue = "400";
                try {
                    JSONObject configObject = enterpriseObject.getJSONObject("config");
                    serviceValue = configObject.getString("service_value");
                } catch (Exception e) {}

                storage.persistValue(context, "payment_type", paymentType);
                storage.persistValue(context, "check_payment", pppPayment);
                storage.persistValue(context, "debt", debt);
                storage.persistValue(context, "establishment", establishment);
                storage.persistValue(context, "service_value", serviceValue);
                storage.persistValue(context, "device_id", deviceId);

                // The raw array is stored first because saveAccounts reads it back from
                // preferences. If the array is missing, saveAccounts is skipped and the previous
                // account lists remain.
                try {
                    JSONArray accountsArray = driverObject.getJSONArray("driver_bank_accounts");
                    String accountsString = accountsArray.toString();

                    storage.persistValue(context, "accounts", accountsString);
                    saveAccounts();
                } catch (Exception e) {}

                String muverang = "false";
                try {
                    muverang = driverObject.getString("muverang");
                } catch (Exception e) {}

                storage.persistValue(context, "muverang", muverang);

                // Stored under the ID as typed, not the trimmed one used for the comparison.
                saveBirthday(birthday, ced);

                // Success is logged before the suspension check and navigation start.
                storage.logResponse("Login", true, "", storage.getPaymentUrl(context) + "/login", context);
                checkSuspension();

                storage.persistValue(context, "offers", "on");

                // Both topic subscription and the suspension check run asynchronously;
                // openPrincipal proceeds without waiting for them.
                subscribeToTopics(domainId, enterpriseName);
                openPrincipal();
            } else {
                storage.showSimpleDialog(getResources().getString(StringIds.error_title),
                        getResources().getString(StringIds.login_error_message),
                        getResources().getString(StringIds.accept), context);
            }
        } catch (Exception e) {
            storage.showSimpleDialog(getResources().getString(StringIds.error_title),
                    getResources().getString(StringIds.login_error_message),
                    getResources().getString(StringIds.accept), context);
            storage.logResponse("Login", false, e.toString(), storage.getPaymentUrl(context) + "/login", context);
        }
    }

    /**
     * Dispatches on the HTTP status: 400 shows the server's own message, 422 a fixed rejection
     * message, and anything else, or a failure while handling, a generic notice.
     */
    private void handleLoginError(VolleyError error) {
        dismissProgress();
        try {
            int errorCode = storage.getErrorCode(error);
            storage.logResponse("Login", false, errorCode + "", storage.getPaymentUrl(context) + "/login", context);
            if (errorCode == 400) {
                try {
                    // Only the first key's first message is shown; for example, {"driver_id":["not
                    // found"]} shows "not found". A body of any other shape falls back to the
                    // generic request error.
                    String response = storage.unwrapResponse(error).getMessage();
                    JSONObject errorObject = new JSONObject(response);
                    Iterator<String> errors = errorObject.keys();
                    String errorKey = errors.next();
                    JSONArray errorsArray = errorObject.getJSONArray(errorKey);
                    String errorText = errorsArray.getString(0);

                    storage.showSimpleDialog(getResources().getString(StringIds.error_title),
                            errorText,
                            getResources().getString(StringIds.accept), context);
                } catch (Exception e) {
                    storage.showSimpleDialog(getResources().getString(StringIds.error_title),
                            getResources().getString(StringIds.request_error_message),
                            getResources().getString(StringIds.accept), context);
                }

            } else if (errorCode == 422) {
                storage.showSimpleDialog(getResources().getString(StringIds.error_title),
                        getResources().getString(StringIds.login_rejected_message),
                        getResources().getString(StringIds.accept), context);
            } else {
                storage.showNotice(context);
            }
        } catch (Exception e) {
            storage.logResponse("Login", false, e.toString(), storage.getPaymentUrl(context) + "/login", context);
            storage.showNotice(context);
        }
    }

    /**
     * The version sent is the same constant that fetchServerUrls compares against, so both have to
     * change together. The push value is whatever the token fetch has delivered so far.
     */
    private void login(String ced) {
        Analytics.getInstance(context).logEvent("Login");
        showProgress();

        String url = storage.getPaymentUrl(context) + "/login";

        Map<String, String> headerParams = storage.buildHeaders(context);

        Map<String, String> params = new HashMap<>();

        // Taken from the field at call time; if the permission flow never re-read it, this is the
        // value read in initialize.
        String idPhone = deviceId;

        params.put("device_id", idPhone);
        params.put("driver_id", ced.trim());
        params.put("version", "6.99999999991");
        params.put("push", pushToken.isEmpty() ? "" : pushToken);
        params.put("so", appInfo[3]);
        params.put("make", appInfo[0]);
        params.put("reference", appInfo[1]);

        Response.Listener<String> successListener = response -> {
            handleLoginResponse(ced, response);
        };

        Response.ErrorListener errorListener = error -> {
            handleLoginError(error);
        };

        // ApiClient posts the params with the built headers and routes the reply to
        // handleLoginResponse or handleLoginError.
        new ApiClient(context).post(url, params, headerParams, successListener, errorListener);
    }

    /**
     * Builds two lists from the stored accounts: one of payment names and one of objects with
     * entity_id, type, number and name. Both are persisted even if parsing stops midway, keeping
     * the entries built before the failure; with no stored accounts both are empty arrays. The
     * first bank name must match exactly and adds two entries, the next two match by substring,
     * and any other name goes into the list upper-cased but into the object unchanged, so "Banco
     * x" gives "BANCO X" and "Banco x".
     */
    private void saveAccounts() {
        JSONArray array = new JSONArray();
        JSONArray accountsIds = new JSONArray();
        try {
            JSONArray rawArray = new JSONArray(storage.getPreference(context, "accounts"));
            for (int i = 0; i < rawArray.length(); i++) {
                JSONObject accountsObject = new JSONObject();

                JSONObject jobject = rawArray.getJSONObject(i);
                JSONObject financialEntityObject = jobject.getJSONObject("financial_entity");
                String financialEntityId = financialEntityObject.getString("id");
                String name = financialEntityObject.getString("name");

                accountsObject.put("entity_id", financialEntityId);
                accountsObject.put("type", jobject.getString("account_type"));
                accountsObject.put("number", jobject.getString("account_number"));

                if (name.equals("BANCOLOMBIA")) {
                    array.put("BANCOLOMBIA_QR");
                    array.put("MUVERANG_BANCOLOMBIA_QR");
                    accountsObject.put("name", "BANCOLOMBIA_QR");
                    accountsObject.put("name", "MUVERANG_BANCOLOMBIA_QR");
                } else if (name.contains("NEQUI")) {
                    array.put("MUVERANG_NEQUI");
                    accountsObject.put("name", "MUVERANG_NEQUI");
                } else if (name.contains("CLARO")) {
                    array.put("CLAROPAY");
                    accountsObject.put("name", "CLAROPAY");
                } else {
                    array.put(name.toUpperCase());
                    accountsObject.put("name", name);
                }

                accountsIds.put(accountsObject);
            }
        } catch (Exception e) {}

        storage.persistValue(context, "accounts_array", array.toString());
        storage.persistValue(context, "accounts_ids", accountsIds.toString());
    }

    /**
     * Keeps the first two parts and the first two characters of the third: "aa-bb-cdef" becomes
     * "aa-bb-cd". Fewer than three parts, or a third part shorter than two characters, throws and
     * saves nothing.
     */
    private void saveBirthday(String birthday, String ced) {
        try {
            String[] splitBirthday = birthday.split("-");
            String month = splitBirthday[0];
            String day = splitBirthday[1];
            String year = "" + splitBirthday[2].charAt(0) + splitBirthday[2].charAt(1);
            String birthdayString = month + "-" + day + "-" + year;

            storage.persistValue(context, "birthday_" + ced, birthdayString);
        } catch (Exception e) {}
    }

    /**
     * Topic names are upper-cased with a prefix, and spaces are removed from the company name:
     * domain "abc" gives DRIVER_ABC and company "Blue Cabs" gives DRIVER_BLUECABS. A topic is
     * subscribed only when it differs from the one stored last time. Because the new name is
     * stored before subscribing, a failed subscription is not retried on the next login. The
     * shared all-drivers topic is subscribed only when the domain topic changes.
     */
    private void subscribeToTopics(String domainId, String domain) {
        String topicDomain = "DRIVER_" + domainId.toUpperCase();
        String topicCompany = "DRIVER_" + domain.toUpperCase().replace(" ", "");

        if (!storage.getPreference(context, "subscribe_domain").equals(topicDomain)) {
            storage.persistValue(context, "subscribe_domain", topicDomain);

            try {
                FirebaseMessaging.getInstance().subscribeToTopic(topicDomain);
                FirebaseMessaging.getInstance().subscribeToTopic("ALL_TAXIA_DRIVERS");
                subscribeTopic(topicDomain);
            } catch (Exception e) {}
        }

        if (!storage.getPreference(context, "subscribe_company").equals(topicCompany)) {
            storage.persistValue(context, "subscribe_company", topicCompany);

            try {
                FirebaseMessaging.getInstance().subscribeToTopic(topicCompany);
                subscribeTopic(topicCompany);
            } catch (Exception e) {}
        }
    }

    /**
     * Writes the topic name as the value of topics/<topic>; both result listeners ignore the
     * outcome.
     */
    private void subscribeTopic(String topic) {
        topicsReference.child(topic)
                .setValue(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Do nothing
                    }
                });
    }
}
