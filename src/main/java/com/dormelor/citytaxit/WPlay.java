/*
 * Transfers an amount from the cached account balance to WPlay and links to the WPlay registration
 * page. The transfer dialog reads the balance stored in the "balance" preference and checks the
 * typed amount against it and against its confirmation. sendTransfer then POSTs the amount to the
 * payment URL plus /pps/transfer/wplay. A successful transfer calls requestBalance, which
 * refreshes that cached balance from /balance only for PPS or establishment accounts. Both
 * requests share one ApiClient and headers built by AppHelper.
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

import app.res.ResourceIds;
import app.res.LayoutResourceIds;
import app.res.StringIds;

import app.model.AppHelper;
import app.model.Analytics;

import app.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class WPlay extends AppCompatActivity {

    private Context context;
    private TextView registerButton;
    private TextView transferButton;
    private AppHelper utils;
    private ProgressDialog progressDialog;
    /**
     * Shared by requestBalance and sendTransfer and created in initHelpers before any request can
     * be made.
     */
    private ApiClient requester;

    /**
     * Runs only when "payment_type" is "PPS" or "establishment" is "true"; otherwise the cached
     * balance is left as it is. On success, the "value" field of the JSON reply replaces the
     * cached balance. A malformed body or a network error leaves it unchanged and tells the user
     * nothing.
     */
    private void requestBalance() {
        if (utils.getPreference(context, "payment_type").equals("PPS") ||
                utils.getPreference(context, "establishment").equals("true")) {

            Map<String, String> headers = utils.buildHeaders(context);

            Response.Listener callback = new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleBalance((String) response);
                }
                public void handleBalance(String response) {
                    try {
                        JSONObject root = new JSONObject(response);
                        String value = root.getString("value");
                        utils.persistValue(context, "balance", value);
                    } catch (JSONException ignored) {}
                }
            };

            Response.ErrorListener errorHandler = new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {}
            };

            requester.get(utils.getPaymentUrl(context) + "/balance", headers, callback, errorHandler);
        }
    }

    private void bindViews() {
        registerButton = findViewById(ResourceIds.K7);
        transferButton = findViewById(ResourceIds.J0);
    }

    /**
     * context and utils must exist before any click handler or request reads them, so onCreate
     * calls this first.
     */
    private void initHelpers() {
        context       = this;
        requester     = new ApiClient(this);
        utils         = new AppHelper();
    }

    private void bindClickListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { openRegistrationPage(); }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { showTransferDialog(); }
        });
    }

    /**
     * Opens the registration page in whichever app handles a VIEW intent for that URL.
     */
    private void openRegistrationPage() {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse("https://wplay.co/registro/taxia"));
        startActivity(browser);
    }

    /**
     * amount arrives as the validated whole number in text form. The progress dialog shown here is
     * dismissed in both callbacks.
     */
    private void sendTransfer(String amount) {
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("value", amount);

        Map<String, String> headers = utils.buildHeaders(context);

        Response.Listener callback = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSuccess((String) response);
            }
            public void handleSuccess(String response) {
                dismissProgress();
                // Refreshes the cached balance after a successful transfer, so the next dialog can
                // show the new figure when the account qualifies for the balance request.
                requestBalance();
                utils.showSimpleDialog(
                        getString(StringIds.X),
                        getString(StringIds.z4),
                        getString(StringIds.c),
                        context
                );
            }
        };

        Response.ErrorListener errorHandler = new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                dismissProgress();

                try {
                    // Statuses 400, 412 and 405 each select their own message (Q0, R0, q2). Any
                    // other status, or an exception while reading the code, falls back to P0.
                    int code = utils.getErrorCode(error);
                    if (code == 400) {
                        utils.showSimpleDialog(
                                getString(StringIds.X),
                                getString(StringIds.Q0),
                                getString(StringIds.c),
                                context
                        );
                    } else if (code == 412) {
                        utils.showSimpleDialog(
                                getString(StringIds.X),
                                getString(StringIds.R0),
                                getString(StringIds.c),
                                context
                        );
                    } else if (code == 405) {
                        utils.showSimpleDialog(
                                getString(StringIds.X),
                                getString(StringIds.q2),
                                getString(StringIds.c),
                                context
                        );
                    } else {
                        utils.showSimpleDialog(
                                getString(StringIds.X),
                                getString(StringIds.P0),
                                getString(StringIds.c),
                                context
                        );
                    }
                } catch (Exception e) {
                    utils.showSimpleDialog(
                            getString(StringIds.X),
                            getString(StringIds.P0),
                            getString(StringIds.c),
                            context
                    );
                }
            }
        };

        requester.post(utils.getPaymentUrl(context) + "/pps/transfer/wplay", params, headers, callback, errorHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_wplay);
        initHelpers();
        bindViews();
        bindClickListeners();
        // Records an analytics selection event each time the screen is created.
        Analytics.getInstance(context).logItemSelected("Wplay");
    }

    /**
     * Exceptions are swallowed, which covers a dismiss before any progress dialog was shown.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {}
    }

    public void showProgress() {
        progressDialog = ProgressDialog.show(
                context,
                getResources().getString(StringIds.Y4),
                getResources().getString(StringIds.G3),
                true,
                false
        );
    }

    /**
     * Builds a cancelable dialog with a read-only field showing the cached balance and two amount
     * fields that must match.
     */
    public void showTransferDialog() {
        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(LayoutResourceIds.dialog_wplay_transfer);
        dialog.setCancelable(true);

        final TextInputEditText currentBalance = dialog.findViewById(ResourceIds.N);
        final TextInputEditText amountField   = dialog.findViewById(ResourceIds.K8);
        final TextInputEditText confirmField  = dialog.findViewById(ResourceIds.L8);

        currentBalance.setText(utils.getPreference(this.context, "balance"));
        currentBalance.setEnabled(false);

        dialog.show();
        ((Button) dialog.findViewById(ResourceIds.a)).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        try {
                            // Parsed before the empty check, so a missing or non-numeric cached
                            // balance ends in the generic error toast even when the fields are
                            // empty.
                            double balance = Double.valueOf(
                                    utils.getPreference(context, "balance"));

                            if (amountField.getText().toString().isEmpty()
                                    || confirmField.getText().toString().isEmpty()) {
                                utils.showToast(getString(StringIds.z1), context);
                                return;
                            }

                            // Both fields must hold whole numbers; text such as "10.5" throws and
                            // lands in the generic error toast below.
                            int amount  = Integer.valueOf(amountField.getText().toString());
                            int confirm = Integer.valueOf(confirmField.getText().toString());

                            // With a cached balance of 5000.0, entries 3000 and 3000 close the
                            // dialog and send "3000". Entries 6000 and 6000 show the StringIds.J1
                            // toast, and 3000 with 300 shows the StringIds.N3 toast.
                            if (amount == confirm) {
                                if (amount <= balance) {
                                    dialog.dismiss();
                                    sendTransfer(amount + "");
                                } else {
                                    utils.showToast(getString(StringIds.J1), context);
                                }
                            } else {
                                utils.showToast(getString(StringIds.N3), context);
                            }
                        } catch (Exception e) {
                            utils.showToast(getString(StringIds.j1), context);
                        }
                    }
                }
        );
    }
}
