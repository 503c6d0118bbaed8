/*
 * Shows the user's electronic-payment history and balance, and offers a button that opens a
 * WhatsApp chat with a support number. onCreate must set up fields before views and views before
 * loading, because loadHistory shows a progress dialog through context and its callbacks fill
 * historyList and balanceText. The history request runs first, and only after it succeeds is the
 * balance requested, so a failed history request leaves the balance text as it was. Both requests
 * build their URL and headers through AppHelper, and progressDialog is the one piece of state that
 * showProgress sets and dismissProgress clears.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.PurchaseArrayAdapter;

import app.model.AppConfig;
import app.model.AppHelper;
import app.model.Analytics;
import app.model.Transaction;

import app.net.ApiClient;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CreditCardPayments extends AppCompatActivity
{
    private Context context;
    private ApiClient api;
    private AppHelper helper;
    private ProgressDialog progressDialog;
    private ListView historyList;
    private TextView balanceText;
    private PurchaseArrayAdapter historyAdapter;
    private ImageView whatsappButton;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.credit_card_payments);
        initFields ();
        bindViews ();
        // Runs after bindViews because both response handlers write to views found there.
        loadHistory();
        Analytics.getInstance (context).logItemSelected ("CreditCarPayments");
    }

    private void bindViews() {
        historyList = findViewById (R.id.purchase_history_list);
        balanceText = findViewById (R.id.txt_electronic_balance);
        whatsappButton = findViewById (R.id.payment_whatsapp);
        whatsappButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                openWhatsApp();
            }
        });
    }

    private void initFields() {
        context = this;
        api = new ApiClient (this);
        helper = new AppHelper();
    }

    private void loadHistory() {
        // The progress dialog stays up until either callback of the history request dismisses it;
        // the balance request that follows shows none of its own.
        showProgress ();
        String url = helper.getPaymentUrl (context) + "/electronic-payment/history";
        Map<String, String> headers = helper.buildHeaders (context);

        Response.Listener<String> success = new Response.Listener<String> () {
            @Override
            public void onResponse (String response) {
                dismissProgress ();
                // The balance is requested before the history body is parsed, so even a malformed
                // history body still triggers the balance request.
                loadBalance ();
                try {
                    JSONObject json = new JSONObject (response);
                    // The body must be an object with a "data" array; a missing key or non-JSON
                    // text ends in the generic notice rather than an empty list.
                    JSONArray array = json.getJSONArray ("data");
                    List<Transaction> transactions = new Transaction ().parseList (array);
                    showHistory (transactions);
                }
                catch (JSONException e) {
                    helper.showNotice (context);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                dismissProgress ();
                try {
                    int code = helper.getErrorCode (error);
                    // A 400 status gets its own dialog whose Intent leads to Principal; any other
                    // code, or an exception while reading the code, gets the generic notice.
                    if (code == 400) {
                        helper.showDialogWithIntent (getResources ().getString (R.string.justicar_subscription),
                                getResources ().getString (R.string.plan_required), getResources ().getString (R.string.friend_accepted),
                                context, new Intent (context, Principal.class), false);
                    }
                    else {
                        helper.showNotice (context);
                    }
                }
                catch (Exception e) {
                    helper.showNotice (context);
                }
            }
        };

        api.get (url, headers, success, error);
    }

    private void loadBalance() {
        String url = helper.getPaymentUrl (context) + "/electronic-payment/balance";
        Map<String, String> headers = helper.buildHeaders (context);

        Response.Listener<String> success = new Response.Listener<String> () {
            @Override
            public void onResponse (String response) {
                showBalance (response);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                ignoreError (error);
            }
        };

        api.get (url, headers, success, error);
    }

    private void showHistory (List<Transaction> transactions) {
        historyAdapter = new PurchaseArrayAdapter (context, 1, transactions);
        historyList.setAdapter (historyAdapter);
    }

    private void openWhatsApp() {
        // The support number depends on the "dominio" preference passed to AppConfig and is
        // appended as-is as the phone parameter; ACTION_VIEW leaves it to the system to pick the
        // app that opens it.
        String number = AppConfig.getSupportPhone (helper.getPreference (context, "dominio"));
        String url = "https://api.whatsapp.com/send?phone=" + number;
        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData (Uri.parse(url));
        startActivity (intent);
    }

    // Balance errors are ignored on purpose.
    private static void ignoreError (VolleyError error) {

    }

    private void showBalance (String response) {
        // The history response has already dismissed the dialog by now; dismissProgress swallows
        // any failure from this repeat call.
        dismissProgress ();
        try {
            JSONObject mainjson = new JSONObject (response);
            // Expects the shape {"balance": {"value": ...}}; the value is shown, then saved under
            // "electronic_balance", and a parse failure leaves both untouched.
            JSONObject json = mainjson.getJSONObject ("balance");
            balanceText.setText (json.getString ("value"));
            helper.persistValue (context, "electronic_balance", json.getString ("value"));
        }
        catch (JSONException e) {

        }
    }

    public void dismissProgress () {
        // The catch also covers the case where showProgress never ran and progressDialog is still
        // null.
        try {
            progressDialog.dismiss ();
        } catch (Exception e) {}
    }

    public void showProgress() {
        progressDialog = ProgressDialog.show(context, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading_data), true, false);
    }
}
