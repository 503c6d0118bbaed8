/*
 * Drives one accepted service on the driver's screen. showService loads the intent's array into
 * the views and preferences, and each press of the step button goes through nextStep, which posts
 * the request for the current "state_service". On success it stores the next state and relabels
 * the button. Because the step is read from preferences on every call and never cached in a field,
 * a recreated activity resumes at the same step. The finish request waits for the recorded route,
 * and a second offer can be counted down, taken and, if won, handed to Principal by endService.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import app.model.AppHelper;
import app.model.TaxiService;
import app.model.ServiceOptions;
import app.net.ApiClient;
import servicios.ServicePolylinea;

/**
 * The accepted service, from pickup to the end. It is started with the 49-slot "servicio" array
 * (0 id, 1 address, 2 hint, 4 client, 8 phone, 9 payment, 22 destination, 27 user push id, 28 so,
 * 43 fare, 44 currency) and refreshed from a new array by onNewIntent. The driver's steps follow
 * "state_service": "" → arrival (taxiarrival) → "board" → passenger in the taxi (userintaxi) →
 * "finish" → end of the service. While the passenger rides, ServicePolylinea records the route.
 */
public class ServicioAceptado extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so other classes can reach the live instance;
     * isActive reports whether one exists.
     */
    public static ServicioAceptado current;

    private final AppHelper preferences = new AppHelper();
    /**
     * Created along with the activity, so it posts to the thread that builds the activity.
     */
    private final Handler handler = new Handler();
    private Context context;
    private String[] servicio;

    private TextView addressText, clientText, phoneText, paymentText, destinationText, fareText, routeText;
    private Button stepButton;
    private LinearLayout secondServiceLayout;
    private TextView secondServiceText, countdownText;
    private ProgressDialog progress;

    /** HTTP status of the last alert sent (StatusRequest writes it, StatusResponse reads it). */
    private int statusCode;
    /** The route ServicePolylinea hands over when it stops. */
    private String route = "";
    /**
     * True between the driver pressing finish and the finish request ending; it tells setRoute
     * whether an arriving route must be sent at once.
     */
    private boolean finishing;

    // the second service offered during the ride
    private TaxiService secondService;
    /**
     * Options of the won second service, kept until endService passes them to Principal.
     */
    private ServiceOptions secondOptions;
    private boolean secondServiceWon;
    private Timer countdownTimer;
    /**
     * These two flags guard offerSecondService and takeSecondService against a second offer or a
     * double tap while one is in progress.
     */
    private boolean countingDown, takingService;
    private int countdownValue;
    /**
     * Captured at take time so the error callback still has the id even if secondService is
     * cleared meanwhile.
     */
    private String takenServiceId;

    public static boolean isActive() {
        return current != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicio_aceptado);
        context = this;
        current = this;
        addressText = findViewById(R.id.service_address_text);
        clientText = findViewById(R.id.service_client_text);
        phoneText = findViewById(R.id.service_phone_text);
        paymentText = findViewById(R.id.service_payment_text);
        destinationText = findViewById(R.id.service_destination_text);
        fareText = findViewById(R.id.service_fare_text);
        routeText = findViewById(R.id.service_route_text);
        stepButton = findViewById(R.id.service_step_button);
        secondServiceLayout = findViewById(R.id.second_service_layout);
        secondServiceText = findViewById(R.id.second_service_text);
        countdownText = findViewById(R.id.second_service_countdown);
        stepButton.setOnClickListener(v -> nextStep());
        findViewById(R.id.service_chat_button).setOnClickListener(v -> startActivity(new Intent(context, Chat.class)));
        findViewById(R.id.service_destination_button).setOnClickListener(v -> {
            Intent intent = new Intent(context, SelectDestination.class);
            intent.putExtra("service_id", servicio[0]);
            startActivity(intent);
        });
        findViewById(R.id.service_alert_button).setOnClickListener(v ->
                triggerAlert(getString(R.string.service_alert_title), getString(R.string.service_alert_message, servicio[0])));
        findViewById(R.id.second_service_take_button).setOnClickListener(v -> takeSecondService());
        showService(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes a later getIntent return the newest service array, not
        // the one that first created the activity.
        setIntent(intent);
        showService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
        // Only clear the static if it still points here, so an older instance being destroyed
        // cannot erase a newer one.
        if (current == this) {
            current = null;
        }
    }

    private void showService(Intent intent) {
        String[] array = intent.getStringArrayExtra("servicio");
        // An intent without the array keeps the service already shown.
        if (array == null) {
            return;
        }
        servicio = array;
        // The hint is appended only when present, e.g. "Main St 5" with "gate B" shows "Main St 5
        // (gate B)".
        addressText.setText(servicio[1] + (servicio[2].isEmpty() ? "" : " (" + servicio[2] + ")"));
        clientText.setText(servicio[4].trim());
        phoneText.setText(servicio[8]);
        paymentText.setText(servicio[9]);
        destinationText.setText(servicio[22]);
        // A fare sent as the literal text "null" shows blank; otherwise fare and currency are
        // joined, e.g. "12 EUR".
        fareText.setText(servicio[43].equals("null") ? "" : servicio[43] + " " + servicio[44]);
        // the chat of this service
        preferences.persistValue(context, "id_chat", servicio[0]);
        preferences.persistValue(context, "receiver", servicio[27]);
        preferences.persistValue(context, "so_user", servicio[28]);
        showStep();
    }

    private String state() {
        return preferences.getPreference(context, "state_service");
    }

    private void showStep() {
        if (state().equals("finish")) {
            stepButton.setText(R.string.service_step_finish);
            // Each display in the "finish" state starts the route service again; Android delivers
            // a further start to an already running service and does not create a second instance.
            startService(new Intent(context, ServicePolylinea.class));
        } else if (state().equals("board")) {
            stepButton.setText(R.string.service_step_board);
        } else {
            stepButton.setText(R.string.service_step_arrival);
        }
    }

    private Map<String, String> stepParams() {
        Map<String, String> params = new HashMap<>();
        params.put("service_id", servicio[0]);
        params.put("device_id", preferences.getPreference(context, "identificador"));
        params.put("latitude", preferences.getPreference(context, "latitud"));
        params.put("longitude", preferences.getPreference(context, "longitud"));
        return params;
    }

    /**
     * Trace: "" posts taxiarrival and on success stores "board"; "board" posts userintaxi and
     * stores "finish", which starts route recording; "finish" stops the recording and sends the
     * finish call.
     */
    private void nextStep() {
        if (state().equals("finish")) {
            finishing = true;
            // A running route service answers through setRoute when it stops.
            if (!stopService(new Intent(context, ServicePolylinea.class))) {
                // stopService returns false when no route service was running, so no route will
                // arrive and finish is sent with the current route.
                sendFinish();
            }
        } else if (state().equals("board")) {
            postStep("/api/driver/v2/service/userintaxi", stepParams(), "finish");
        } else {
            postStep("/api/driver/v2/service/taxiarrival", stepParams(), "board");
        }
    }

    /**
     * A null nextState marks the finish call, whose success ends the service instead of storing a
     * new state.
     */
    private void postStep(String path, Map<String, String> params, final String nextState) {
        showProgress();
        new ApiClient(context).post(preferences.getCoreUrl(context) + path, params, preferences.buildMapsHeaders(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        dismissProgress();
                        if (nextState == null) {
                            endService();
                        } else {
                            preferences.persistValue(context, "state_service", nextState);
                            showStep();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        // On failure the state is unchanged, so pressing the button again repeats
                        // the same step; resetting finishing stops a late setRoute from resending
                        // finish.
                        finishing = false;
                        preferences.showSimpleDialog(getString(R.string.alert_title), getString(R.string.service_step_error), getString(R.string.accept), context);
                    }
                });
    }

    private void sendFinish() {
        Map<String, String> params = stepParams();
        // Empty when the route service never handed over a route.
        params.put("polyline", route);
        postStep("/api/driver/v2/service/finish", params, null);
    }

    /** The service ended: the driver is free, or the second service won during the ride opens. */
    private void endService() {
        finishing = false;
        // Resetting the step means the next accepted service starts at arrival.
        preferences.persistValue(context, "state_service", "");
        preferences.persistValue(context, "servicio", "no");
        // A second service won during this ride opens through Principal instead of returning to
        // its main screen; the flag is cleared so the hand-off happens once.
        if (secondServiceWon && Principal.instance != null) {
            Principal.instance.acceptService(secondService.getId(), secondService.getPhone(), secondOptions,
                    secondService.getChangeCode(), "", secondService.getRecharges());
            secondServiceWon = false;
            return;
        }
        Intent intent = new Intent(context, Principal.class);
        // SINGLE_TOP reuses a Principal already at the top of its task instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public TextView getAcceptedRouteText() {
        return routeText;
    }

    /**
     * When the driver has not yet pressed finish, the route is only stored for the later finish
     * call.
     */
    public void setRoute(String route) {
        this.route = route;
        if (finishing) {
            sendFinish();
        }
    }

    /* ---------- alerts sent with retry (StatusRequest / StatusResponse) ---------- */

    public void triggerAlert(String title, String message) {
        // The request runs on its own thread, away from the main thread; the getters below expose
        // preferences, context, handler and status code to it.
        new Thread(new StatusRequest(this, preferences.getPaymentUrl(context) + "/alert", title, message)).start();
    }

    public AppHelper getPreferences() {
        return preferences;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /* ---------- a second service offered during the ride ---------- */

    /** An offer that arrives while this service runs: shown with a 12-tick countdown. */
    public void offerSecondService(TaxiService service) {
        // Only one offer is handled at a time: a new one is ignored while counting down, while a
        // take is pending or once an offer is won.
        if (countingDown || takingService || secondServiceWon) {
            return;
        }
        secondService = service;
        secondServiceText.setText(service.getAddress());
        secondServiceLayout.setVisibility(View.VISIBLE);
        countdownValue = 0;
        // Value 0 shows "12"; refreshCountdown shows 12 minus the ticks passed.
        refreshCountdown(0);
        countingDown = true;
        countdownTimer = new Timer();
        // First tick after one second, then every second, on the timer's own thread.
        countdownTimer.schedule(new CountdownTask(this, service), 1000, 1000);
    }

    private void takeSecondService() {
        // Nothing to take once the offer was cleared, and a second tap while the request runs is
        // ignored.
        if (secondService == null || takingService) {
            return;
        }
        takingService = true;
        takenServiceId = secondService.getId();
        showProgress();
        if (Principal.instance != null) {
            Principal.instance.currentServiceId = takenServiceId;
            Principal.instance.emitSocketAlert("Aceptar Servicio");
        }
        // NuevoServicio's take request; the server answers with the assignment on the socket
        Map<String, String> params = stepParams();
        // Overwrites the current service's id that stepParams put in, so the take request names
        // the offered service.
        params.put("service_id", takenServiceId);
        params.put("time", secondService.getTime());
        params.put("service_state", "in_service");
        params.put("state", "3");
        // Success does nothing here; the outcome comes later through acceptSecondService or
        // onServiceAssignedToOther, while an error counts as losing the offer.
        new ApiClient(context).post(preferences.getCoreUrl(context) + "/api/driver/v2/service/take/", params,
                preferences.buildMapsHeaders(), response -> {
                }, error -> {
                    dismissProgress();
                    onServiceAssignedToOther(takenServiceId);
                });
    }

    public String getTakenServiceId() {
        return takenServiceId;
    }

    public void dismissProgress() {
        try {
            // Any exception is swallowed, including when no dialog was ever shown and progress is
            // still null.
            progress.dismiss();
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        // Indeterminate and not cancelable, so the driver cannot dismiss it with back while a
        // request runs.
        progress = ProgressDialog.show(context, getString(R.string.progress_title), getString(R.string.progress_message), true, false);
    }

    /** This device won the second service: it opens when the current one ends. */
    public void acceptSecondService(String id, ServiceOptions options) {
        // Kept with the flag for endService; the offer panel is hidden and the countdown stopped.
        secondOptions = options;
        secondServiceWon = true;
        takingService = false;
        countingDown = false;
        cancelCountdown();
        secondServiceLayout.setVisibility(View.GONE);
        preferences.showToast(getString(R.string.second_service_won), context);
    }

    public void onServiceAssignedToOther(String id) {
        takingService = false;
        takenServiceId = null;
        countingDown = false;
        cancelCountdown();
        clearService(secondService);
        preferences.showToast(getString(R.string.second_service_lost), context);
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    public void setCountingDown(boolean countingDown) {
        this.countingDown = countingDown;
    }

    public int getCountdownValue() {
        return countdownValue;
    }

    public void setCountdownValue(int countdownValue) {
        this.countdownValue = countdownValue;
    }

    public boolean isTakingService() {
        return takingService;
    }

    public void refreshCountdown(int value) {
        // Touches a view, so it must be called on the main thread, not from the timer thread.
        countdownText.setText(String.valueOf(12 - value));
    }

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Nulling the timer makes repeated calls, as from onDestroy after a win, harmless.
            countdownTimer = null;
        }
    }

    /** The offer is gone (time out or taken by another car). */
    public void clearService(TaxiService service) {
        // Only the offer currently held is dropped, so a stale timeout cannot erase a newer offer,
        // and a won offer is kept for endService; the panel hides in every case.
        if (service != null && service == secondService && !secondServiceWon) {
            secondService = null;
        }
        secondServiceLayout.setVisibility(View.GONE);
    }
}
