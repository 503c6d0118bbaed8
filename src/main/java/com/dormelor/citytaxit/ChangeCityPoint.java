/*
 * Lists service points passed in as a JSON string extra. It keeps only those whose domain matches
 * the "city_point" preference stored by the Categories spinner, or all of them when that
 * preference is "ALL". onCreate reads the extras, sets up the vertical list and its adapter, then
 * parses. A parse failure falls back to an empty list, which shows the empty view, and typing in
 * the search box filters the adapter.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ProductsAdapter;
import app.model.ServiceDetails;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCityPoint extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private Context context;
    /**
     * Shared with the adapter; displayCities refills this list in place.
     */
    private ArrayList cityList;
    private ProductsAdapter adapter;
    private RecyclerView recyclerView;
    private app.model.AppHelper helper;
    private RelativeLayout emptyLayout;
    private List cities;
    private String id;
    private String name;
    /**
     * Raw JSON array text from the launching intent's "json" extra, parsed only once, in onCreate.
     */
    private String json;

    /**
     * Expects the "json" extra to hold an array of objects, each with a "partner" object. A
     * missing key throws, and onCreate catches the exception and shows the empty view.
     */
    private void parseCities() throws JSONException {
        cities = new ArrayList();
        JSONArray data = new JSONArray(json);
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            JSONObject partner = item.getJSONObject("partner");
            // keep entries of the selected domain, or all when "ALL" is selected
            if (helper.getPreference(context, "city_point").equals(item.getString("domain")) || helper.getPreference(context, "city_point").equals("ALL")) {
                // Fields from both the outer item and its partner object are required, and any
                // missing one aborts the whole parse. The constant "", "", "0" and "" values fill
                // the remaining slots.
                cities.add(new ServiceDetails(partner.getString("partner_tax_id"), partner.getString("name"), item.getString("address"), partner.getString("slogan"), partner.getString("logo"), "", "", item.getString("domain"), item.getString("main_phone"), partner.getString("code"), "0", ""));
            }
        }
        // Runs even when the filter kept nothing, so an empty result also shows the empty view.
        displayCities(cities);
    }

    private void setupRecycler() {
        recyclerView = findViewById(ResourceIds.cityPointList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = findViewById(ResourceIds.emptyView);
        // Starts hidden; displayCities shows it when no items remain.
        emptyLayout.setVisibility(View.GONE);
    }

    private void setupAdapter() {
        cityList = new ArrayList();
        adapter = new ProductsAdapter(cityList, context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run first in onCreate, because it sets context and helper, which parseCities uses.
     */
    private void readArguments() {
        context = this;
        helper = new app.model.AppHelper();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        json = intent.getStringExtra("json");
    }

    /**
     * Copies each ServiceDetails through its getters into a new one, passing the values in the
     * same argument order.
     */
    private void displayCities(List items) {
        cityList.clear();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ServiceDetails entry = new ServiceDetails(((ServiceDetails) items.get(i)).getId(), ((ServiceDetails) items.get(i)).getDate(), ((ServiceDetails) items.get(i)).getTime(), ((ServiceDetails) items.get(i)).getStatus(), ((ServiceDetails) items.get(i)).getPrice(), ((ServiceDetails) items.get(i)).getOriginText(), ((ServiceDetails) items.get(i)).getDestinationText(), ((ServiceDetails) items.get(i)).getVehicle(), ((ServiceDetails) items.get(i)).getDriver(), ((ServiceDetails) items.get(i)).getCost(), ((ServiceDetails) items.get(i)).getTotal(), ((ServiceDetails) items.get(i)).getComment());
                cityList.add(entry);
            }
            adapter.notifyDataSetChanged();
            // Returning here keeps the list visible; only the empty case below swaps in the empty
            // view.
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityChangeCityPoint);
        readArguments();
        setupRecycler();
        setupAdapter();
        ((SearchView) findViewById(ResourceIds.search_view)).setOnQueryTextListener(this);
        try {
            parseCities();
        } catch (Exception e) {
            displayCities(new ArrayList());
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // isEmpty is also true for null, so a null query is filtered as "".
        if (TextUtils.isEmpty(newText)) {
            adapter.createFilter().filter("");
            return true;
        }
        adapter.createFilter().filter(newText);
        return true;
    }
}
