/*
 * Lets a driver register this device with an id, a code and an optional referral code, or skip
 * straight to the home screen. onCreate inflates the layout, fills the shared fields through
 * initialize and then wires the two buttons. A register tap validates the inputs and posts a form
 * through the shared Volley queue, behind a blocking progress dialog that both response callbacks
 * close before showing their own notice. Each time the activity resumes, a non-cancelable update
 * dialog is shown on top, offering to open the store listing.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.model.Analytics;
import app.model.AppHelper;
import network.RequestQueueProvider;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class Registro extends AppCompatActivity {

    private Context context;
    private ProgressDialog progressDialog;

    private AppHelper helper;
    private RequestQueue requestQueue;
    private Button skipButton;
    private Button registerButton;
    /**
     * Filled once in initialize; getParams reads entries 0, 1 and 3, so the array needs at least
     * four entries.
     */
    private String[] deviceInfo;
    private String deviceId;

    private void initButtons() {
        skipButton = findViewById(ResourceIds.skipButton);
        registerButton = findViewById(ResourceIds.registerButton);

        skipButton.setOnClickListener(view -> onSkipClick(view));
        registerButton.setOnClickListener(view -> onRegisterClick(view));
    }

    private void onSkipClick(View view) {
        openHome();
    }

    private void onRegisterClick(View view) {
        attemptRegister();
    }

    /**
     * The response body is not read: any reply Volley treats as success lands here, is logged with
     * an empty status string, and the activity stays open so the driver can still skip.
     */
    private void onRegisterSuccess(String url, String response) {
        helper.logResponse("Registro", true, "", url, context);
        dismissProgress();
        helper.showSimpleDialog(
                getResources().getString(StringIds.noticeTitle),
                getResources().getString(StringIds.registerSuccessMessage),
                getResources().getString(StringIds.acceptLabel),
                context
        );
    }

    private void onRegisterError(String url, VolleyError error) {
        // The status code is taken from the error first so it can be logged as text next to the
        // url; the generic notice shown afterwards does not depend on it.
        int statusCode = helper.getErrorCode(error);
        dismissProgress();
        helper.unwrapResponse(error);
        helper.logResponse("Registro", false, String.valueOf(statusCode), url, context);
        helper.showNotice(context);
    }

    public void openHome() {
        // finish removes this screen from the back stack, so Back from the home screen does not
        // return to registration.
        startActivity(new Intent(Registro.this, Inicio.class));
        finish();
    }

    public void dismissProgress() {
        // Any exception from dismiss is swallowed, including the NullPointerException when no
        // request has been sent yet, so callers can call this unconditionally.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run before initButtons and before any request, because the handlers and the request
     * body read context, helper, deviceInfo and deviceId.
     */
    public void initialize() {
        context = this;
        requestQueue = RequestQueueProvider.getInstance(this).getRequestQueue();
        helper = new AppHelper();
        deviceInfo = helper.getDeviceInfo();
        deviceId = helper.getDeviceId(context);
    }

    public void showProgress() {
        // Indeterminate and not cancelable, so Back cannot close it and the form stays covered
        // until a response callback dismisses it.
        progressDialog = ProgressDialog
                .show(context, getResources().getString(StringIds.progressTitle), getResources().getString(StringIds.progressMessage), true, false);
    }

    public void showUpdateDialog() {
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(LayoutResourceIds.dialogUpdate);
        dialog.setTitle(getResources().getString(StringIds.noticeTitle));

        TextView textView = dialog.findViewById(ResourceIds.dialogMessage);
        textView.setText(getResources().getString(StringIds.updateMessage));

        // Not cancelable: only the dismiss or update button closes it, and because onResume calls
        // this method, the dialog appears again each time the activity returns to the foreground.
        dialog.setCancelable(false);
        dialog.show();

        Button dismissButton = dialog.findViewById(ResourceIds.dialogDismissButton);
        dismissButton.setText(getResources().getString(StringIds.dismissLabel));
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button updateButton = dialog.findViewById(ResourceIds.dialogUpdateButton);
        updateButton.setText(getResources().getString(StringIds.updateLabel));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String url = "market://details?id=com.dormelor.citytaxi";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    public void attemptRegister() {
        // The event is logged on every tap, before the checks below, so it also counts attempts
        // that never reach the server.
        Analytics.getInstance(context).logEvent("SignUp");
        TextInputEditText idInput = findViewById(ResourceIds.driverIdInput);
        TextInputEditText codeInput = findViewById(ResourceIds.codeInput);
        TextInputEditText referredCodeInput = findViewById(ResourceIds.referredCodeInput);

        String driverId = idInput.getText().toString();
        String code = codeInput.getText().toString();
        String referredCode = referredCodeInput.getText().toString();
        // Connectivity is checked first, so with no network the no-connection toast wins even when
        // fields are empty. The driver id and code are required; the referred code may be empty
        // and is sent as is.
        if (helper.isNetworkConnected(context)) {
            if (helper.isNotEmpty(driverId) && helper.isNotEmpty(code)) {
                sendRegistration(driverId, code, referredCode);
            } else {
                helper.showToast(getResources().getString(StringIds.missingFieldsMessage), context);
            }
        } else {
            helper.showToast(getResources().getString(StringIds.noConnectionMessage), context);
        }
    }

    public void sendRegistration(final String driverId, final String code, final String referredCode) {
        showProgress();
        final String registrationUrl = helper.getPhpUrl(context) + "/api/driver/v2/device/register";
        Request stringRequest = new StringRequest(Request.Method.POST, registrationUrl,
                response -> onRegisterSuccess(registrationUrl, response),
                error -> onRegisterError(registrationUrl, error)) {

            @Override
            public Map<String, String> getHeaders() {
                return helper.buildMapsHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so deviceId and deviceInfo are
                // read at that point rather than when sendRegistration was called.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("push", "No push");
                params.put("device_id", deviceId);
                params.put("so", deviceInfo[3]);
                params.put("make", deviceInfo[0]);
                params.put("reference", deviceInfo[1]);
                params.put("code", code);
                params.put("id", driverId);
                params.put("referred_code", referredCode);
                return params;
            }
        };
        // 30000 ms initial timeout, one retry, backoff multiplier 1.0: Volley grows the timeout by
        // timeout times multiplier before retrying, so the second attempt waits 60000 ms and the
        // error callback can take about 90 s to arrive.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initButtons, whose findViewById calls would otherwise find
        // no buttons.
        setContentView(LayoutResourceIds.activityRegistro);
        initialize();
        initButtons();
        // context only becomes non-null in initialize, so this call has to stay after it.
        Analytics.getInstance(context).logItemSelected("SignUp");
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUpdateDialog();
    }
}
