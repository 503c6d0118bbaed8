/*
 * Shows a points screen. On each resume it loads the points history from the payment server, and
 * that response in turn requests the balance; the parsed transactions fill a list. The screen
 * switches between a summary layout and the history list, and listShown lets Back return to the
 * summary before leaving. A transfer dialog checks the typed amount and destination, posts them,
 * and on success reloads the history and, through it, the balance. One progress dialog field is
 * opened by showProgress and closed by hideProgress as responses arrive.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.adapters.InvoiceArrayAdapter;

import app.net.ApiClient;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.model.AppHelper;
import app.model.WalletTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MyCityPoints extends AppCompatActivity {

    private Context context;
    private ApiClient httpClient;
    private AppHelper apiHelper;
    private ListView listView;
    private InvoiceArrayAdapter adapter;
    private ProgressDialog progressDialog;
    private TextView balanceView, categoriesView, transferView, historyView;
    private LinearLayout summaryLayout;
    /**
     * True while the history list is visible; only applyListVisibility sets it, and onBackPressed
     * reads it.
     */
    private boolean listShown = false;

    /**
     * GETs the payment base URL plus /miles/balance and writes the response's "value" string into
     * balanceView. It opens no progress dialog of its own; it is started from fetchHistory's
     * success handler, after that handler has already hidden the dialog.
     */
    private void fetchBalance() {
        String url = apiHelper.getPaymentUrl(context) + "/miles/balance";
        Map<String, String> headers = apiHelper.buildHeaders(context);
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String body = (String) response;
                hideProgress();
                try {
                    JSONObject result = new JSONObject(body);
                    // A body without a string "value" throws JSONException, which is caught, so
                    // the previous balance text stays.
                    balanceView.setText(result.getString("value"));
                } catch (JSONException e) {

                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        httpClient.get(url, headers, successListener, errorListener);
    }

    /**
     * Opens the progress dialog and GETs /miles/history. The success handler closes the dialog,
     * starts fetchBalance, and passes the "data" array to WalletTransaction.parseList for the list
     * adapter.
     */
    private void fetchHistory() {
        showProgress();
        String url = apiHelper.getPaymentUrl(context) + "/miles/history";
        Map<String, String> headers = apiHelper.buildHeaders(context);
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String body = (String) response;
                hideProgress();
                // The balance request goes out before the history body is parsed, so it is sent
                // even when that body turns out malformed.
                fetchBalance();
                try {
                    JSONObject result = new JSONObject(body);
                    JSONArray array = result.getJSONArray("data");
                    List list = new WalletTransaction().parseList(array);
                    showHistory(list);
                } catch (JSONException e) {
                    // A body without a "data" array resets the shown balance to "0" and shows the
                    // generic notice. The balance request already sent may overwrite that "0" when
                    // it answers.
                    balanceView.setText("0");
                    apiHelper.showNotice(context);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                try {
                    // A 400 shows a dialog carrying an intent for Principal; any other code, or a
                    // failure to read one, falls back to the generic notice.
                    int errorCode = apiHelper.getErrorCode(error);
                    if (errorCode == 400) {
                        apiHelper.showDialogWithIntent(getResources().getString(StringIds.history_error_title), getResources().getString(StringIds.history_error_message), getResources().getString(StringIds.accept), context, new Intent(context, Principal.class), false);
                    } else {
                        apiHelper.showNotice(context);
                    }
                } catch (Exception e) {
                    apiHelper.showNotice(context);
                }
            }
        };
        httpClient.get(url, headers, successListener, errorListener);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. It looks
     * up six views and wires three text links: categories opens Categories, transfer opens the
     * dialog, and history shows the list.
     */
    private void initViews() {
        listView = findViewById(ResourceIds.list_history);
        balanceView = findViewById(ResourceIds.text_balance);
        historyView = findViewById(ResourceIds.text_history);
        summaryLayout = findViewById(ResourceIds.layout_points);
        transferView = findViewById(ResourceIds.text_transfer);
        categoriesView = findViewById(ResourceIds.text_categories);

        categoriesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoriesClicked();
            }
        });

        transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferDialog();
            }
        });

        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyListVisibility(true);
            }
        });
    }

    private void onCategoriesClicked() {
        Intent intent = new Intent(context, Categories.class);
        context.startActivity(intent);
    }

    private void initComponents() {
        context = this;
        httpClient = new ApiClient(this);
        apiHelper = new AppHelper();
    }

    /**
     * A new adapter is built on every call, so a reload replaces the shown rows instead of adding
     * to them.
     */
    private void showHistory(List lista) {
        adapter = new InvoiceArrayAdapter(context, 1, lista);
        listView.setAdapter(adapter);
    }

    // Switches between the history list and the points summary layout.
    private void applyListVisibility(boolean show) {
        listShown = show;
        if (show) {
            listView.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new cancelable dialog. The button listener captures both inputs and the
     * dialog, so transferPoints can dismiss it on success.
     */
    private void showTransferDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.dialog_transfer_points);
        dialog.setCancelable(true);
        final TextInputEditText valueInput = dialog.findViewById(ResourceIds.input_value);
        final TextInputEditText destinationInput = dialog.findViewById(ResourceIds.input_destination);
        dialog.show();
        Button submitButton = dialog.findViewById(ResourceIds.button_transfer);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valueText = valueInput.getText().toString();
                String destinationText = destinationInput.getText().toString();
                // An empty amount or destination stops here with a toast and leaves the dialog
                // open for correction.
                if (valueText.isEmpty() || destinationText.isEmpty()) {
                    apiHelper.showToast(getResources().getString(StringIds.empty_fields), context);
                    return;
                }
                // Only values above zero reach the transfer; text that is no int, such as a value
                // too large for one, counts as zero. The text is sent exactly as typed, so "050"
                // passes and is posted as "050".
                int value;
                try {
                    value = Integer.valueOf(valueText);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (value > 0) {
                    transferPoints(dialog, destinationText, valueText);
                } else {
                    apiHelper.showToast(getResources().getString(StringIds.invalid_value), context);
                }
            }
        });
    }

    /**
     * Posts destination_driver_id, device_id and value to /miles/transfer, where value is the
     * typed text and not the parsed int. On success the dialog closes and fetchHistory reloads
     * both list and balance. On failure the dialog stays open, so the user can change the entry
     * and retry.
     */
    private void transferPoints(final Dialog dialog, String toDriver, String value) {
        showProgress();
        String deviceId = apiHelper.getDeviceId(context);
        ApiClient httpClient = new ApiClient(context);
        Map<String, String> params = new HashMap<>();
        params.put("destination_driver_id", toDriver);
        params.put("device_id", deviceId);
        params.put("value", value);
        Map<String, String> headers = apiHelper.buildHeaders(context);
        String url = apiHelper.getPaymentUrl(context) + "/miles/transfer";
        httpClient.post(url, params, headers, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                hideProgress();
                dialog.dismiss();
                fetchHistory();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                try {
                    // 422 and 400 each get their own message. Any other status, or an error whose
                    // code can't be read, shows the general transfer failure text.
                    int code = apiHelper.getErrorCode(error);
                    if (code == 422) {
                        apiHelper.showSimpleDialog(getResources().getString(StringIds.dialog_title), getResources().getString(StringIds.transfer_unprocessable), getResources().getString(StringIds.accept), context);
                    } else if (code == 400) {
                        apiHelper.showSimpleDialog(getResources().getString(StringIds.dialog_title), getResources().getString(StringIds.transfer_rejected), getResources().getString(StringIds.accept), context);
                    } else {
                        apiHelper.showSimpleDialog(getResources().getString(StringIds.dialog_title), getResources().getString(StringIds.transfer_failed), getResources().getString(StringIds.accept), context);
                    }
                } catch (Exception e) {
                    apiHelper.showSimpleDialog(getResources().getString(StringIds.dialog_title), getResources().getString(StringIds.transfer_failed), getResources().getString(StringIds.accept), context);
                }
            }
        });
    }

    /**
     * Dismisses the dialog last stored by showProgress. Exceptions are swallowed, including the
     * one from a null field before any dialog was shown, so callers can call it without checking.
     */
    public void hideProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    public void showProgress() {
        // The dialog is indeterminate and cannot be cancelled by the user, so only hideProgress
        // removes it.
        progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.progress_title), getResources().getString(StringIds.progress_message), true, false);
    }

    // Back first leaves the history list before closing the screen.
    @Override
    public void onBackPressed() {
        if (listShown) {
            applyListVisibility(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_my_city_points);
        initComponents();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads history and balance, then resets to the summary
        // layout, so a list left open is hidden again.
        fetchHistory();
        applyListVisibility(false);
    }

}
