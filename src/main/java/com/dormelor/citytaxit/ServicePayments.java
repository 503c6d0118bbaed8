/*
 * Shows the history of service payments. On creation it fetches the history endpoint, turns the
 * reply's "data" array into Transaction objects and shows them through a PurchaseArrayAdapter. A
 * progress dialog covers the request and is dismissed on both success and error. A 400 reply shows
 * a dialog that carries an Intent to Principal; other errors, and bodies that fail to parse, show
 * a generic notice.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.PurchaseArrayAdapter;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.model.AppHelper;
import app.model.Transaction;

import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePayments extends AppCompatActivity {

   private ListView listView;
   private ApiClient requestClient;
   private PurchaseArrayAdapter adapter;
   private ProgressDialog progressDialog;
   private Context context;
   private AppHelper session;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutResourceIds.activity_service_payments);
      // initFields must run first, because showProgress, the URL and the headers all use context
      // and session.
      initFields();
      bindListView();
      loadPaymentHistory();
   }

   private void loadPaymentHistory() {
      showProgress();
      String url = session.getPaymentUrl(context) + "/service-payment/history";
      Map headers = session.buildHeaders(context);

      Response.Listener onSuccess = new Response.Listener() {
         @Override
         public void onResponse(Object response) {
            handleSuccess((String) response);
         }

         public void handleSuccess(String responseBody) {
            dismissProgress();
            try {
               JSONObject json = new JSONObject(responseBody);
               // The reply must be an object with a "data" array; if it isn't, a JSONException is
               // thrown and the notice is shown.
               JSONArray data = json.getJSONArray("data");
               List transactionList = new Transaction().parseList(data);
               populateList(transactionList);
            } catch (JSONException error) {
               session.showNotice(context);
            }
         }
      };

      Response.ErrorListener onError = new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            dismissProgress();
            try {
               // If the error code can't be read, the catch below shows the generic notice.
               int code = session.getErrorCode(error);
               // Only 400 gets its own dialog, whose Intent leads to Principal; every other code
               // shows the generic notice.
               if (code == 400) {
                  session.showDialogWithIntent(
                     getResources().getString(StringIds.payments_error_title),
                     getResources().getString(StringIds.payments_error_message),
                     getResources().getString(StringIds.accept),
                     context,
                     new Intent(context, Principal.class),
                     false
                  );
               } else {
                  session.showNotice(context);
               }
            } catch (Exception error2) {
               session.showNotice(context);
            }
         }
      };

      requestClient.get(url, headers, onSuccess, onError);
   }

   private void bindListView() {
      listView = findViewById(ResourceIds.payments_list);
   }

   private void initFields() {
      context = this;
      requestClient = new ApiClient(this);
      session = new AppHelper();
   }

   /**
    * A new adapter replaces any earlier one each time it is called.
    */
   private void populateList(List list) {
      adapter = new PurchaseArrayAdapter(context, 1, list);
      listView.setAdapter(adapter);
   }

   /**
    * Dismissing fails if the dialog was never created, and that failure is swallowed.
    */
   public void dismissProgress() {
      try {
         progressDialog.dismiss();
      } catch (Exception error) {
      }
   }

   public void showProgress() {
      // Indeterminate and not cancelable, so the list can't be used until the request ends; a
      // failure here isn't caught and propagates to onCreate.
      progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.loading_title), getResources().getString(StringIds.loading_message), true, false);
   }
}
