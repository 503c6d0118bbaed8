/*
 * Lets the user buy a subscription paid from their balance, view a subscription's link, and list
 * past subscriptions. onCreate fires three separate GET requests (price, balance and subscription
 * list) whose responses can arrive in any order. Each response sets fields that the two click
 * handlers read later: price with priceLoaded, balance with balanceLoaded, and enabledSubscription
 * with subscriptionList. The subscribe text either opens the enabled subscription's link or walks
 * onSubscribeClicked through the price and balance checks to a payment confirmation, and
 * confirming posts the subscription request. The dialog field holds whichever confirmation or link
 * dialog was shown last, and that is the one each of their button listeners dismisses.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SummaryAdapter;

import app.model.AppHelper;
import app.model.Subscription;

import app.net.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class Doc3 extends AppCompatActivity
{
    private Context context;
    private AppHelper helper;
    private Subscription enabledSubscription;
    private ApiClient api;
    /**
     * Both amounts start at zero and mean something only once the matching loaded flag is true;
     * onSubscribeClicked checks the flags before it compares them.
     */
    private double price = 0.;
    private double balance = 0.;
    private ProgressDialog progressDialog;
    /**
     * Filled by loadSubscriptions and handed to SummaryAdapter; it stays empty until that response
     * arrives, and while empty the dismiss text shows the family-exists dialog instead of the
     * list.
     */
    private ArrayList subscriptionList;
    private TextView balanceText;
    private TextView subscribeText, dismissText;
    private Dialog dialog;
    private boolean balanceLoaded = false;
    private boolean priceLoaded = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.doc3);
        initFields ();
        bindViews ();
        // The three requests are not chained, so a tap on the subscribe text before they finish is
        // judged on whatever has loaded so far.
        loadBalance ();
        loadPrice ();
        loadSubscriptions ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater ();
        inflater.inflate (R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Only the nearest cash-in item is handled here; any other item falls through to the
        // default handling.
        if (item.getItemId () == R.id.doc3_nearest_cashin) {
            openNearestCashIn ();
            return true;
        }
        return super.onOptionsItemSelected (item);
    }

    private void loadPrice() {
        Map<String, String> headers = helper.buildHeaders (context);

        Response.Listener<String> success = new Response.Listener<String> () {
            @Override
            public void onResponse (String response) {
                try {
                    JSONObject json = new JSONObject (response);
                    // The price arrives as a string under "cost" and is parsed into a double;
                    // priceLoaded turns true only after parsing succeeds.
                    String priceStr = json.getString ("cost");
                    price = Double.valueOf (priceStr);
                    priceLoaded = true;
                }
                catch (JSONException e) {
                    helper.showNotice (context);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                // A failed price request leaves priceLoaded false, so a later subscribe tap shows
                // the no-subscriptions dialog.
                helper.showNotice (context);
            }
        };

        String url = helper.getPaymentUrl (context) + "/1doc3/price";
        api.get (url, headers, success, error);
    }

    private void onSubscribeClicked() {
        // The checks run in this order: no price gives the no-subscriptions dialog, and no balance
        // gives the no-account dialog. A balance of 20 against a price of 20 is enough.
        if (priceLoaded) {
            if (balanceLoaded) {
                if (price <= balance) {
                    showPaymentDialog ();
                }
                else {
                    showInsufficientDialog ();
                }
            }
            else {
                showNoAccountDialog ();
            }
        }
        else {
            showNotSubscribedDialog ();
        }
    }

    private void openNearestCashIn () {
        Intent intent = new Intent (this, NearestCashIn.class);
        startActivity (intent);
    }

    private void loadSubscriptions() {
        Map<String, String> headers = helper.buildHeaders (context);

        Response.Listener<String> success = new Response.Listener<String> () {
            @Override
            public void onResponse (String response) {
                try {
                    JSONObject mainjson = new JSONObject (response);
                    JSONArray subscriptions = mainjson.getJSONArray ("subscriptions");
                    // An empty "subscriptions" array skips everything, leaving enabledSubscription
                    // null and the list empty; when entries exist, the response must also carry an
                    // "enabled" object.
                    if (subscriptions.length () > 0) {
                        // First register the enabled subscription
                        JSONObject enabledjson = mainjson.getJSONObject ("enabled");
                        // Each subscription is built from the same five string fields in the same
                        // order; any missing field throws and ends in the notice, and entries
                        // added before the failure stay in the list.
                        enabledSubscription = new Subscription (enabledjson.getString ("id"),
                                enabledjson.getString ("subscription_status"),
                                enabledjson.getString ("cost"),
                                enabledjson.getString ("redeemed_at"),
                                enabledjson.getString ("link"));
                        // Then add all of them to the list
                        for (int i=0; i<subscriptions.length (); i++) {
                            JSONObject json = subscriptions.getJSONObject (i);
                            Subscription s = new Subscription (json.getString ("id"),
                                    json.getString ("subscription_status"),
                                    json.getString ("cost"),
                                    json.getString ("redeemed_at"),
                                    json.getString ("link"));
                            // Entries are appended to whatever the list already holds; nothing
                            // clears it first.
                            subscriptionList.add (s);
                        }
                    }
                } catch (Exception e) {
                    helper.showNotice (context);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                helper.showNotice (context);
            }
        };

        String url = helper.getPaymentUrl (context) + "/1doc3/subscriptions";
        api.get (url, headers, success, error);
    }

    private void loadBalance() {
        Map<String, String> headers = helper.buildHeaders (context);

        Response.Listener<String> success = new Response.Listener<String> () {
            @Override
            public void onResponse (String response) {
                try {
                    JSONObject json = new JSONObject (response);
                    String balanceStr = json.getString ("value");
                    // The balance string is saved under "balance" and shown before it is parsed,
                    // so the preference and the text view get it even if the parse fails.
                    helper.persistValue (context, "balance", balanceStr);
                    balanceText.setText (balanceStr);
                    // balanceLoaded turns true only after the parse, so a failed reload keeps the
                    // earlier balance, or zero, for onSubscribeClicked.
                    balance = Double.valueOf (balanceStr);
                    balanceLoaded = true;
                }
                catch (JSONException e) {
                    helper.showNotice (context);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                helper.showNotice (context);
            }
        };

        String url = helper.getPaymentUrl (context) + "/balance";
        api.get (url, headers, success, error);
    }

    private void bindViews() {
        balanceText = findViewById (R.id.txt_electronic_balance);
        subscribeText = findViewById (R.id.text_subscribe_1doc3);
        dismissText = findViewById (R.id.dismiss_1doc3);
        subscribeText.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // With an enabled subscription, the tap shows its link, and accepting opens it
                // only when redeemed_at is the text "null", meaning not yet redeemed; without one,
                // onSubscribeClicked picks the dialog.
                if (enabledSubscription == null) {
                    onSubscribeClicked ();
                }
                else {
                    showLinkDialog (enabledSubscription.getRedeemedAt ().equals ("null"), enabledSubscription.getLink (), false);
                }
            }
        });
        dismissText.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // The list dialog opens only when loadSubscriptions added at least one entry;
                // otherwise a simple dialog with the family-exists message is shown.
                if (subscriptionList.size () > 0) {
                    showSubscriptionList ();
                }
                else {
                    helper.showSimpleDialog (getString (R.string.settings), getString (R.string.doc3_familyexists), getString (R.string.friend_accepted), context);
                }
            }
        });
    }

    private void initFields() {
        context = this;
        helper = new AppHelper ();
        api = new ApiClient (context);
        subscriptionList = new ArrayList ();
    }

    private void showProgress () {
        progressDialog = ProgressDialog.show (context, getResources ().getString (R.string.please_wait), getResources ().getString (R.string.loading_data), true, false);
    }

    private void dismissProgress () {
        try {
            progressDialog.dismiss ();
        } catch (Exception e) {}
    }

    // Método utilizado para solicitar la suscripción.
    private void requestSubscription () {
        // The progress dialog is dismissed at the start of both callbacks.
        showProgress ();
        String url = helper.getPaymentUrl (context) + "/1doc3/subscription";
        // The POST carries an empty parameter map; the request is defined only by the URL and the
        // headers.
        Map<String, String> params = new HashMap<>();

        Response.Listener<String> success = new Response.Listener<String> () {
            @Override
            public void onResponse (String response) {
                dismissProgress ();
                try {
                    // getting the link
                    JSONObject json = new JSONObject (response);
                    // Success shows the first link message and opens the link on accept, then
                    // reloads the balance so the shown and saved values are fetched anew after the
                    // purchase.
                    String link = json.getString ("link");
                    // we show the dialog and, on accept, open the link
                    showLinkDialog (true, link, true);
                    loadBalance ();
                } catch (Exception e) {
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
                    // Only a 400 is handled; any other status just closes the progress dialog
                    // without a message.
                    if (code == 400) {
                        // On 400 the body carries the subscription; check whether it was redeemed
                        String raw = helper.unwrapResponse (error).toString ();
                        raw = raw.replace ("com.android.volley.VolleyError: ", "");
                        JSONObject json = new JSONObject (raw);
                        json = json.getJSONObject ("subscription");
                        String redeemed = json.getString ("redeemed_at");
                        String link = json.getString ("link");

                        // Both branches show the second message and differ only in whether
                        // accepting opens the link.
                        if (redeemed.equals ("null")) {
                            // We have to redeem the subscription.
                            showLinkDialog (true, link, false);
                        }
                        else {
                            // Already redeemed: show the dialog without opening the link
                            showLinkDialog (false, link, false);
                        }
                    }
                } catch (Exception e) {
                    helper.showNotice (context);
                }
            }
        };

        Map<String, String> headers = helper.buildHeaders (context);
        api.post (url, params, headers, success, error);
    }

    private void showPaymentDialog () {
        // The price is placed between two strings as a double, so a price of 20 reads as "20.0";
        // accepting dismisses this dialog and starts requestSubscription.
        dialog = helper.showDialogWithDismiss (context, getString (R.string.settings), getString (R.string.subscribe_balance_start) +
                price + getString (R.string.subscribe_balance_end), getString (R.string.friend_accepted), getString (R.string.cancel),
                new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                dialog.dismiss ();
                requestSubscription ();
            }
        });
    }

    /**
     * shouldEnable decides whether accepting opens the link, and showSubstring picks the message:
     * requestSubscription's success passes true for both, while the 400 path and the
     * enabled-subscription tap pass false for showSubstring.
     */
    private void showLinkDialog (boolean shouldEnable, final String link, boolean showSubstring) {
        String message;
        if (showSubstring) {
            message = getString (R.string.doc3_subscribed_1);
        }
        else {
            message = getString (R.string.doc3_subscribed_2);
        }
        dialog = helper.showDialogWithButton (context, message, new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                dialog.dismiss ();
                if (shouldEnable) {
                    openLink (link);
                }
            }
        });
    }

    private void showSubscriptionList () {
        // A local dialog is used, not the field, so showing the list does not replace the dialog
        // the other listeners dismiss.
        final Dialog dialog = new Dialog (context);
        dialog.setContentView (R.layout.summary_dialog);
        // Back presses and outside taps do not close it; the txt_summary view is its only way out.
        dialog.setCancelable (false);
        RecyclerView summaryList = dialog.findViewById (R.id.list_summary);
        summaryList.setHasFixedSize (true);
        LinearLayoutManager layoutManager = new LinearLayoutManager (context);
        summaryList.setLayoutManager (layoutManager);
        SummaryAdapter adapter = new SummaryAdapter (subscriptionList, context);
        summaryList.setAdapter (adapter);
        dialog.show ();
        TextView accept = dialog.findViewById (R.id.txt_summary);
        accept.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                dialog.dismiss ();
            }
        });
    }

    private void showNoAccountDialog() {
        helper.showSimpleDialog (getString (R.string.settings), getString (R.string.no_account_available), getString (R.string.friend_accepted), context);
    }

    private void showNotSubscribedDialog() {
        helper.showSimpleDialog (getString (R.string.settings), getString (R.string.no_subscriptions), getString (R.string.friend_accepted), context);
    }

    private void showInsufficientDialog() {
        // Unlike the payment dialog, this dialog's listener dismisses it and then opens the
        // nearest cash-in screen.
        dialog = helper.showDialogWithDismiss (context, getString (R.string.settings), getString (R.string.insufficient_balance_start) +
                price + getString (R.string.insufficient_balance_end), getString (R.string.enable_doc3), getString (R.string.friend_accepted),
                new View.OnClickListener () {
                    @Override
                    public void onClick (View view) {
                        dialog.dismiss ();
                        openNearestCashIn ();
                    }
                });
    }

    private void openLink(String link) {
        // The server's link is opened as-is with ACTION_VIEW, and the system picks the app that
        // handles it.
        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData (Uri.parse(link));
        startActivity (intent);
    }
}
