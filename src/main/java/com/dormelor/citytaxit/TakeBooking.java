/*
 * Shows one offered reservation and lets the driver take or reject it. onCreate copies the
 * intent's "service" string array into the static serviceId and the two text views. Accepting
 * checks the typed code against the stored cedula. On a match it shows a progress dialog and posts
 * the device id, service id and stored coordinates to the reservation take endpoint. Rejecting, a
 * finished request and a failed request all call
 * Principal.instance.removeDeclinedService(serviceId). The public show* methods close the progress
 * dialog and open a dialog that leads to another screen.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.model.Analytics;
import app.model.AppHelper;
import app.net.ApiClient;
import app.res.StringIds;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class TakeBooking extends AppCompatActivity {

	/**
	 * Static, so it holds the service most recently opened here; a later TakeBooking overwrites
	 * it, and every Principal removal call uses whatever value it holds at that moment.
	 */
	public static String serviceId;
	/**
	 * Static reference to the most recently created instance, assigned in initFields.
	 */
	public static TakeBooking instance;
	private TextView addressText;
	private TextView detailText;
	private Button acceptButton;
	private Button rejectButton;
	private ProgressDialog progressDialog;
	private Context context;
	private AppHelper sessionHelper;
	private ApiClient bookingClient;
	private TextInputEditText codeInput;
	private boolean bookingTaken = false;
	private boolean bookingRejected = false;
	private boolean resumed = true;

	private void bindViews()
	  {
	    this.addressText = findViewById(app.res.ResourceIds.u);
	    this.detailText = findViewById(app.res.ResourceIds.p1);
	    this.acceptButton = findViewById(app.res.ResourceIds.a);
	    this.rejectButton = findViewById(app.res.ResourceIds.G6);
	    this.codeInput = findViewById(app.res.ResourceIds.H1);
	  }

	  private void initFields()
	  {
	    this.context = this;
	    instance = this;
	    this.sessionHelper = new AppHelper();
	    this.bookingClient = new ApiClient(this.context);
	  }

	  private void showProgress()
	  {
	    // Indeterminate and not cancelable by the user, so it stays on screen until
	    // dismissProgress runs.
	    this.progressDialog = ProgressDialog.show(this.context, getResources().getString(app.res.StringIds.Y4), getResources().getString(app.res.StringIds.G3), true, false);
	  }

	  private void setListeners()
	  {
	    this.acceptButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View paramView)
	      {
	        verifyCedula();
	        Analytics.getInstance(context).logEvent("TakeBooking");
	      }
	    });
	    this.rejectButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View paramView)
	      {
	        Analytics.getInstance(context).logEvent("RejectBooking");
	        // finish runs on both paths, so the screen closes even when Principal.instance is
	        // missing or the removal throws.
	        try
	        {
	          Principal.instance.removeDeclinedService(serviceId);
	          finish();
	          return;
	        }
	        catch (Exception localException)
	        {
	          finish();
	        }
	      }
	    });
	  }

	  private void readServiceExtras()
	  {
	    // The extra must hold at least four strings: the id, two address parts shown as "a, b",
	    // and the detail text; a missing or shorter array throws here during onCreate.
	    String[] serviceData = getIntent().getStringArrayExtra("service");
	    serviceId = serviceData[0];
	    this.addressText.setText(serviceData[1] + ", " + serviceData[2]);
	    this.detailText.setText(serviceData[3]);
	  }

	  private void sendBooking()
	  {
	    // Each call opens a new dialog and replaces progressDialog, so dismissProgress can reach
	    // only the latest one.
	    showProgress();
	    String url = this.sessionHelper.getPaymentUrl(this.context) + "/service/reservation/take";
	    HashMap params = new HashMap();
	    params.put("device_id", this.sessionHelper.getPreference(this.context, "identificador"));
	    params.put("service_id", serviceId);
	    params.put("latitude", this.sessionHelper.getPreference(this.context, "latitud"));
	    params.put("longitude", this.sessionHelper.getPreference(this.context, "longitud"));
	    Map headers = this.sessionHelper.buildHeaders(this.context);
	    Response.Listener onSuccess = new Response.Listener()
	    {
				@Override
				public void onResponse(Object obj) {
		  			  handleSuccess( (String) obj );
				}

	      public void handleSuccess(String paramString)
	      {
	          // Success closes the progress dialog and removes the service from Principal; the
	          // outcome arrives from the server through Principal.
	          dismissProgress();
	          Principal.instance.removeDeclinedService(serviceId);
	      }
	    };
	    Response.ErrorListener onError = new Response.ErrorListener()
	    {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
		  			  handleError(volleyError);

				}

	      public void handleError(VolleyError paramVolleyError)
	      {
	        // A failed request points the user to Principal through the dialog and still removes
	        // the service, as success does.
	        dismissProgress();
	        Intent localIntent = new Intent(TakeBooking.this, Principal.class);
	        sessionHelper.showDialogWithIntent(TakeBooking.this.getResources().getString(StringIds.X1), TakeBooking.this.getResources().getString(StringIds.B0), TakeBooking.this.getResources().getString(StringIds.c), TakeBooking.this.context, localIntent, false);
	        Principal.instance.removeDeclinedService(serviceId);
	      }
	    };
	    this.bookingClient.post(url, params, headers, onSuccess, onError);
	  }

	  // The entered code must match the last two characters of the stored ID number
	  private void verifyCedula()
	  {
	    String enteredCode = this.codeInput.getText().toString();
	    String cedula = this.sessionHelper.getPreference(this.context, "cedula");
	    try
	    {
	      // With cedula "1034567812" lastTwo is "12", so only the exact input "12" sends the
	      // booking; a cedula under two characters makes charAt throw and falls into the catch,
	      // which shows the same dialog as a failed request.
	      String lastTwo = ""+cedula.charAt(-2 + cedula.length()) + cedula.charAt(-1 + cedula.length());
	      if (lastTwo.equals(enteredCode)){
	    	  sendBooking();
	      }else{
	    	  sessionHelper.showToast(getResources().getString(StringIds.a0), this.context);
	      }
	      return;
	    }
	    catch (Exception localException)
	    {
	      Intent localIntent = new Intent(this, Principal.class);
	      sessionHelper.showDialogWithIntent(getResources().getString(StringIds.X1), getResources().getString(StringIds.B0), getResources().getString(StringIds.c), this.context, localIntent, false);
	      Principal.instance.removeDeclinedService(serviceId);
	    }
	  }

	  public void dismissProgress()
	  {
	    // Any exception is swallowed, for example the NullPointerException when no dialog was ever
	    // shown, so callers such as onDestroy can run it at any point.
	    try
	    {
	      this.progressDialog.dismiss();
	    }
	    catch (Exception localException)
	    {
	    }
	  }

	  public void showBookingsError()
	  {
	    // Progress is closed before the dialog opens; this one leads to MyBookings, while
	    // showHomeError and showAlertAndHome lead to Principal with different messages.
	    dismissProgress();
	    this.sessionHelper.showDialogWithIntent(getResources().getString(StringIds.X), getResources().getString(StringIds.B4), getResources().getString(StringIds.c), this.context, new Intent(this, MyBookings.class), false);
	  }

	  public void showHomeError()
	  {
	    dismissProgress();
	    this.sessionHelper.showDialogWithIntent(getResources().getString(StringIds.X), getResources().getString(StringIds.r), getResources().getString(StringIds.c), this.context, new Intent(this, Principal.class), false);
	  }

	  public void showAlertAndHome()
	  {
	    dismissProgress();
	    this.sessionHelper.showDialogWithIntent(getResources().getString(StringIds.X), getResources().getString(StringIds.R4), getResources().getString(StringIds.c), this.context, new Intent(this, Principal.class), false);
	  }

	  protected void onCreate(Bundle paramBundle)
	  {
	    super.onCreate(paramBundle);
	    setContentView(app.res.LayoutResourceIds.take_booking);
	    // initFields sets context before Analytics uses it, and bindViews must run before
	    // setListeners and readServiceExtras, which use the bound views.
	    initFields();
	    bindViews();
	    setListeners();
	    readServiceExtras();
	    Analytics.getInstance(this.context).logItemSelected("TakeBooking");
	  }

	  protected void onDestroy()
	  {
	    super.onDestroy();
	    this.resumed = false;
	    try
	    {
	      // Closing the dialog here keeps a still-open progress dialog from outliving the activity
	      // window.
	      dismissProgress();
	      return;
	    }
	    catch (Exception localException)
	    {
	    }
	  }

	  protected void onPause()
	  {
	    super.onPause();
	    this.resumed = false;
	  }

	  protected void onResume()
	  {
	    super.onResume();
	    this.resumed = true;
	  }
}
