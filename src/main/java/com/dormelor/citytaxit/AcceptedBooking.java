/*
 * Shows one reservation to the driver and moves it through reject, confirm and start by posting to
 * the server. onCreate sets the screen up in a fixed order: helpers, views, intent extras, click
 * handlers, then visibility by status. Each tap on an action layout opens a yes/no dialog. Yes
 * calls the matching send method, which shows a progress dialog, posts latitude, longitude and
 * service_id, and dismisses the dialog when the reply arrives. Reject returns to Principal,
 * confirm switches the screen to its confirmed state, and start turns the server's JSON into a
 * 49-entry service array, persists it and opens ServicioAceptado.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AppHelper;
import app.model.Destination;
import app.model.TaxiService;
import app.model.ServiceOptions;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptedBooking extends AppCompatActivity {

    /**
     * Set to the activity itself in initHelpers and used for dialogs, preferences and requests;
     * null until onCreate has run initHelpers.
     */
    private Context context;
    /**
     * Replaced on every showProgress call, so only the most recent progress dialog can be reached
     * for dismissal.
     */
    private ProgressDialog progressDialog;
    private AppHelper apiHelper;
    private ApiClient requester;
    /**
     * Read from index 0 of the booking extra, sent as service_id by all three requests, and reused
     * as entry 0 of the service array built after start.
     */
    private String serviceId;
    /**
     * Index 5 of the booking extra; it must be non-null because updateVisibility calls equals on
     * it, and it is not updated after a successful confirm.
     */
    private String status;
    private TextView emailView;
    private TextView nameView;
    private TextView addressView;
    private TextView etaView;
    private TextView pendingView;
    private TextView confirmView;
    private LinearLayout rejectLayout;
    private LinearLayout confirmLayout;
    private TextView noteView;
    private TextView distanceView;
    private TextView paymentView;
    private TextView vehicleView;
    private LinearLayout actionLayout;
    private LinearLayout startLayout;
    /**
     * Taken from index 1 of the booking extra and shown in the confirm question.
     */
    private String clientName;

    /**
     * On success the progress dialog closes and showExitDialog points back to Principal; on
     * failure a generic error dialog appears and the screen stays as it was.
     */
    private void sendReject() {
        showProgress();
        // The endpoint is the base URL from getPaymentUrl plus a fixed path; confirm and start use
        // the same base.
        String rejectUrl = apiHelper.getPaymentUrl(context) + "/service/reservation/reject";
        Map headers = apiHelper.buildHeaders(context);
        Map<String, String> params = new HashMap();
        // Coordinates come from stored preferences under the keys latitud and longitud, not from a
        // live location fix, so they are only as fresh as the last write to those keys.
        params.put("latitude", apiHelper.getPreference(context, "latitud"));
        params.put("longitude", apiHelper.getPreference(context, "longitud"));
        params.put("service_id", serviceId);
        Response.Listener onSuccess = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The raw listener receives Object and casts it, so requester.post must hand over
                // the body as a String or this callback throws.
                handleSuccess((String) response);
            }

            public void handleSuccess(String response) {
                dismissProgress();
                showExitDialog();
            }
        };


        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is dismissed before the error dialog is shown, so the non-cancelable
                // progress dialog is gone when the error appears.
                dismissProgress();
                apiHelper.showSimpleDialog(getResources().getString(StringIds.error_title),
                        getResources().getString(StringIds.error_message), getResources().getString(StringIds.ok_button), context);
            }
        };
        // The request is only queued here; the method returns at once and the listeners above run
        // later, when the server replies.
        requester.post(rejectUrl, params, headers, onSuccess, onError);
    }

    /**
     * Builds the question from the confirm text followed by a space, clientName and a question
     * mark. setCancelable(false) means back and outside taps do nothing; yes closes the dialog and
     * calls sendConfirm, no only closes it.
     */
    private void showConfirmDialog() {
        final Dialog confirmDialog = new Dialog(context);
        confirmDialog.setContentView(LayoutResourceIds.dialog_confirm);
        confirmDialog.setTitle(getResources().getString(StringIds.dialog_title));
        TextView confirmText = confirmDialog.findViewById(ResourceIds.dialog_message);
        confirmText.setText(getResources().getString(StringIds.confirm_booking_question) + " " + clientName + "?");
        confirmDialog.setCancelable(false);
        confirmDialog.show();

        // The buttons are looked up on the dialog rather than the activity because they belong to
        // the dialog_confirm layout.
        Button yesButton = confirmDialog.findViewById(ResourceIds.dialog_accept_button);
        yesButton.setText(getResources().getString(StringIds.yes));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                sendConfirm();
            }
        });
        Button noButton = confirmDialog.findViewById(ResourceIds.dialog_cancel_button);
        noButton.setText(getResources().getString(StringIds.no));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Same request shape as sendReject, sent to the confirm path; on success the activity stays
     * open and calls showConfirmedState instead of navigating away.
     */
    private void sendConfirm() {
        showProgress();
        String confirmUrl = apiHelper.getPaymentUrl(context) + "/service/reservation/confirm";
        Map headers = apiHelper.buildHeaders(context);
        Map<String, String> params = new HashMap();
        params.put("latitude", apiHelper.getPreference(context, "latitud"));
        params.put("longitude", apiHelper.getPreference(context, "longitud"));
        params.put("service_id", serviceId);
        Response.Listener onSuccess = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSuccess((String) response);
            }

            public void handleSuccess(String response) {
                dismissProgress();
                showConfirmedState();
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                apiHelper.showSimpleDialog(getResources().getString(StringIds.error_title),
                        getResources().getString(StringIds.error_message), getResources().getString(StringIds.ok_button), context);
            }
        };
        requester.post(confirmUrl, params, headers, onSuccess, onError);
    }

    /**
     * Reuses the dialog_confirm layout with the reject question; yes closes this dialog before
     * sendReject, so the progress dialog is shown on its own.
     */
    private void showRejectDialog() {
        final Dialog rejectDialog = new Dialog(context);
        rejectDialog.setContentView(LayoutResourceIds.dialog_confirm);
        rejectDialog.setTitle(getResources().getString(StringIds.dialog_title));
        TextView rejectText = rejectDialog.findViewById(ResourceIds.dialog_message);
        rejectText.setText(getResources().getString(StringIds.reject_booking_question));
        rejectDialog.setCancelable(false);
        rejectDialog.show();

        Button yesButton = rejectDialog.findViewById(ResourceIds.dialog_accept_button);
        yesButton.setText(getResources().getString(StringIds.yes));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
                sendReject();
            }
        });
        Button noButton = rejectDialog.findViewById(ResourceIds.dialog_cancel_button);
        noButton.setText(getResources().getString(StringIds.no));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
            }
        });

    }

    /**
     * Start variant of the same dialog; yes triggers sendStart, which is the step that leaves this
     * screen for ServicioAceptado.
     */
    private void showStartDialog() {
        final Dialog startDialog = new Dialog(context);
        startDialog.setContentView(LayoutResourceIds.dialog_confirm);
        startDialog.setTitle(getResources().getString(StringIds.dialog_title));
        TextView startText = startDialog.findViewById(ResourceIds.dialog_message);
        startText.setText(getResources().getString(StringIds.start_booking_question));
        startDialog.setCancelable(false);
        startDialog.show();

        Button yesButton = startDialog.findViewById(ResourceIds.dialog_accept_button);
        yesButton.setText(getResources().getString(StringIds.yes));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialog.dismiss();
                sendStart();
            }
        });
        Button noButton = startDialog.findViewById(ResourceIds.dialog_cancel_button);
        noButton.setText(getResources().getString(StringIds.no));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialog.dismiss();
            }
        });
    }

    /**
     * Swallows any exception from dismiss, including a call made before showProgress has ever run,
     * while the field is still null.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Must run after setContentView; otherwise every lookup returns null and the later setText or
     * setVisibility calls throw.
     */
    private void bindViews() {
        this.emailView = this.findViewById(ResourceIds.email_text);
        this.nameView = this.findViewById(ResourceIds.name_text);
        this.addressView = this.findViewById(ResourceIds.address_text);
        this.etaView = this.findViewById(ResourceIds.eta_text);
        this.pendingView = this.findViewById(ResourceIds.pending_text);
        this.confirmView = this.findViewById(ResourceIds.confirm_text);
        this.rejectLayout = this.findViewById(ResourceIds.reject_layout);
        this.confirmLayout = this.findViewById(ResourceIds.confirm_layout);
        this.noteView = this.findViewById(ResourceIds.note_text);
        this.distanceView = this.findViewById(ResourceIds.distance_text);
        this.paymentView = this.findViewById(ResourceIds.payment_text);
        this.vehicleView = this.findViewById(ResourceIds.vehicle_text);
        this.actionLayout = this.findViewById(ResourceIds.action_layout);
        this.startLayout = this.findViewById(ResourceIds.start_layout);

    }

    /**
     * Builds the positional array that ServicioAceptado receives as the servicio extra, so each
     * index must match what that activity reads. A key missing from the response makes getString
     * or getJSONObject throw JSONException before the intent is sent, and sendStart swallows it,
     * so the driver stays on this screen.
     */
    private void saveAcceptedBooking(JSONObject data) throws JSONException {
        // A failure here, such as Principal.instance being unset, is ignored, so the booking is
        // still built, stored and opened.
        try {
            Principal.instance.currentServiceId = serviceId;
        } catch (Exception e) {
        }
        // There are 49 slots, indices 0 to 48, each filled below; many hold fixed defaults rather
        // than response data.
        String[] serviceData = new String[49];
        // Both nested objects are required: the response must contain option and request, or this
        // throws.
        JSONObject options = data.getJSONObject("option");
        JSONObject request = data.getJSONObject("request");

        serviceData[0] = serviceId;// ID_servicio
        serviceData[1] = data.getString("address");// Dirección
        serviceData[2] = data.getString("hint");// Referencia.
        serviceData[3] = data.getString("city");// Ciudad.
        serviceData[4] = request.getString("user_email");// Cliente
        serviceData[5] = data.getString("latitude");// Latitud
        serviceData[6] = data.getString("longitude");// Longitud
        serviceData[7] = "5";
        serviceData[8] = options.getString("phone");// Phone
        serviceData[9] = options.getString("payment_method"); // Forma de pago
        // A JSON null reads back from getString as the text null and is turned into 0; for
        // example, tip null gives 0 and 2.5 stays 2.5.
        serviceData[10] = data.getString("tip").equals("null") ? "0" : data.getString("tip");// Propina
        serviceData[11] = options.getString("phone");
        serviceData[12] = "";
        serviceData[13] = "";
        serviceData[14] = "0";
        serviceData[15] = "false";
        serviceData[16] = "false";
        serviceData[17] = "false";
        serviceData[18] = "false";
        serviceData[19] = "false";
        serviceData[20] = "false";

        // push and so are read once and used twice: in array entries 27 and 28 and in the
        // ServiceOptions persisted below.
        String push = request.getString("push");
        String so = request.getString("so");

        serviceData[21] = "false";
        serviceData[22] = "";
        serviceData[23] = "";
        serviceData[24] = "";
        serviceData[25] = "";
        serviceData[26] = "";
        serviceData[27] = push;
        serviceData[28] = so;
        serviceData[29] = "N/A";
        serviceData[30] = "false";
        serviceData[31] = "";
        serviceData[32] = "";
        serviceData[33] = "false";
        serviceData[34] = "false";
        serviceData[35] = "false";
        serviceData[36] = "false";
        serviceData[37] = "false";
        serviceData[38] = "false";
        serviceData[39] = "false";
        serviceData[40] = "false";
        serviceData[41] = "false";
        serviceData[42] = "NA";
        serviceData[43] = "null";
        serviceData[44] = "null";
        serviceData[45] = "null";
        serviceData[46] = options.getString("payment_method"); // Forma de pago
        // The voucher is optional; when option has no voucher object or it lacks
        // confirmation_code, entry 47 falls back to an empty string.
        try {
            serviceData[47] = options.getJSONObject("voucher").getString("confirmation_code"); // Voucher
        } catch (Exception e) {
            serviceData[47] = "";
        }
        serviceData[48] = "";

        // The constructor takes positional values: entry 1 fills two parameters, and one boolean
        // argument is true only when the payment method in entry 46 equals VOUCHER exactly.
        TaxiService appService = new TaxiService(serviceData[0], serviceData[1],
                serviceData[1], serviceData[5], serviceData[6], serviceData[8],
                serviceData[3], serviceData[2], serviceData[4], serviceData[9],
                serviceData[7], serviceData[10], "", "", "", "", false, false,
                false, false, false, false, "", "", "", "", serviceData[46].equals("VOUCHER"), false, false, false, false,
                false, false, false, false, "NA", serviceData[43], serviceData[44], serviceData[45], serviceData[46],
                serviceData[47], serviceData[48], true);
        // Persisting has its own try, so a failure in toJson or in storage only skips saving under
        // aceptado; the intent below is still sent.
        try {
            // The Destination is built from empty strings; no destination data is read from the
            // response.
            Destination destination = new Destination("", "", "", "", "");
            ServiceOptions serviceOptions = new ServiceOptions(push, destination, so);
            JSONObject serviceJson = appService.toJson(false, serviceOptions);
            apiHelper.persistValue(context, "aceptado", serviceJson.toString());
        } catch (Exception e) {
        }
        Intent serviceAcceptedIntent = new Intent(this, ServicioAceptado.class);
        // SINGLE_TOP makes Android deliver this intent to an existing ServicioAceptado if one is
        // already on top of the task, instead of creating another.
        serviceAcceptedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        serviceAcceptedIntent.putExtra("servicio", serviceData);
        startActivity(serviceAcceptedIntent);
    }

    /**
     * Must be the first setup step, because every later request, dialog and preference read uses
     * context.
     */
    private void initHelpers() {
        context = this;
        apiHelper = new AppHelper();
        requester = new ApiClient(context);
    }

    /**
     * The spinner is indeterminate and not cancelable, so it stays until dismissProgress runs from
     * a success or error callback.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(context,
                getResources().getString(StringIds.progress_title),
                getResources().getString(StringIds.progress_message), true, false);
    }

    /**
     * Needs bindViews first; each layout opens its yes/no dialog rather than sending a request
     * directly.
     */
    private void bindClickListeners() {
        this.rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRejectDialog();
            }
        });
        this.confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        this.startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDialog();
            }
        });
    }

    /**
     * The "booking" extra must hold at least six entries (id, address, hint, city, reservation
     * date, status, as MyBookings builds it), or this throws. It runs after bindViews because it
     * writes into the bound TextViews.
     */
    private void readIntentExtras() {
        Intent bookingIntent = this.getIntent();
        String[] serviceData = bookingIntent.getStringArrayExtra("booking");
        this.serviceId = serviceData[0];
        this.nameView.setText(serviceData[3]);
        this.addressView.setText(serviceData[1] + ", " + serviceData[2]);
        this.emailView.setText(serviceData[4]);
        this.clientName = serviceData[1];
        this.status = serviceData[5];
    }

    /**
     * Same as the other requests, plus a fixed time value of 5. The success body is parsed as JSON
     * and passed to saveAcceptedBooking, and any parse or field error there is silently dropped
     * after the progress dialog closes.
     */
    private void sendStart() {
        showProgress();
        String startUrl = apiHelper.getPaymentUrl(context) + "/service/reservation/start";
        Map headers = apiHelper.buildHeaders(context);
        Map<String, String> params = new HashMap();
        params.put("latitude", apiHelper.getPreference(context, "latitud"));
        params.put("longitude", apiHelper.getPreference(context, "longitud"));
        params.put("service_id", serviceId);
        params.put("time", "5");
        Response.Listener onSuccess = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSuccess((String) response);
            }

            public void handleSuccess(String response) {
                dismissProgress();
                try {
                    // The JSONObject constructor throws if the body is not a JSON object, and the
                    // catch below ignores it.
                    JSONObject success = new JSONObject(response);
                    saveAcceptedBooking(success);
                } catch (Exception e) {
                }
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                apiHelper.showSimpleDialog(getResources().getString(StringIds.error_title),
                        getResources().getString(StringIds.error_message), getResources().getString(StringIds.ok_button), context);
            }
        };
        requester.post(startUrl, params, headers, onSuccess, onError);
    }

    /**
     * Each branch hides what does not apply; anything it leaves alone keeps its layout visibility.
     * What remains per status: ACCEPTED keeps pendingView and actionLayout, CANCELED_BY_USER keeps
     * etaView, CONFIRMED keeps confirmView and startLayout, PENDING keeps vehicleView, STARTED
     * keeps paymentView, WITHOUT_TAXIS keeps distanceView, and any other status keeps noteView.
     */
    private void updateVisibility() {
        // Si es aceptado
        if (status.equals("ACCEPTED")) {
            etaView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            vehicleView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        } else if (status.equals("CANCELED_BY_USER")) {// El usuario cancelo
            pendingView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            vehicleView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        } else if (status.equals("CONFIRMED")) {// if is CONFIRMED
            etaView.setVisibility(View.GONE);
            pendingView.setVisibility(View.GONE);
            vehicleView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        } else if (status.equals("PENDING")) {// if is PENDING
            etaView.setVisibility(View.GONE);
            pendingView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        } else if (status.equals("STARTED")) {// if is STARTED
            etaView.setVisibility(View.GONE);
            pendingView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            vehicleView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        } else if (status.equals("WITHOUT_TAXIS")) {// if is WITHOUT_TAXIS
            etaView.setVisibility(View.GONE);
            pendingView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            vehicleView.setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        } else {// any other status
            // Matching is exact and case-sensitive, so a lowercase accepted or an empty status
            // lands here.
            etaView.setVisibility(View.GONE);
            pendingView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            vehicleView.setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after a successful reject; the Principal intent is handed to
     * showDialogWithIntent together with the rejected message.
     */
    private void showExitDialog() {
        apiHelper.showDialogWithIntent(getResources().getString(StringIds.dialog_title),
                getResources().getString(StringIds.booking_rejected), getResources().getString(StringIds.ok_button), context,
                new Intent(context, Principal.class), false);
    }

    /**
     * Moves the screen from the ACCEPTED layout to the CONFIRMED one without reloading. Together
     * with what the ACCEPTED branch already hid, this gives the same result as the CONFIRMED
     * branch of updateVisibility. The status field keeps its old value.
     */
    private void showConfirmedState() {
        apiHelper.showSimpleDialog(getResources().getString(StringIds.dialog_title),
                getResources().getString(StringIds.booking_confirmed), getResources().getString(StringIds.ok_button), context);

        this.confirmView.setVisibility(View.VISIBLE);
        this.startLayout.setVisibility(View.VISIBLE);
        this.etaView.setVisibility(View.GONE);
        this.pendingView.setVisibility(View.GONE);
        this.actionLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_accepted_booking);
        // The order matters: helpers first, then views, because readIntentExtras and
        // updateVisibility write to the bound views and the click handlers need them too.
        initHelpers();
        bindViews();
        readIntentExtras();
        bindClickListeners();
        updateVisibility();

        // The whole block is one try, so if the first Principal.instance call throws, muting and
        // hiding the loading view are skipped too. applyBusyStatus runs only when the estado
        // preference is neither suspendido nor sin_saldo; if getPreference returns null, equals
        // throws and the block ends.
        try {
            if (!apiHelper.getPreference(context, "estado").equals("suspendido") && !apiHelper.getPreference(context, "estado").equals("sin_saldo")) {
                    Principal.instance.applyBusyStatus();
            }
            Principal.instance.muteSound();
            Principal.instance.hideLoadingView();
        } catch (Exception e) {
        }
    }
}
