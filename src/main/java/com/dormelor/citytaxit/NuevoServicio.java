/*
 * Shows one incoming ride offer to the driver and ends with either a reject or a take-then-verify
 * exchange with the server. onCreate unpacks a positional string array from the launching intent
 * into fields, binds the views and hides them according to those values, then starts a one-second
 * countdown that rejects the offer on its own if neither button was used. Accepting posts a take
 * request and, ten seconds after the tap, a verify request whose reply decides whether the ride
 * goes to Principal or the driver is sent back. The flags actionTaken and redirecting are shared
 * between the UI thread and the countdown's background loop and stop the countdown once the driver
 * has chosen or the screen is leaving. Every request goes through a shared Volley queue, and
 * results are reported through Principal.instance, which must already exist.
 */
package com.dormelor.citytaxit;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.grabner.circleprogress.CircleProgressView;

import app.res.AlertIds;
import app.res.ColorIds;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.model.Analytics;
import app.model.AppHelper;
import app.model.Destination;
import app.model.ServiceOptions;

import network.RequestQueueProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class NuevoServicio extends AppCompatActivity {
    private String latitude;
    private String longitude;
    private String latitudeText;
    private String longitudeText;
    /**
     * Positional offer data from the intent extra "servicio". loadServiceData, bindServiceInfo and
     * parseServiceFlags read fixed indexes up to 31 without a guard, so the array must hold at
     * least 32 entries.
     */
    private String[] serviceArgs;
    private String serviceId;
    private String creationTime;
    private String clientName;
    private String phoneNumber;
    private String addressText;
    private String zoneText;
    private String time;
    private String pickupZone;
    private String destinationZone;
    private String price;
    private String serviceType;
    /**
     * Sent as the "state" field of the take request and derived from serviceType in
     * loadServiceData.
     */
    private String offerCode;
    /**
     * Must hold integer text, because updateSectionVisibility parses it with Integer.valueOf,
     * which throws NumberFormatException for anything else; "0" means no extra charge and hides
     * its row.
     */
    private String extraCharge = "0";
    private String notes;
    private String etaText;
    private AppHelper prefs;
    private Context context;
    /**
     * Set to the newest instance in loadServiceData and not cleared anywhere in this class.
     */
    public static NuevoServicio instance;
    private RelativeLayout rootLayout;
    private TextView headerView;
    private TextView addressView;
    private ProgressDialog progressDialog;
    private TextView countdownView;
    private LinearLayout acceptButtonLayout;
    private Principal principal;
    private Button rejectButton;
    private LinearLayout infoLayout;
    private LinearLayout passengerLayout;
    private LinearLayout timeLayout;
    private LinearLayout distanceLayout;
    private LinearLayout extraLayout;
    private TextView extraView;
    private LinearLayout optionsLayout;
    private TextView notesView;
    private TextView priceView;
    private LinearLayout priceLayout;
    private LinearLayout notesLayout;
    private LinearLayout codeLayout;
    private TextView codeView;
    private TextView etaView;
    private CircleProgressView circleProgress;
    private ProgressTask loadTask;

    private boolean hasDirectOption = false;
    private boolean hasOfferOption = false;
    private boolean hasOtherOption = false;
    private boolean hasSpecialOption = false;
    private int timeoutMillis = 17000;
    /**
     * Guards scheduleVerify so that each pending post sends verifyService at most once while the
     * flag stays true.
     */
    private boolean verifyStarted = false;
    private double originLatitude;
    private double originLongitude;
    /**
     * Static, so it reflects whichever instance was last resumed or paused. Other screens read it
     * through isScreenResumed() without holding a reference.
     */
    private static boolean isResumed = false;
    /**
     * True once the driver has pressed accept or reject. The countdown then stops and skips its
     * automatic reject, and showErrorAndReturn shows a dialog instead of leaving directly.
     */
    private boolean actionTaken = false;
    /**
     * True once the screen is leaving for Principal without a driver choice; it also stops the
     * countdown, so the offer is not rejected on the way out.
     */
    private boolean redirecting = false;
    private RequestQueue requestQueue;
    private LinearLayout cardLayout;
    private LinearLayout cashLayout;
    private LinearLayout creditLayout;
    private LinearLayout transferLayout;
    private LinearLayout voucherLayout;
    private LinearLayout pickupLayout;
    private LinearLayout luggageLayout;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private LinearLayout optionsRootLayout;
    private PowerManager.WakeLock wakeLock;
    private boolean cardEnabled = false;
    private boolean cashEnabled = false;
    private boolean creditEnabled = false;
    private boolean transferEnabled = false;
    private boolean voucherEnabled = false;
    private boolean pickupEnabled = false;
    private boolean luggageEnabled = false;
    /**
     * "NA" means no gender preference; updateOptionVisibility compares it with "NA", "m" and "f".
     */
    private String genderCode = "NA";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutResourceIds.activity_new_service);
        getSupportActionBar().hide();
        // loadServiceData must run first, because it sets context, prefs and the fields that
        // bindViews writes into views. bindViews must run before the visibility methods, which use
        // the view fields it assigns.
        loadServiceData();
        bindViews();
        bindServiceInfo();
        updateSectionVisibility();
        updateOptionVisibility();
        // The countdown starts only after the views exist, since its progress updates write to
        // circleProgress and countdownView.
        loadTask = new ProgressTask();
        loadTask.execute(new Void[0]);
        acquireWakeLock();
        Analytics.getInstance(this.context).logItemSelected("NewService");
    }

    private void bindServiceInfo() {
        // Only the exact text "true" at index 20 keeps the code row visible, while index 21 is
        // written to the code view either way.
        if (!serviceArgs[20].equals("true")) {
            codeLayout.setVisibility(View.GONE);
        }
        codeView.setText(serviceArgs[21]);
    }

    private void updateSectionVisibility() {
        // The info block stays only if at least one of its rows has something to show, and each
        // row without content is then hidden on its own. Example: only extraCharge "5" set keeps
        // infoLayout with just extraLayout visible.
        if (hasDirectOption || hasOfferOption || hasOtherOption || Integer.valueOf(extraCharge) != 0 || hasSpecialOption) {
            if (!hasDirectOption) {
                passengerLayout.setVisibility(View.GONE);
            }
            if (!hasOfferOption) {
                timeLayout.setVisibility(View.GONE);
            }
            if (!hasOtherOption) {
                distanceLayout.setVisibility(View.GONE);
            }
            if (Integer.valueOf(extraCharge) == 0) {
                extraLayout.setVisibility(View.GONE);
            }
            if (!hasSpecialOption) {
                optionsLayout.setVisibility(View.GONE);
            }
        } else {
            infoLayout.setVisibility(View.GONE);
        }
        // notes is not null here, because loadServiceData falls back to an empty string when the
        // entry is missing or null.
        if (notes.isEmpty()) {
            notesLayout.setVisibility(View.GONE);
        } else {
            notesView.setText(notes);
        }
    }

    private void updateOptionVisibility() {
        // Follows the same pattern as the info block: the whole options panel is hidden unless
        // some payment or service option is enabled or a gender preference is given.
        if (cardEnabled || cashEnabled || transferEnabled || creditEnabled || voucherEnabled || pickupEnabled || luggageEnabled || !genderCode.equals("NA")) {
            if (!cardEnabled) {
                cardLayout.setVisibility(View.GONE);
            }
            if (!cashEnabled) {
                cashLayout.setVisibility(View.GONE);
            }
            if (!transferEnabled) {
                transferLayout.setVisibility(View.GONE);
            }
            if (!creditEnabled) {
                creditLayout.setVisibility(View.GONE);
            }
            if (!voucherEnabled) {
                voucherLayout.setVisibility(View.GONE);
            }
            if (!pickupEnabled) {
                pickupLayout.setVisibility(View.GONE);
            }
            if (!luggageEnabled) {
                luggageLayout.setVisibility(View.GONE);
            }
            // With "NA" both gender rows are hidden. With "m" maleLayout is hidden, so only
            // femaleLayout remains, and "f" does the reverse. Any other code leaves both rows
            // visible.
            if (genderCode.equals("NA")) {
                femaleLayout.setVisibility(View.GONE);
                maleLayout.setVisibility(View.GONE);
            }
            if (genderCode.equals("m")) {
                maleLayout.setVisibility(View.GONE);
            }
            if (genderCode.equals("f")) {
                femaleLayout.setVisibility(View.GONE);
            }
        } else {
            optionsRootLayout.setVisibility(View.GONE);
        }
    }

    private void parseServiceFlags() {
        // Boolean.valueOf yields true only for "true" in any letter case, so null or any other
        // text reads as false.
        cardEnabled = Boolean.valueOf(serviceArgs[23]);
        cashEnabled = Boolean.valueOf(serviceArgs[24]);
        creditEnabled = Boolean.valueOf(serviceArgs[25]);
        transferEnabled = Boolean.valueOf(serviceArgs[26]);
        voucherEnabled = Boolean.valueOf(serviceArgs[27]);
        pickupEnabled = Boolean.valueOf(serviceArgs[29]);
        luggageEnabled = Boolean.valueOf(serviceArgs[30]);
        genderCode = serviceArgs[31];
    }

    public static boolean isScreenResumed() {
        return isResumed;
    }

    /**
     * These static accessors take the instance explicitly. The anonymous Volley listeners and
     * request subclasses below use them to read this activity's fields.
     */
    static AppHelper getPrefs(NuevoServicio service) {
        return service.prefs;
    }

    static Context getContext(NuevoServicio service) {
        return service.context;
    }

    static String getTime(NuevoServicio service) {
        return service.time;
    }

    static String getLatitude(NuevoServicio service) {
        return service.latitude;
    }

    static String getLongitude(NuevoServicio service) {
        return service.longitude;
    }

    static Principal getPrincipal(NuevoServicio service) {
        return service.principal;
    }

    static String getServiceId(NuevoServicio service) {
        return service.serviceId;
    }

    static String getOfferCode(NuevoServicio service) {
        return service.offerCode;
    }

    /**
     * Undoes the lock-screen window flags added in acquireWakeLock, and any exception thrown by
     * the window is ignored.
     */
    private void clearWindowFlags() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } catch (Exception ex) {
        }
    }

    private void applyBackground() {
        // Only the "direct_offer" type gets its own background, and every other type keeps the
        // layout default. This needs rootLayout, which is why bindViews calls it as its last step.
        if (serviceType.equals("direct_offer")) {
            try {
                rootLayout.setBackgroundResource(ColorIds.direct_offer_background);
            } catch (Exception ex) {
            }
        }
    }

    // Advances by 8 every second; the offer is rejected automatically once it reaches 100
    private class ProgressTask extends AsyncTask {
        /**
         * Reset in onPreExecute and advanced only inside runProgress.
         */
        int progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = 0;
        }

        /**
         * Runs on the background thread. Each pass publishes the increased value, plays the offer
         * sound and sleeps one second. Trace: 8, 16, …, 96, then 104, so thirteen ticks are
         * published before 104 ends the loop. The loop returns early once actionTaken or
         * redirecting turns true, which it checks about once per second.
         */
        protected Void runProgress(Void... parameter) {
            do {
                if (progress < 100 && !actionTaken && !redirecting) {
                    publishProgress(new Integer[]{progress += 8});
                    prefs.playSound(context, AlertIds.new_service_sound, true, 100);
                    SystemClock.sleep(1000L);
                } else {
                    return null;
                }
            } while (true);
        }

        /**
         * Runs on the UI thread after the loop ends. It rejects only when the loop ran out, not
         * when it stopped because the driver acted or the screen is redirecting.
         */
        protected void handleResult(Void result) {
            super.onPostExecute(result);
            if (!actionTaken && !redirecting) {
                rejectService();
            }
        }

        /**
         * Converts the published value back into a tick count. For example, 40 gives 5 on the
         * circle and 13 − 5 = 8 on the countdown, and the final 104 gives 13 and 0.
         */
        protected void updateProgress(Integer... delta) {
            super.onProgressUpdate(delta);
            circleProgress.setValue(delta[0] / 8);

            countdownView.setText("" + (13 - delta[0] / 8));
        }

        /**
         * These raw AsyncTask overrides only cast their arguments and forward them to the typed
         * methods above.
         */
        @Override
        protected Object doInBackground(Object[] parameter) {
            return runProgress((Void[]) parameter);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Void) result);
        }

        @Override
        protected void onProgressUpdate(Object[] delta) {
            updateProgress((Integer[]) delta);

        }
    }

    public void rejectService() {
        // Marks the offer as handled before sending, so the countdown cannot fire a second reject.
        // The POST is queued and the screen closes at once, and the reply or error is only logged.
        // The retry policy gives a 30 second timeout with no retries.
        Analytics.getInstance(this.context).logEvent("RejectNewService");
        this.principal.emitSocketAlert("Rechazar Servicio");
        actionTaken = true;
        String url = prefs.getCoreUrl(context) + "/api/driver/v2/service/reject/";
        Request jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        getPrefs(NuevoServicio.this).logResponse("Reject", true, "", url, getContext(NuevoServicio.this));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getPrefs(NuevoServicio.this).logError("Reject", error, url, getContext(NuevoServicio.this));
                    }
                }) {
            @Override
            public Map getHeaders() {
                // Reject and take share the headers built by buildMapsHeaders.
                return getPrefs(NuevoServicio.this).buildMapsHeaders();
            }

            @Override
            protected Map getParams() {
                // Volley reads these form fields when it builds the body, so they reflect the
                // fields at send time. Latitude and longitude are the stored driver position, not
                // the pickup point.
                Map<String, String> params = new HashMap();
                params.put("device_id", getPrefs(NuevoServicio.this).getPreference(getContext(NuevoServicio.this), "identificador"));
                params.put("service_id", getServiceId(NuevoServicio.this));
                params.put("time", getTime(NuevoServicio.this));
                params.put("latitude", getLatitude(NuevoServicio.this));
                params.put("longitude", getLongitude(NuevoServicio.this));
                return params;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(jsonRequest);
        // Principal is told the turn is over right after the request is queued, without waiting
        // for the server.
        this.principal.handleTurnCompleted(serviceId);
        finish();
    }

    public void takeService() {
        // Disabling the accept layout stops a second tap from sending another take. A successful
        // take reply is only logged; the verify call scheduled ten seconds after the tap decides
        // whether the ride is accepted.
        acceptButtonLayout.setEnabled(false);
        Analytics.getInstance(this.context).logEvent("TakeNewService");
        this.principal.emitSocketAlert("Aceptar Servicio");
        actionTaken = true;
        showProgressDialog();
        scheduleVerify(10000, serviceId);
        String url = prefs.getCoreUrl(context) + "/api/driver/v2/service/take/";
        Request jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        getPrefs(NuevoServicio.this).logResponse("Take", true, "", url, getContext(NuevoServicio.this));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 400 answer shows the "service unavailable" dialog, which leads back to
                        // Principal. Any other code, or an exception while reading the code, calls
                        // removeDeclinedService for this id, opens the history and closes this
                        // screen.
                        dismissDialog();
                        Intent intent = new Intent(NuevoServicio.this, Principal.class);
                        try {
                            int errorCode = getPrefs(NuevoServicio.this).getErrorCode(error);
                            getPrefs(NuevoServicio.this).logResponse("Take", false, errorCode + "", url, getContext(NuevoServicio.this));
                            if (errorCode == 400) {
                                getPrefs(NuevoServicio.this).showDialogWithIntent(getResources().getString(StringIds.service_unavailable_title), getResources().getString(StringIds.service_unavailable_message), getResources().getString(StringIds.ok_button), getContext(NuevoServicio.this), intent, false);
                                getPrincipal(NuevoServicio.this).removeDeclinedService(getServiceId(NuevoServicio.this));
                            } else {
                                getPrincipal(NuevoServicio.this).removeDeclinedService(getServiceId(NuevoServicio.this));
                                getPrincipal(NuevoServicio.this).openHistory();
                                finish();
                            }
                        } catch (Exception e) {
                            getPrefs(NuevoServicio.this).logResponse("Take", false, e.toString(), url, getContext(NuevoServicio.this));
                            getPrincipal(NuevoServicio.this).removeDeclinedService(getServiceId(NuevoServicio.this));
                            getPrincipal(NuevoServicio.this).openHistory();
                            finish();
                        }
                    }
                }) {

            @Override
            public Map getHeaders() {
                return getPrefs(NuevoServicio.this).buildMapsHeaders();
            }

            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap();
                params.put("device_id", getPrefs(NuevoServicio.this).getPreference(getContext(NuevoServicio.this), "identificador"));
                params.put("service_id", getServiceId(NuevoServicio.this));
                params.put("time", getTime(NuevoServicio.this));
                params.put("latitude", getLatitude(NuevoServicio.this));
                params.put("longitude", getLongitude(NuevoServicio.this));
                params.put("service_state", "no_service");
                // "state" carries the numeric offerCode, while "service_state" is always
                // "no_service".
                params.put("state", getOfferCode(NuevoServicio.this));
                return params;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(jsonRequest);
    }

    public void verifyService(final String id) {
        String verifyUrl = prefs.getPaymentUrl(context) + "/service/verify/" + id;
        // The request URL carries the id, but the log entries use this templated form, so every
        // entry names the same endpoint.
        String errorUrl = prefs.getPaymentUrl(context) + "/service/verify/{id}";
        Request verifyRequest = new StringRequest(Request.Method.GET, verifyUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String data) {
                        dismissDialog();
                        try {
                            // service_id and device_id are required: if either is missing,
                            // getString throws JSONException and the catch below opens the history
                            // and closes. The other fields are optional and default to empty text,
                            // and destination stays null unless all five of its keys are present.
                            JSONObject json = new JSONObject(data);
                            String serviceId = json.getString("service_id");
                            String deviceId = json.getString("device_id");
                            String userPush = "";
                            try {
                                userPush = json.getString("user_push");
                            } catch (Exception e) {
                            }
                            String phone = "";
                            try {
                                phone = json.getString("phone");
                            } catch (Exception e) {
                            }
                            String signature = "";
                            try {
                                signature = json.getString("so");
                            } catch (Exception e) {
                            }
                            String voucherCode = "";
                            try {
                                voucherCode = json.getString("voucher_confirmation_code");
                            } catch (Exception e) {
                            }
                            Destination destination = null;
                            try {
                                JSONObject destJson = json.getJSONObject("destination");
                                destination = new Destination(destJson.getString("address"), destJson.getString("time"), destJson.getString("distance"), destJson.getString("latitude"), destJson.getString("longitude"));
                            } catch (Exception e) {
                            }
                            // The take is confirmed only when the server reports this device's
                            // stored "identificador" and the same id that was requested. Otherwise
                            // the driver is sent back with the "service unavailable" message.
                            if (deviceId.equals(getPrefs(NuevoServicio.this).getPreference(getContext(NuevoServicio.this), "identificador")) && serviceId.equals(id)) {
                                ServiceOptions options = new ServiceOptions(userPush, destination, signature);
                                // acceptService receives the phone, a ServiceOptions holding the
                                // user push value, the destination and the "so" value, and the
                                // voucher code.
                                getPrincipal(NuevoServicio.this).acceptService(serviceId, phone, options, "null", voucherCode, "");
                                finish();
                            } else {
                                showErrorAndReturn(getResources().getString(StringIds.service_unavailable_title), getResources().getString(StringIds.service_unavailable_message));
                                getPrincipal(NuevoServicio.this).removeDeclinedService(id);
                            }
                            // Logged as a success in both branches, since the response itself
                            // parsed.
                            getPrefs(NuevoServicio.this).logResponse("Verify", true, "", errorUrl, getContext(NuevoServicio.this));
                        } catch (JSONException e) {
                            getPrefs(NuevoServicio.this).logResponse("Verify", false, e.toString(), errorUrl, getContext(NuevoServicio.this));
                            getPrincipal(NuevoServicio.this).openHistory();
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure on verify does not accept the service; it opens the
                        // history and closes this screen.
                        getPrefs(NuevoServicio.this).logError("Verify", error, errorUrl, getContext(NuevoServicio.this));
                        dismissDialog();
                        getPrincipal(NuevoServicio.this).openHistory();
                        finish();
                    }
                }) {
            @Override
            public Map getHeaders() {
                // Unlike reject and take, this request builds its headers here instead of using
                // buildMapsHeaders, and it adds the stored "token" preference.
                Map<String, String> headers = new HashMap();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
                headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
                headers.put("x-citytaxi-token", getPrefs(NuevoServicio.this).getPreference(getContext(NuevoServicio.this), "token"));
                return headers;
            }

            @Override
            protected Map getParams() {
                return new HashMap();
            }
        };

        verifyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(verifyRequest);
    }

    public void showErrorAndReturn(String title, String message) {
        // Setting redirecting first stops the countdown from rejecting while the screen leaves.
        // After a button press, the message appears in a dialog that opens Principal. With no
        // driver action, the free status is applied and Principal opens straight away.
        redirecting = true;
        dismissDialog();
        Intent intent = new Intent(this, Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (actionTaken) {
            prefs.showDialogWithIntent(title, message, getResources().getString(StringIds.ok_button), context, intent, false);
        } else {
            principal.applyFreeStatus();
            startActivity(intent);
            finish();
        }
    }

    public void acquireWakeLock() {
        try {
            // The window flags and the disabled keyguard let the offer appear over the lock
            // screen, and ACQUIRE_CAUSES_WAKEUP turns the screen on. The finally block releases
            // the lock before returning if it is still held, and ON_AFTER_RELEASE keeps the screen
            // lit briefly after that release.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            ((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("MyKeyguardLock").disableKeyguard();
            this.wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
            this.wakeLock.acquire(600000L);
        } finally {
            if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }
    }

    public void dismissDialog() {
        try {
            // progressDialog stays null unless showProgressDialog succeeded, so the exception is
            // swallowed and a call made before any dialog was shown does nothing.
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * Left empty so the back key cannot dismiss the offer; the driver must accept, reject or wait
     * for the countdown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Both values are written again on every resume while this screen is in front.
        prefs.persistValue(context, "other_view", "true");
        prefs.persistValue(context, "current_activity", "new_service_activity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        // Clearing the flags and dismissing the dialog here stops the lock-screen flags and a
        // dialog window from outliving the activity.
        clearWindowFlags();
        try {
            dismissDialog();
        } catch (Exception e) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A configuration change delivered here abandons the offer without sending a reject.
        // redirecting stops the countdown, applyFreeStatus is called on Principal, and Principal
        // is reopened.
        redirecting = true;
        Intent intent = new Intent(this, Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        principal.applyFreeStatus();
        startActivity(intent);
        finish();

    }

    public void loadServiceData() {
        // context, instance, prefs, principal and the request queue are set before the array is
        // read, because later setup and every request depend on them. Principal.instance is read
        // as it stands, so Principal must have set it beforehand.
        prefs = new AppHelper();
        this.context = this;
        this.instance = this;
        // These hold the stored driver position sent with reject and take; the pickup coordinates
        // come separately from indexes 6 and 7.
        latitude = prefs.getPreference(this, "latitud");
        longitude = prefs.getPreference(this.context, "longitud");
        this.principal = Principal.instance;
        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();
        // getStringArrayExtra returns null when the extra is absent, and the next line would then
        // throw.
        this.serviceArgs = this.getIntent().getStringArrayExtra("servicio");
        serviceId = serviceArgs[0];
        creationTime = serviceArgs[1];
        clientName = serviceArgs[2];
        phoneNumber = serviceArgs[3];
        addressText = serviceArgs[4];
        zoneText = serviceArgs[5];
        latitudeText = serviceArgs[6];
        // Double.valueOf throws for null or non-numeric text, and nothing here catches it.
        originLatitude = Double.valueOf(latitudeText);
        longitudeText = serviceArgs[7];
        originLongitude = Double.valueOf(longitudeText);
        time = serviceArgs[8];
        pickupZone = serviceArgs[9];
        destinationZone = serviceArgs[10];
        price = serviceArgs[11];
        timeoutMillis = Integer.valueOf(serviceArgs[12]);
        // The try only catches an exception from reading or comparing the type, such as a null
        // entry, which falls back to "direct" with offer code "1". An unknown non-null type keeps
        // its text and leaves offerCode null.
        try {
            serviceType = serviceArgs[13];
            if (serviceType.equals("direct")) {
                offerCode = "1";
            } else if (serviceType.equals("direct_offer")) {
                offerCode = "2";
            } else if (serviceType.equals("offer")) {
                offerCode = "3";
            }
        } catch (Exception ex) {
            serviceType = "direct";
            offerCode = "1";
        }
        try {
            // Indexes 14 to 17 and 22 are optional. If the array is too short, the remaining
            // fields keep their defaults, but any assignments made earlier in the block still
            // stand.
            hasDirectOption = Boolean.valueOf(serviceArgs[14]);
            hasOfferOption = Boolean.valueOf(serviceArgs[15]);
            hasOtherOption = Boolean.valueOf(serviceArgs[16]);
            extraCharge = serviceArgs[17];
            hasSpecialOption = Boolean.valueOf(serviceArgs[22]);
        } catch (Exception e) {
        }
        try {
            // A missing or null note becomes empty text, so later code can call isEmpty without a
            // null check.
            String noteText = serviceArgs[18];
            if (noteText != null) {
                notes = noteText;
            } else {
                notes = "";
            }
        } catch (Exception e) {
            notes = "";
        }
        // "N/A" is kept only when index 19 is out of range; a null entry at that index replaces it
        // with null.
        etaText = "N/A";
        try {
            etaText = serviceArgs[19];
        } catch (Exception e) {

        }
        // parseServiceFlags has no exception guard, so indexes 23 to 31 must be present.
        parseServiceFlags();
    }

    public void showProgressDialog() {
        try {
            // The dialog is indeterminate and not cancelable, so the driver cannot close it while
            // take and verify run. A failure to show it is ignored.
            progressDialog = ProgressDialog.show(this, this.getResources().getString(StringIds.progress_title), this.getResources().getString(StringIds.progress_message), true, false);
        } catch (Exception ex) {
        }
    }

    public void scheduleVerify(int delay, final String id) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!verifyStarted) {
                    verifyStarted = true;
                    verifyService(id);
                }

            }
        }, delay);
    }

    /**
     * Setting this to true before the delay elapses makes the scheduled runnable skip its verify.
     * Setting it to false lets a later scheduled run send again.
     */
    public void setVerifyStarted(boolean reached) {
        verifyStarted = reached;
    }

    public void bindViews() {
        acceptButtonLayout = findViewById(ResourceIds.accept_layout);
        headerView = findViewById(ResourceIds.header_text);
        addressView = findViewById(ResourceIds.address_text);
        rejectButton = findViewById(ResourceIds.reject_button);
        infoLayout = findViewById(ResourceIds.info_layout);
        passengerLayout = findViewById(ResourceIds.passenger_layout);
        timeLayout = findViewById(ResourceIds.time_layout);
        distanceLayout = findViewById(ResourceIds.distance_layout);
        extraLayout = findViewById(ResourceIds.extra_layout);
        extraView = findViewById(ResourceIds.extra_text);
        etaView = findViewById(ResourceIds.eta_text);
        optionsLayout = findViewById(ResourceIds.options_layout);
        notesView = findViewById(ResourceIds.notes_text);
        priceView = findViewById(ResourceIds.price_text);
        priceLayout = findViewById(ResourceIds.price_layout);
        try {
            // A price of "0" or empty hides the price row. A null price throws inside the try and
            // leaves the row visible with its layout text.
            if (!price.equals("0") && !price.isEmpty()) {
                priceView.setText(this.context.getResources().getString(StringIds.price_label) + " : " + price);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        notesLayout = findViewById(ResourceIds.notes_layout);
        codeLayout = findViewById(ResourceIds.code_layout);
        codeView = findViewById(ResourceIds.code_text);
        circleProgress = findViewById(ResourceIds.circle_progress);
        // time, clientName, phoneNumber and addressText come from loadServiceData, which must
        // already have run.
        headerView.setText(this.time + " " + this.getResources().getString(StringIds.time_unit));
        addressView.setText(this.clientName + ", " + this.phoneNumber + ", " + this.addressText.trim());
        extraView.setText(extraCharge);
        etaView.setText(etaText);
        rootLayout = findViewById(ResourceIds.root_layout);
        countdownView = findViewById(ResourceIds.countdown_text);
        // Starts at 13 to match the thirteen ticks the countdown publishes before it rejects.
        countdownView.setText("" + 13);
        cardLayout = findViewById(ResourceIds.card_layout);
        cashLayout = findViewById(ResourceIds.cash_layout);
        creditLayout = findViewById(ResourceIds.credit_layout);
        transferLayout = findViewById(ResourceIds.transfer_layout);
        voucherLayout = findViewById(ResourceIds.voucher_layout);
        pickupLayout = findViewById(ResourceIds.pickup_layout);
        luggageLayout = findViewById(ResourceIds.luggage_layout);
        femaleLayout = findViewById(ResourceIds.female_layout);
        maleLayout = findViewById(ResourceIds.male_layout);
        optionsRootLayout = findViewById(ResourceIds.options_root_layout);
        // The accept button disables itself inside takeService, while reject closes the screen
        // inside rejectService.
        acceptButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeService();
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectService();
            }
        });
        applyBackground();
    }
}
