/*
 * Runs the taximeter screen on top of NewTaximeterService and its static calculator. Start
 * registers a receiver for "TAXIMETER" broadcasts and starts the service; the receiver writes live
 * readings into the fare views. Two seconds after start, charges are loaded from the "charges"
 * preference into chargeList as Receipt entries, and the user toggles them in a dialog. Each
 * change of the selected totals is pushed to the calculator through setCharges, and
 * selectedCharges mirrors the selected entries for the on-screen list. Stop prices the trip either
 * with the server (distance mode) or with the calculator's rounded cost. finishTaximeter then adds
 * the charges, stops the service and unregisters the receiver.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.model.Analytics;
import app.model.AppHelper;
import app.model.Receipt;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import servicios.NewTaximeterService;

public class Taximeter extends AppCompatActivity {

	private final String descKey = "desc";
	private final String idKey = "id";
	/**
	 * Receipt entries keyed by getId (the charge id). isPaid means selected, and getType is the
	 * cost type.
	 */
	private List chargeList;
	/**
	 * Each entry is a HashMap with "desc" and "id" keys; it is the data list behind
	 * chargesAdapter, so changes must be followed by refreshChargesList.
	 */
	private ArrayList selectedCharges = new ArrayList();
	private LinearLayout idleLayout;
	private LinearLayout activeLayout;
	private LinearLayout activeExtrasLayout;
	private ListView chargesList;
	private TextView extrasText;
	private TextView finalFareText;
	private TextView elapsedText;
	private TextView tripDistanceText;
	private TextView totalFareText;
	private ImageButton startButton;
	private ImageButton restartButton;
	private ImageButton stopButton;
	private ImageButton chargesButton;
	private TaximeterReceiver taximeterReceiver;
	/** Set by restart in distance mode: the next trip starts once the server has priced this one. */
	private boolean restartPending;
	private SimpleAdapter chargesAdapter;
	private String latitude;
	private String longitude;
	private Context context;
	private AppHelper preferences;
	private ApiClient requestClient;

	private void addSelectedCharge(String desc, String id) {
		HashMap m = new HashMap();
		m.put("desc", desc);
		m.put("id", id);
		// HashMap equality compares both entries, so the same desc and id pair, e.g. ("PUERTA ->
		// $2500.0", "7"), is listed once no matter how often it is added.
		if(!selectedCharges.contains(m)) {
			selectedCharges.add(m);
			refreshChargesList();
		}
	}


	private void sendChargeTotals() {
		try {
			// Sums are cast to int before being handed over, e.g. fixed charges of 2500.0 and
			// 300.5 reach the calculator as 2800; any exception here leaves the calculator's
			// previous totals in place.
			double fixedChargeTotal= sumFixedCharges();
			double percentageChargeTotal= sumPercentageCharges();
			NewTaximeterService.calculator.setCharges((int)fixedChargeTotal, (int)percentageChargeTotal);
		}catch(Exception e) {}
	}


	private void showChargesDialog() {
		// Checkboxes are rebuilt from the stored JSON each time the dialog opens; unchecking
		// removes an entry from the list at once, while newly checked charges only reach the list
		// and calculator when the close button runs addEnabledCharges and sendChargeTotals.
		final Dialog dialog = new Dialog(this.context);
		dialog.setContentView(app.res.LayoutResourceIds.dialog_taximeter_charges);
		dialog.setCancelable(true);
		dialog.show();
		LinearLayout chargesLayout = dialog.findViewById(app.res.ResourceIds.o8);
		addChargesToLayout(chargesLayout);
		Button closeButton = dialog.findViewById(app.res.ResourceIds.a);
		closeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View paramView){
				dialog.dismiss();
				addEnabledCharges();
				sendChargeTotals();
			}
		});
	}


	private void clearSelectedCharges() {
		selectedCharges.clear();
		refreshChargesList();
	}

	private CheckBox createChargeView(String chargeId, String label, double chargeValue, String type) {
	 // The checked state comes from the matching chargeList entry, so reopening the dialog keeps
	 // earlier choices; an id not yet known is appended unselected.
	 boolean isChecked = isChargeEnabled(chargeId);
	 Receipt charge = new Receipt(chargeId, label,chargeValue, isChecked, type);
	 if(!containsCharge(chargeId)) {
		 chargeList.add(charge);
	 }
	 CheckBox cb = new CheckBox(this.context);
		 cb.setBackgroundResource(app.res.DrawableIds.g);
		 cb.setText(label+"\n$"+chargeValue);
		 // The charge id becomes the view id, so ids must be integer strings; the listener below
		 // turns the view id back into a string to find the charge.
		 cb.setId(Integer.valueOf(chargeId));
		 cb.setPadding(20, 20, 20, 20);
		 if(isChecked) {
			 cb.setTextColor(Color.WHITE);
		 }else{
			 cb.setTextColor(Color.DKGRAY);
		 }
		 cb.setButtonDrawable(null);
		 cb.setTextSize(16);
		 cb.setChecked(isChecked);
		 android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
			 android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		 layoutParams.setMargins(10, 10, 10, 10);
		 layoutParams.gravity = Gravity.CENTER;
		 cb.setLayoutParams(layoutParams);
		 cb.setGravity(Gravity.CENTER);
		 cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if (isChecked) {
					 cb.setTextColor(Color.WHITE);
					 setChargeChecked(""+cb.getId(), true);
				 } else {
					 cb.setTextColor(Color.DKGRAY);
					 setChargeChecked(""+cb.getId(), false);
					 // Only unchecking touches selectedCharges here; checking just marks the
					 // Receipt paid.
					 removeSelectedCharge(cb.getId());
				 }
			 }
		 });
	    return cb;
	  }

	private double sumPercentageCharges() {
		double sum = 0;
		for(int i=0;i<chargeList.size();i++) {
			if(((Receipt)chargeList.get(i)).isPaid()) {
				// Type matching is exact and case-sensitive; two selected PERCENTAGE charges of 19
				// and 5 give 24.
				if(((Receipt)chargeList.get(i)).getType().equals("PERCENTAGE")) {
					sum += ((Receipt)chargeList.get(i)).getPrice();
				}
			}
		}
		return sum;
	}


	private double sumFixedCharges() {
		double sum = 0;
		for(int i=0;i<chargeList.size();i++) {
			if(((Receipt)chargeList.get(i)).isPaid()) {
				if(((Receipt)chargeList.get(i)).getType().equals("FIXED")) {
					sum += ((Receipt)chargeList.get(i)).getPrice();
				}
			}
		}
		return sum;
	}


	private void loadCharges() {
		try {
			// Expects an array of objects with "id", "name", "cost" (a numeric string) and
			// "type_of_cost"; malformed JSON loads nothing further and skips the door preselection
			// and the totals update.
			JSONArray chargesArray = new JSONArray(preferences.getPreference(context, "charges"));
			for (int i = 0; i < chargesArray.length(); i++) {
				JSONObject chargeObject = chargesArray.getJSONObject(i);
				Receipt charge = new Receipt(chargeObject.getString("id"), chargeObject.getString("name"),Double.parseDouble(chargeObject.getString("cost")),
						false,chargeObject.getString("type_of_cost"));
				// Entries whose id is already present are kept as they are, so their selection
				// survives a reload.
				if(!containsCharge(charge.getId())) {
					chargeList.add(charge);
				}
			} selectDoorCharge();
			// Runs after selectDoorCharge, so a preselected door charge is already counted in the
			// fixed total.
			sendChargeTotals();
		}catch (JSONException e) {}
	}


	private boolean isChargeEnabled(String chargeId) {
		for(int i=0;i<chargeList.size();i++) {
			if( ((Receipt)chargeList.get(i)).getId().equals(chargeId)) {
				// The first entry with a matching id decides; an unknown id counts as not
				// selected.
				return ((Receipt)chargeList.get(i)).isPaid();
			}
		}return false;
	}

	private void addEnabledCharges() {
		for(int i=0;i<chargeList.size();i++) {
			if(((Receipt)chargeList.get(i)).isPaid()) {
				// The list text has the form "name -> $price", e.g. "Aeropuerto -> $5000.0".
				addSelectedCharge(((Receipt)chargeList.get(i)).getName()+" -> $"+((Receipt)chargeList.get(i)).getPrice(),""+((Receipt)chargeList.get(i)).getId());
			}
		}
	}



	private void bindViews() {
		this.startButton = findViewById(ResourceIds.b3);
	    this.restartButton = findViewById(ResourceIds.N6);
		    this.stopButton = findViewById(ResourceIds.T7);
		    this.idleLayout = findViewById(ResourceIds.c3);
		    this.activeLayout = findViewById(ResourceIds.O6);
		    this.activeExtrasLayout = findViewById(ResourceIds.U7);
	    this.chargesButton = findViewById(ResourceIds.M0);
	    this.chargesList = findViewById(ResourceIds.N0);
	    this.extrasText = findViewById(ResourceIds.O0);
	    this.finalFareText = findViewById(ResourceIds.I8);
	    this.tripDistanceText = findViewById(ResourceIds.F4);
	    this.elapsedText = findViewById(ResourceIds.y8);
	    this.totalFareText = findViewById(ResourceIds.a9);
	  }

	private void setupChargesAdapter() {
		 // The "desc" and "id" keys map to the two text views of each row; this must run after
		 // bindViews and before any charge is added, since refreshChargesList casts the list's
		 // adapter.
		 this.chargesAdapter = new SimpleAdapter(this.context, this.selectedCharges, app.res.LayoutResourceIds.item_taximeter_charge, new String[]{"desc", "id"}, new int[]{ ResourceIds.K0, ResourceIds.L0});
		 this.chargesList.setAdapter(this.chargesAdapter);
	}

	private void initFields() {
		this.context = this;
		this.preferences = new AppHelper();
		this.requestClient = new ApiClient(this.context);
		this.chargeList = new ArrayList();
		this.latitude = this.preferences.getPreference(this.context, "latitud");
		this.longitude = this.preferences.getPreference(this.context, "longitud");
	}

	
	private boolean containsCharge(String chargeId) {
		for(int i=0;i<chargeList.size();i++) {
			if( ((Receipt)chargeList.get(i)).getId().equals(chargeId)) {
				return true;
			}
		}return false;
	}

	private void setupListeners() {
		this.startButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View paramView) {
	        startTaximeter();
	      }
	    });
	    this.stopButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View paramView) {
	        stopAndCharge();
	      }
	    });
	    this.restartButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View paramView) {
	        // In distance mode the new trip must wait for the server price, so restartPending
	        // makes finishTaximeter start it; otherwise stopAndCharge finishes synchronously and
	        // the next trip starts right away.
	        restartPending = preferences.hasDistanceTaximeter(context);
	        stopAndCharge();
	        if (!restartPending) startTaximeter();
	      }
	    });
	    this.chargesButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View paramView) {
	        showChargesDialog();
	      }
	    });
	  }

	  private void removeSelectedCharge(int charge){
		for(int i=0;i<selectedCharges.size();i++) {
			// The int view id is compared as a string with the stored "id"; only the first match
			// is removed.
			if( ((HashMap)selectedCharges.get(i)).get("id").equals(""+charge)) {
				selectedCharges.remove(i);
				refreshChargesList();
				return;
			}
		}
	}

	// Preselects the first charge whose name contains "PUERTA"
	private void selectDoorCharge(){
		for(int i=0;i<chargeList.size();i++) {
			// toUpperCase makes the match case-insensitive, so "Puerta" also matches; setPaid
			// marks it selected so the sums count it.
			if(((Receipt)chargeList.get(i)).getName().toUpperCase().contains("PUERTA")) {
				addSelectedCharge(((Receipt)chargeList.get(i)).getName()+" -> $"+((Receipt)chargeList.get(i)).getPrice(),""+((Receipt)chargeList.get(i)).getId());
				((Receipt)chargeList.get(i)).setPaid(true);
				return;
			}
		}
	}

	private void setChargeChecked(String chargeId, boolean check) {
		for(int i=0;i<chargeList.size();i++) {
			// Only the first entry with that id is updated.
			if( ((Receipt)chargeList.get(i)).getId().equals(chargeId)) {
				((Receipt)chargeList.get(i)).setPaid(check);
				return;
			}
		}
	}



	private void addChargesToLayout(LinearLayout chargesLayout) {
		try {
			// Reads the same preference as loadCharges; a JSONException stops the loop, keeping
			// the checkboxes already added.
			JSONArray chargesArray = new JSONArray(preferences.getPreference(context, "charges"));
			for (int i = 0; i < chargesArray.length(); i++) {
				JSONObject chargeObject = chargesArray.getJSONObject(i);
				CheckBox charge = createChargeView(chargeObject.getString("id"), chargeObject.getString("name"), Double.parseDouble(chargeObject.getString("cost")),
						chargeObject.getString("type_of_cost"));
				chargesLayout.addView(charge);
			}
		}catch (JSONException e) {}
	}

	private void setRunningUi(boolean flag) {
		// true means not running: the idle layout shows, and the running layouts and charges
		// button are hidden.
		if(flag){
			this.idleLayout.setVisibility(View.VISIBLE);
			this.activeLayout.setVisibility(View.GONE);
			this.activeExtrasLayout.setVisibility(View.GONE);
			this.chargesButton.setVisibility(View.GONE);
		}else {
			this.idleLayout.setVisibility(View.GONE);
			this.activeLayout.setVisibility(View.VISIBLE);
			this.activeExtrasLayout.setVisibility(View.VISIBLE);
			this.chargesButton.setVisibility(View.VISIBLE);
		}
	}

	private void finishTaximeter(double total) {
		// Worked example: a total of 3000 under a minimum of 4200 becomes 4200; with percentage
		// charges of 19 the extra is 798, and with fixed charges of 2500 the final fare is 4200 +
		// 2500 + 798 = 7498.
		if(total<NewTaximeterService.calculator.getMinimumFare()) {
			total=NewTaximeterService.calculator.getMinimumFare();
		}
		// The percentage applies to the fare after the minimum, not to the fixed charges.
		double iva = NewTaximeterService.calculator.getPercentageCharges()*total/100;
		this.totalFareText.setText(""+total);
		this.elapsedText.setText(""+NewTaximeterService.calculator.getFormattedTime());
		this.tripDistanceText.setText(""+NewTaximeterService.calculator.getDistance());
		this.extrasText.setText(NewTaximeterService.calculator.getFixedCharges()+"\n"+iva+" "+getString( StringIds.v3));
		total = total + NewTaximeterService.calculator.getFixedCharges() + iva;
		this.finalFareText.setText(""+total);
		// The service is stopped and the flag reset on every finish, whether the price came from
		// the server, the fallback or the calculator.
		NewTaximeterService.stopTracking();
		setRunningUi(true);
		preferences.persistValue(context, "started_taximeter", "false");
		Intent service = new Intent(Taximeter.this, NewTaximeterService.class);
		stopService(service);
		if(taximeterReceiver !=null) {
			try {
				// Any exception, such as the receiver already being unregistered, is ignored.
				unregisterReceiver(taximeterReceiver);
			} catch (Exception e) {}
		}
		// Checked last so the new trip starts only after the old service and receiver are torn
		// down.
		if (restartPending) {
			restartPending = false;
			startTaximeter();
		}
	}


	private void startTaximeter(){
		setRunningUi(false);
		this.finalFareText.setText("");
		this.extrasText.setText(getResources().getString(StringIds.p5));
		// Charges reset for every trip and come back only when scheduleChargeLoad fires, so the
		// door charge is preselected again.
		this.chargeList.clear();
		clearSelectedCharges();
		// While this stays "true", onBackPressed refuses to leave the screen, even in a new
		// instance of the activity.
		preferences.persistValue(context, "started_taximeter", "true");
		taximeterReceiver = new TaximeterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("TAXIMETER");
		// RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver.
		registerReceiver(taximeterReceiver,filter, Context.RECEIVER_NOT_EXPORTED);
		Intent serviceIntent = new Intent(this, NewTaximeterService.class);
		startService(serviceIntent);
		scheduleChargeLoad();
	}

	private void stopAndCharge() {
		if(this.preferences.hasDistanceTaximeter(this.context)) {
			// Distance mode sends the trip's start point and measured distance; the price then
			// arrives asynchronously through requestFinalFare.
			requestFinalFare(NewTaximeterService.calculator.getStartLat(),NewTaximeterService.calculator.getStartLng(),NewTaximeterService.calculator.getDistance());
		}else{
			finishTaximeter(NewTaximeterService.calculator.getRoundedCost());
		}
	}

	private void refreshChargesList(){
		((SimpleAdapter) chargesList.getAdapter()).notifyDataSetChanged();
	}

	private void scheduleChargeLoad() {
		Handler timerHandler = new Handler();
		// The Handler is created on the calling thread, the main thread here, so loadCharges runs
		// there 2000 ms after start.
		timerHandler.postDelayed(new Runnable() {
			public void run() {
				loadCharges();
			}
		}, 2000);
	}

	public void requestFinalFare(double latitude, double longitude,double distance) {
		String url = preferences.getPaymentUrl(context)+"/service/distance-taximeter/finish";
		Map<String, String> params = new HashMap<String,String>();
		params.put("origin_latitude", String.valueOf(latitude));
		params.put("origin_longitude", String.valueOf(longitude));
		// The destination is the location stored in preferences when the request is built.
		params.put("destination_latitude", preferences.getPreference(context,"latitud"));
		params.put("destination_longitude", preferences.getPreference(context,"longitud"));
		// The distance is divided by 1000 before sending, e.g. 5230 is sent as "5.23".
		params.put("distance", String.valueOf(distance/1000));
		// Both listeners end in finishTaximeter, so a pending restart still happens when the
		// response cannot be parsed or the request fails; those cases fall back to the
		// calculator's rounded cost after showNotice.
		Response.Listener listener = obj -> {
			String response = (String)obj;
			try {
				JSONObject jObject = new JSONObject(response);
				String price = jObject.getString("cost");
				finishTaximeter(Double.valueOf(price));
			}catch (Exception e) {
				preferences.showNotice(context);
				finishTaximeter(  NewTaximeterService.calculator.getRoundedCost());
			}
		};
		Response.ErrorListener errorListener = (volleyError) -> {
			preferences.showNotice(context);
			finishTaximeter(  NewTaximeterService.calculator.getRoundedCost());
		};
		requestClient.post(url,params,preferences.buildHeaders(context),listener, errorListener);
	}

	@Override
	public void onBackPressed() {
		// Back is blocked while the persisted flag says a trip is running; finishTaximeter sets it
		// to "false".
		if(preferences.getPreference(context, "started_taximeter").equals("true")) {
			preferences.showToast( getResources().getString(StringIds.Z), context);
		}else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(LayoutResourceIds.activity_taximeter);
		initFields();
		bindViews();
		setupListeners();
		// setupChargesAdapter needs the bound ListView, and setRunningUi(true) opens the screen in
		// the idle state.
		setupChargesAdapter();
		setRunningUi(true);
		Analytics.getInstance(context).logItemSelected("Taximeter");
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * Inner class, so it writes straight into the enclosing activity's views; it is registered in
	 * startTaximeter and unregistered in finishTaximeter.
	 */
	public class TaximeterReceiver extends BroadcastReceiver{

		  public TaximeterReceiver(){}

		  public void onReceive(Context context, Intent intent){
		    String[] readings = intent.getStringArrayExtra("data");
		    // Broadcasts without at least four entries are ignored. Index 0 is the total, 1 and 2
		    // go to the elapsed and distance views, and 3 is the extras text.
		    if (readings == null || readings.length < 4) {
		      return;
		    }
		    Taximeter.this.totalFareText.setText(readings[0]);
		    
		    Taximeter.this.elapsedText.setText(readings[1]);
		    
		    Taximeter.this.tripDistanceText.setText(readings[2]);
		    
		    Taximeter.this.extrasText.setText(readings[3]);
		  }
		}

}
