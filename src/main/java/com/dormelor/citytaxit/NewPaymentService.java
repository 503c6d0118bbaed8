/*
 * Shows an incoming service offer from the intent's string array, plays an alert each second for
 * up to 20 seconds and lets the driver take or reject it. Rejecting, or letting the countdown run
 * out, posts a reject request and hands the turn back to Principal. Taking posts a take request
 * and schedules a verification GET 27 seconds later. Only that verification passes the service to
 * Principal through acceptService, and only if its device and service ids match. The flags
 * onProcess and abandoned are shared with the background countdown; they stop the alert loop and
 * decide whether it ends in an automatic reject.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.ResourceIds;
import app.res.LayoutResourceIds;
import app.res.AlertIds;
import app.res.StringIds;

import app.model.ServiceOptions;
import app.model.AppHelper;
import app.model.Analytics;
import app.model.Destination;

import app.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NewPaymentService extends AppCompatActivity {
    AppHelper appHelper;
    Context context;
    /**
     * Set when the delayed verification fires, so any other verification runnable that fires later
     * skips its call.
     */
    boolean outTime = false;
    Handler handler;
    String latitude, longitude;
    String serviceId;
    String time, vehicleName;
    String paymentMethod;
    String isPrepaid;
    /**
     * Becomes true as soon as the driver takes or rejects. It ends the countdown loop, prevents
     * the automatic reject, and makes showErrorAndExit show a dialog instead of leaving at once.
     */
    boolean onProcess = false;
    ProgressDialog progressDialog;
    /**
     * Static reference to the most recently created screen, assigned in initFields.
     */
    public static NewPaymentService instance;
    Principal principal;
    CountdownTask countdownTask;
    ProgressBar progressBar;
    /**
     * Static so other code can ask, through isVisible(), whether this screen is between onResume
     * and onPause or onDestroy.
     */
    private static boolean isVisible = false;
    /**
     * Milliseconds between taking the service and checking it with verifyService.
     */
    int verifyDelay = 27000;
    ApiClient apiClient;

    TextView nameApp, txtDetail2, txtAddress, txtNote, txtExtra, txtDate, txtACCEPT, txtCANCEL, textDialog, txtTitle;

    LinearLayout lytnote, lytconf, lytExtra;
    /**
     * Set when the screen is left by showErrorAndExit or by a configuration change; it stops the
     * countdown without triggering rejectService.
     */
    private boolean abandoned = false;

    /**
     * Reads the offer's optional parts from fixed array positions: 8 is the note and 5 the extra.
     * Positions 6 and 12 must equal "true" to keep the note and confirmation layouts visible; any
     * other value hides them.
     */
    private void fillDetails(String[] serviceData) {
        String addressNote = serviceData[8];
        String addressExtra = serviceData[5];

        if (!serviceData[6].equals("true")) {
            lytnote.setVisibility(View.GONE);
        }

        txtNote.setText(addressNote);

        try {
            // An extra of "0" or empty counts as none. Any exception in this block leaves the
            // extra layout visible with its text unset.
            if (addressExtra.equals("0") || addressExtra.isEmpty()) {
                lytExtra.setVisibility(View.GONE);
            } else {
                txtExtra.setText(getResources().getString(StringIds.extraLabel) + " : " + addressExtra);
            }
        } catch (Exception e) {

        }

        if (!serviceData[12].equals("true")) {
            lytconf.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the "service" extra to hold at least 17 entries; a shorter array, or no extra,
     * throws and stops onCreate. It needs bindViews to have run, since it writes into the views.
     */
    private void readIntentExtras() {
        String[] serviceData = getIntent().getStringArrayExtra("service");
        serviceId = serviceData[0];
        String addressName = serviceData[1];
        String addressDetail = serviceData[3];
        String addressAddress = serviceData[4];
        // Positions 10 and 11 are joined with a single space to form the date line.
        String addressTime = serviceData[10] + " " + serviceData[11];

        time = serviceData[13];
        vehicleName = serviceData[16];
        isPrepaid = serviceData[14];

        nameApp.setText(addressName);
        if (!addressDetail.isEmpty()) {
            txtDetail2.setText(addressDetail);
        } else {
            txtDetail2.setVisibility(View.GONE);
        }
        txtAddress.setText(addressAddress);
        txtDate.setText(addressTime);

        // For example, vehicle "Sedan" and time "5" give "Sedan <vehicle label> - 5 <time unit>".
        txtTitle.setText(vehicleName + " " + getString(StringIds.vehicleLabel)
                + " - " + time + " " + getString(StringIds.timeUnit));

        fillDetails(serviceData);

        // Prepaid services show a notice instead of a payment method
        if (isPrepaid.equals("true")) {
            textDialog.setText(getString(StringIds.prepaidNotice));
        } else {
            // paymentMethod stays null for prepaid offers.
            paymentMethod = serviceData[15];
        }
    }

    private void bindViews() {
        nameApp = findViewById(ResourceIds.nameApp);
        txtDetail2 = findViewById(ResourceIds.txtDetail2);
        txtAddress = findViewById(ResourceIds.txtAddress);
        txtNote = findViewById(ResourceIds.txtNote);
        lytnote = findViewById(ResourceIds.lytnote);
        txtExtra = findViewById(ResourceIds.txtExtra);
        lytExtra = findViewById(ResourceIds.lytExtra);
        lytconf = findViewById(ResourceIds.lytconf);
        txtDate = findViewById(ResourceIds.txtDate);
        txtACCEPT = findViewById(ResourceIds.txtACCEPT);
        txtCANCEL = findViewById(ResourceIds.txtCANCEL);
        textDialog = findViewById(ResourceIds.textDialog);
        txtTitle = findViewById(ResourceIds.txtTitle);
        progressBar = findViewById(ResourceIds.progressBar);
    }

    /**
     * Sets up the context, helper and API client used by every request. It also captures
     * Principal's static instance and creates the Handler, on the thread running onCreate, that
     * carries the delayed verification.
     */
    private void initFields() {
        context = this;
        instance = this;
        appHelper = new AppHelper();
        apiClient = new ApiClient(context);
        principal = Principal.instance;
        handler = new Handler();

        // Location is read once here and sent unchanged with both take and reject.
        latitude = appHelper.getPreference(context, "latitud");
        longitude = appHelper.getPreference(context, "longitud");
    }

    public static boolean isVisible() {
        return isVisible;
    }

    private void onAcceptClicked(View view) {
        takeService();
    }

    private void onRejectClicked(View view) {
        rejectService();
    }

    private void bindClickListeners() {
        txtACCEPT.setOnClickListener(this::onAcceptClicked);
        txtCANCEL.setOnClickListener(this::onRejectClicked);
    }

    /**
     * Starts the AsyncTask. It must run after bindViews, because progress updates write to
     * progressBar.
     */
    private void startCountdown() {
        countdownTask = new CountdownTask();
        countdownTask.execute();
    }

    public void setTimedOut(boolean b) {
        outTime = b;
    }

    /**
     * Dismissing before any dialog was shown, or after it is gone, raises an exception that is
     * swallowed here.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a non-cancelable, indeterminate dialog. The reference is replaced on each call, so
     * dismissProgress only dismisses the newest one.
     */
    public void showProgress() {
        try {
            progressDialog = ProgressDialog.show(this, getResources().getString(StringIds.progressTitle),
                    getResources().getString(StringIds.progressMessage), true, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * No-op handlers: the outcome of the reject request is neither waited for nor inspected.
     */
    private static void ignoreResponse(String response) {
    }

    private static void ignoreError(VolleyError error) {
    }

    /**
     * Fire-and-forget: the POST is only queued, then the turn is completed in Principal and the
     * screen closes without waiting for a reply. Setting onProcess first ends the countdown loop,
     * so it cannot reject a second time.
     */
    public void rejectService() {
        Analytics.getInstance(context).logEvent("RejectPaymentService");
        principal.emitSocketAlert("Rechazar Servicio");
        onProcess = true;

        String url = appHelper.getCoreUrl(context) + "/api/driver/v2/service/reject/";

        Map<String, String> params = new HashMap<>();
        params.put("device_id", appHelper.getPreference(context, "identificador"));
        params.put("service_id", serviceId);
        params.put("time", time);
        params.put("latitude", latitude);
        params.put("longitude", longitude);

        Map<String, String> headers = appHelper.buildMapsHeaders();

        Response.Listener<String> successCallback = response -> ignoreResponse(response);
        Response.ErrorListener errorCallback = error -> ignoreError(error);

        apiClient.post(url, params, headers, successCallback, errorCallback);
        principal.handleTurnCompleted(serviceId);
        finish();
    }

    /**
     * Setting abandoned stops the countdown. After a take or reject (onProcess true), the driver
     * must confirm a dialog that leads to Principal; otherwise Principal's free status is applied
     * and Principal opens directly.
     */
    public void showErrorAndExit(String title, String message) {
        abandoned = true;
        dismissProgress();

        Intent intent = new Intent(this, Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (onProcess) {
            appHelper.showDialogWithIntent(title, message,
                    getResources().getString(StringIds.dialogButton), context, intent, false);
        } else {
            principal.applyFreeStatus();
            startActivity(intent);
            finish();
        }
    }

    private void onTakeError(String url, VolleyError error) {
        dismissProgress();
        Intent intent = new Intent(this, Principal.class);
        try {
            // Any exception from here down, including from getErrorCode, goes to the catch branch,
            // which leaves the same way as a non-400 code.
            int errorCode = appHelper.getErrorCode(error);
            appHelper.logResponse("Take", false, errorCode + "", url, context);

            // A 400 leaves the screen open behind an error dialog. Any other code, or any failure
            // while handling the error, drops the scheduled verification, opens the history and
            // closes the screen.
            if (errorCode == 400) {
                appHelper.showDialogWithIntent(getResources().getString(StringIds.errorTitle),
                        getResources().getString(StringIds.errorMessage),
                        getResources().getString(StringIds.dialogButton), context, intent, false);
                principal.removeDeclinedService(serviceId);
            } else {
                // Clearing all handler messages cancels the verification that takeService
                // scheduled.
                handler.removeCallbacksAndMessages(null);
                principal.removeDeclinedService(serviceId);
                principal.openHistory();
                finish();
            }
        } catch (Exception e) {
            handler.removeCallbacksAndMessages(null);
            appHelper.logResponse("Take", false, e.toString(), url, context);
            principal.removeDeclinedService(serviceId);
            principal.openHistory();
            finish();
        }
    }

    /**
     * Only logs the response. The service is not accepted here but by the verification that
     * scheduleTimeout runs later.
     */
    private void onTakeSuccess(String url, String response) {
        appHelper.logResponse("Take", true, "", url, context);
    }

    public void takeService() {
        // Disabled first so a second tap cannot send another take request.
        txtACCEPT.setEnabled(false);

        Analytics.getInstance(context).logEvent("TakePaymentService");
        principal.emitSocketAlert("Aceptar Servicio");

        onProcess = true;
        showProgress();
        // Schedules the verification call verifyDelay ms (27 s) from now; a failed take other than a
        // 400 drops it.
        scheduleTimeout(verifyDelay, serviceId);

        String url = appHelper.getCoreUrl(context) + "/api/driver/v2/service/take/";

        Map<String, String> params = new HashMap<>();
        params.put("device_id", appHelper.getPreference(context, "identificador"));
        params.put("service_id", serviceId);
        params.put("time", time);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // These two values are fixed and sent with every take.
        params.put("service_state", "no_service");
        params.put("state", "3");

        Map<String, String> headers = appHelper.buildMapsHeaders();

        Response.Listener<String> successCallback = response -> onTakeSuccess(url, response);
        Response.ErrorListener errorCallback = error -> onTakeError(url, error);

        apiClient.post(url, params, headers, successCallback, errorCallback);
    }

    /**
     * Called from the scheduled runnable. The GET goes to the payment URL, not to the core URL
     * that take and reject use.
     */
    public void verifyService(String requestedId) {
        String url = appHelper.getPaymentUrl(context) + "/service/verify/" + requestedId;

        Map<String, String> headers = appHelper.buildHeaders(context);

        Response.Listener<String> successCallback = response -> onServiceReceived(requestedId, response);
        Response.ErrorListener errorCallback = error -> onVerifyError(error);

        apiClient.get(url, headers, successCallback, errorCallback);
    }

    /**
     * Only service_id and device_id are required; a missing one throws JSONException and sends the
     * driver to the history. Every other field falls back to an empty string when absent, or to
     * null for destination.
     */
    private void onServiceReceived(String requestedId, String response) {
        dismissProgress();
        String deviceId, idServicio, userPush = "", phone = "", numberOS = "", idVoucher = "";
        JSONObject responseObj;
        try {
            responseObj = new JSONObject(response);
            idServicio = responseObj.getString("service_id");
            deviceId = responseObj.getString("device_id");

            try {
                userPush = responseObj.getString("user_push");
            } catch (Exception ignored) {

            }

            try {
                phone = responseObj.getString("phone");
            } catch (Exception ignored) {

            }

            try {
                numberOS = responseObj.getString("so");
            } catch (Exception ignored) {

            }

            try {
                idVoucher = responseObj.getString("voucher_confirmation_code");
            } catch (Exception ignored) {

            }

            Destination destination = null;
            try {
                JSONObject destinationObject = responseObj.getJSONObject("destination");
                // destination stays null if the object or any of its five fields is missing.
                destination = new Destination(
                        destinationObject.getString("address"),
                        destinationObject.getString("time"),
                        destinationObject.getString("distance"),
                        destinationObject.getString("latitude"),
                        destinationObject.getString("longitude")
                );
            } catch (Exception ignored) {

            }

            String destinationChangeCode = null;
            try {
                // Preset to the text "null", so a missing destination_change_code reaches
                // acceptService as that string rather than as Java null.
                destinationChangeCode = "null";
                destinationChangeCode = responseObj.getString("destination_change_code");
            } catch (Exception ignored) {

            }

            // The service is ours only if it was assigned to this device and matches the requested id
            boolean serviceValid = deviceId.equals(appHelper.getPreference(context, "identificador"))
                    && idServicio.equals(requestedId);

            // For example, requested id "42" with a response for service "42" on this device is
            // accepted. A response for "43", or for another device, shows the error dialog,
            // because onProcess is already true after a take.
            if (serviceValid) {
                principal.acceptService(idServicio, phone,
                        new ServiceOptions(userPush, destination, numberOS),
                        destinationChangeCode, idVoucher, "");
                finish();
            } else {
                showErrorAndExit(getResources().getString(StringIds.errorTitle),
                        getResources().getString(StringIds.errorMessage));
                principal.removeDeclinedService(requestedId);
            }
        } catch (JSONException e) {
            principal.openHistory();
            finish();
        }
    }

    /**
     * Any failure of the verification request closes the screen and opens the history.
     */
    private void onVerifyError(VolleyError error) {
        dismissProgress();
        finish();
        principal.openHistory();
    }

    /**
     * Each call posts one runnable; the outTime check lets only the first one that fires call
     * verifyService.
     */
    public void scheduleTimeout(int milliseconds, final String requestedId) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!outTime) {
                    setTimedOut(true);
                    verifyService(requestedId);
                }
            }
        }, milliseconds);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any configuration change handled here gives up the offer. abandoned stops the countdown
     * without a reject, Principal's free status is applied, and Principal is started with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        abandoned = true;
        Intent intent = new Intent(this, Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        principal.applyFreeStatus();
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.newPaymentService);
        getSupportActionBar().hide();

        // Order matters: fields first, then the views, then the listeners and intent data that use
        // them, and the countdown last.
        initFields();
        bindViews();
        bindClickListeners();
        readIntentExtras();
        startCountdown();
        Analytics.getInstance(context).logItemSelected("NewPaymentService");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The static flag is cleared here too, so a destroyed screen never reports itself visible.
        isVisible = false;

        try {
            dismissProgress();
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Records in preferences that this screen came to the front; nothing in this class resets
        // it.
        appHelper.persistValue(context, "other_view", "true");
    }

    // Plays the alert once per second for up to 20 seconds and rejects the service if nothing was chosen
    private class CountdownTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Counts the seconds elapsed, from 1 to 20; the same value is shown on progressBar.
         */
        int progress = 0;

        protected void onCountdownProgress(Integer... valores) {
            super.onProgressUpdate(valores);
            progressBar.setProgress(valores[0]);
        }

        /**
         * Runs on the main thread after the loop. It rejects only when the loop ran out with no
         * take, no reject and no exit.
         */
        protected void onCountdownFinished(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!onProcess && !abandoned) {
                rejectService();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... valores) {
            onCountdownProgress(valores);
        }

        /**
         * Each pass publishes the next count, plays the alert and sleeps one second, so a full run
         * lasts about 20 seconds. The flags are checked only between passes, so a choice can take
         * up to a second to end the loop.
         */
        protected Void runCountdown(Void... params) {
            while (progress < 20 && !onProcess && !abandoned) {
                publishProgress(++progress);
                appHelper.playSound(context, AlertIds.alertSound, true, 100);
                SystemClock.sleep(1000L);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCountdownFinished(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runCountdown(params);
        }
    }
}
