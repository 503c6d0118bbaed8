/*
 * Lets the user redeem a PIN against their account balance and shows that balance. onCreate binds
 * the views and listeners and shows the balance cached in the "balance" preference. onResume and
 * the refresh button call checkAndFetchBalance, which asks the payment server for GET
 * <paymentUrl>/balance only when the stored payment type or establishment flag permits it. The
 * submit button posts the PIN to /pin/associate. Both requests open a non-cancelable progress
 * dialog that their callbacks dismiss, log the outcome through AppHelper, and store the returned
 * "value" under "balance".
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import app.model.AppHelper;
import app.net.ApiClient;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedimirPin extends AppCompatActivity {

    private Button submitButton;
    private AppHelper session;
    private TextInputEditText pinInput;
    private Context context;
    private TextView balanceView;
    private ImageButton refreshButton;
    /**
     * Taken from Principal.instance in initState; it is used only to show the dialog for a 401
     * response.
     */
    private Principal principal;
    /**
     * Replaced on each showProgress call, so dismissProgress closes only the dialog opened most
     * recently.
     */
    private ProgressDialog progressDialog;

    /**
     * Submit sends the PIN only when the field is not empty, opening the progress dialog first so
     * the callbacks have one to dismiss. A PIN of only spaces is not empty and is sent.
     */
    private void bindListeners() {
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = pinInput.getText().toString();
                if(!pin.isEmpty()) {
                    showProgress();
                    redeemPin(pin);

                }
                else {
                    session.showToast( getResources().getString( StringIds.pin_required ),context );
                }
            }
        } );

        refreshButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndFetchBalance();
            }
        } );

    }

    /**
     * Runs on every onResume and every refresh tap. Users who do not pass the preference check get
     * the not-allowed dialog and no request.
     */
    private void checkAndFetchBalance() {

        // Allowed when the stored payment_type is exactly "PPS" or the stored establishment value
        // is exactly "true".
        if (session.getPreference( context,"payment_type" ).equals( "PPS" ) || session.getPreference( context,"establishment" ).equals( "true" )) {

            showProgress();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put( "Accept","application/json" );
            headers.put( "Content-Type","application/x-www-form-urlencoded" );
            headers.put( "x-citytaxi-application-id","YOUR_APPLICATION_ID" );
            headers.put( "x-citytaxi-master-key","YOUR_MASTER_KEY" );
            // The session token comes from the "token" preference saved by another part of the
            // app.
            headers.put( "x-citytaxi-token",session.getPreference( context,"token") );

            Response.Listener listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }


                public void handleResponse(String response) {
                    // Dismissed before parsing, so the dialog closes even when the body is not
                    // valid JSON.
                    dismissProgress();

                    try {
                        // Success is logged before parsing. A parse failure logs a second, failed
                        // entry for the same URL.
                        session.logResponse( "Obtener Balance",true,"",session.getPaymentUrl( context )+"/balance",context );

                        JSONObject object = new JSONObject( response );
                        String balance = object.getString("value");
                        // A value of "12.50" is shown as "$12.50" but stored as "12.50", without
                        // the sign.
                        balanceView.setText("$"+balance);
                        session.persistValue( context,"balance",balance );
                    }
                    catch (JSONException e) {
                        session.logResponse( "Obtener Balance",false,e.toString(),session.getPaymentUrl( context )+"/balance",context );
                    }

                }
            };

            // Network or HTTP failure: logs the error, closes the progress dialog and shows the
            // message taken from unwrapResponse(error).
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    session.logError( "Obtener Balance",error,session.getPaymentUrl( context )+"/balance",context );
                    dismissProgress();
                    session.showSimpleDialog( getResources().getString( StringIds.error_title ),session.unwrapResponse( error ).getMessage(), getResources().getString( StringIds.dialog_button ),context);
                }
            };

            ApiClient client = new ApiClient( context );
            client.get( session.getPaymentUrl( context )+"/balance", headers, listener, errorListener);
        }
        else {

            session.showSimpleDialog( getResources().getString( StringIds.error_title ),
                    getResources().getString( StringIds.not_allowed_message ),
                    getResources().getString( StringIds.dialog_button ),context
            );

        }
    }

    /**
     * Must run before bindViews, because the click listeners and the cached-balance display use
     * session and context.
     */
    private void initState() {
        session = new AppHelper();
        context = this;
        principal = Principal.instance;
    }

    private void bindViews() {
        submitButton = findViewById(ResourceIds.redeem_button);
        pinInput = findViewById( ResourceIds.pin_input );
        balanceView = findViewById( ResourceIds.balance_text );
        refreshButton = findViewById( ResourceIds.refresh_button );
        bindListeners();
    }

    private void redeemPin(String code) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put( "Accept","application/json" );
        headers.put( "Content-Type","application/x-www-form-urlencoded" );
        headers.put( "x-citytaxi-application-id","YOUR_APPLICATION_ID" );
        headers.put( "x-citytaxi-master-key","YOUR_MASTER_KEY" );
        headers.put( "x-citytaxi-token",session.getPreference( context,"token") );

        Map<String, String> body = new HashMap<String, String>();
        // The PIN is upper-cased before sending, so "ab12cd" is posted as "AB12CD".
        body.put( "pin_code",code.toUpperCase());

        Response.Listener listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }


            // Dismisses the progress dialog and logs success before reading "value" from the
            // response.
            public void handleResponse(String response) {
                dismissProgress();

                session.logResponse( "Redimir Pin",true,"",session.getPaymentUrl( context )+"/pin/associate",context );

                try {
                    JSONObject object = new JSONObject( response );

                    String balance = object.getString("value");
                    session.persistValue( context,"balance",balance );

                    // The dialog text is the redeemed message followed by " $" and the new
                    // balance.
                    session.showSimpleDialog( getResources().getString( StringIds.pin_redeemed_title ), getResources().getString(StringIds.pin_redeemed_message)+" $"+balance, getResources().getString(StringIds.dialog_button), context);
                    balanceView.setText(balance);
                } catch (Exception e) {
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgress();

                try {
                    // Chooses the dialog by the HTTP status from getErrorCode. 422 shows the
                    // server's own message, 401 shows a dialog on Principal and closes this
                    // screen, 400 shows not-allowed, and any other status shows the generic error.
                    int code = session.getErrorCode(error);
                    session.logResponse( "Redimir Pin",false,code+"",session.getPaymentUrl( context )+"/pin/associate",context );
                    if (code == 422) {
                        String message = session.extractMessage( error );
                        session.showSimpleDialog( getResources().getString( StringIds.error_title ),message, getResources().getString( StringIds.dialog_button ),context);
                    }
                    else if (code == 401) {
                        principal.showErrorDialog( getResources().getString(StringIds.unauthorized_message) );
                        // Uses the outer instance, because a bare finish() here would be looked up
                        // on the anonymous listener.
                        RedimirPin.this.finish();
                    }
                    else if (code == 400) {
                        session.showSimpleDialog( getResources().getString( StringIds.error_title ),getResources().getString(StringIds.not_allowed_message), getResources().getString(StringIds.dialog_button), context);
                    }
                    else {
                        session.showSimpleDialog( getResources().getString( StringIds.error_title ),getResources().getString(StringIds.generic_error), getResources().getString(StringIds.dialog_button), context);
                    }
                }
                catch (Exception e){
                    // Any exception while reading the error is logged as text and falls back to
                    // the generic error dialog.
                    session.logResponse( "Redimir Pin",false,e.toString(),session.getPaymentUrl( context )+"/pin/associate",context );

                    session.showSimpleDialog( getResources().getString( StringIds.error_title ),getResources().getString(StringIds.generic_error), getResources().getString(StringIds.dialog_button), context);
                }
            }
        };
        ApiClient client = new ApiClient( context );
        client.post( session.getPaymentUrl( context )+"/pin/associate", body, headers, listener, errorListener );
    }

    /**
     * Swallows exceptions, for example when progressDialog is still null because no progress
     * dialog was ever shown.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        }
        catch (Exception e) {

        }
    }

    /**
     * Indeterminate and not cancelable, so the user cannot close it with back. Only the request
     * callbacks close it.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show( context, getResources().getString( StringIds.progress_title ),
                getResources().getString( StringIds.progress_message ), true,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( LayoutResourceIds.activity_redimir_pin );

        initState();
        bindViews();

        // Shows the cached balance at once, without the "$" sign, until the fetch started in
        // onResume replaces it.
        balanceView.setText(session.getPreference( context,"balance" ));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen comes back to the foreground, not only on
        // first creation.
        checkAndFetchBalance();
    }
}
