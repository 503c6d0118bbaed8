/*
 * Loads the benefits list from the payment service's "/benefits" endpoint and shows it in a
 * RecyclerView, or an empty-state layout instead. onCreate creates the helpers, binds the views
 * with the list initially visible, then calls fetchBenefits. That method parses each entry into a
 * DriverInfo and hands the list to a new adapter. An empty array, a parse failure or a network
 * error switches to the empty state. showProgress and dismissProgress share the progressDialog
 * field around the request.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DriverCardAdapter;
import app.model.AppHelper;
import app.model.DriverInfo;
import app.net.ApiClient;
import com.dormelor.citytaxit.R;
import app.res.StringIds;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Benefits extends AppCompatActivity {

	private RecyclerView benefitsList;
	private DriverCardAdapter benefitsAdapter;
	
	//EXTRAS
	private ArrayList benefits;
	private RelativeLayout emptyState;
	private Context context;
	private AppHelper helper;
	private ApiClient requester;
	private ProgressDialog progressDialog;

	//METODOS
	private void fetchBenefits() {
		
		showProgress();
		
		//url del servicio de beneficios
		String url = helper.getPaymentUrl(context) + "/benefits";

		Response.Listener res = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			public void handleResponse(String response) {
				dismissProgress();

				try {
					
					JSONArray array = new JSONArray(response);
					// A new list is built on each response, so the adapter only ever sees the
					// entries from this response.
					benefits = new ArrayList<DriverInfo>();
					
					if(array.length() > 0){
						
						for(int i=0; i < array.length(); i++){
							
							JSONObject benefit = array.getJSONObject(i);
							JSONObject category = benefit.getJSONObject("benefit_category");
							String image, ally_name;
							
							// The ally block is optional. Without "ally" or its "image", both the
							// image and the name become "". Without just "name", only the name
							// becomes "".
							try{
								
								JSONObject ally = benefit.getJSONObject("ally");
								image = ally.getString("image");
								
								try{
									ally_name = ally.getString("name");
								}catch (Exception ex){
									ally_name = "";
								}
								
							}catch (Exception ex){
								
								image= "";
								ally_name = "";
							}
							
							// Every other field is required. One missing key throws, and the outer
							// catch hides the whole list, including entries that had already
							// parsed.
							DriverInfo benefitObj = new DriverInfo(benefit.getString("id"), benefit.getString("name"), 
									benefit.getString("description"), benefit.getString("requirements"), 
									benefit.getString("url"), benefit.getString("image"), 
									category.getString("image"), category.getString("name"), image, ally_name);
							
							benefits.add(benefitObj);
						}

						setupBenefitsAdapter();
						
					}else{
						setListVisible(false);
					}

				} catch (Exception ex) {
					// Malformed responses fall back to the same empty state as an empty array.
					setListVisible(false);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the progress dialog is closed and the empty state is shown.
				dismissProgress();
				setListVisible(false);
			}
		};

		//peticion backend
		requester.get(url, helper.buildHeaders(context), res, error);

	}

	/**
	 * Swallows any failure, for example when showProgress could not create the dialog and the
	 * field is still null.
	 */
	private void dismissProgress() {

		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}
	
	//ENLAZADO DE VISTAS
	private void bindViews() {
		
		benefitsList = findViewById(R.id.benefits_list);
		emptyState = findViewById(R.id.empty_benefits);
		
		benefitsList.setHasFixedSize(true);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		benefitsList.setLayoutManager(layoutManager);
		
		// The list starts visible, and fetchBenefits switches to the empty state only when there
		// is nothing to show.
		setListVisible(true);
	}
	
	//ADAPTERS
	private void setListVisible(boolean visible){
		
		if(visible){
			
			emptyState.setVisibility(View.GONE);
			benefitsList.setVisibility(View.VISIBLE);
			
		}else{
			
			emptyState.setVisibility(View.VISIBLE);
			benefitsList.setVisibility(View.GONE);
		}
	}
	
	private void setupBenefitsAdapter() {
		
		//inicializando adapter y enlazando la recycler de beneficios
		benefitsAdapter = new DriverCardAdapter(benefits, context);
		benefitsList.setAdapter(benefitsAdapter);
	}
	
	//CARGA INICIAL DE VISTAS
	private void initServices(){
		
		context = this;
		helper = new AppHelper();
		requester = new ApiClient(context);
	}
	
	private void showProgress() {

		// If creating the dialog fails, the exception is swallowed and loading continues without a
		// progress indicator.
		try {

			progressDialog = ProgressDialog.show(context,
					getResources().getString(StringIds.loading_title),
					getResources().getString(StringIds.loading_message),
					true, false);

		} catch (Exception e) {
		}
	}

	// ON CREATE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_benefits);

		initServices();
		bindViews();
		fetchBenefits();
		
	}
}
