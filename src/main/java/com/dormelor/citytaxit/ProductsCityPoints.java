/*
 * Shows a searchable list of reward items for one place, built from a JSON string passed in the
 * launching intent. onCreate runs the setup steps in a fixed order: initFields sets the context
 * that bindViews needs, bindViews finds the title view that readIntentExtras fills, and
 * readIntentExtras reads the code that setupAdapter hands to the adapter. loadItemsFromJson then
 * parses the "data" array and refills the list the adapter already holds. Each change to the
 * search text is sent to the adapter's filter.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RedemptionAdapter;

import app.model.AppHelper;
import app.model.RewardItem;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCityPoints extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerView;
    private RedemptionAdapter adapter;
    /**
     * The same list object is handed to the adapter in setupAdapter; replaceItems clears and
     * refills it in place instead of assigning a new list, so the adapter keeps pointing at the
     * current data.
     */
    private ArrayList items;
    private AppHelper session;
    private Context context;

    private TextView titleView;
    private String itemId;
    private String itemName;
    private String itemCode;
    private String address;
    private String jsonData;



    /**
     * Must run after bindViews because it writes to titleView. A missing extra comes back as null,
     * and string concatenation prints it as the text "null" in the title.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        itemId = intent.getStringExtra("id");
        itemCode =intent.getStringExtra("code");
        address = intent.getStringExtra("address");
        itemName = intent.getStringExtra("name");
        jsonData = intent.getStringExtra("json");

        // For example, a prefix string, name "Centro", the address label and address "Calle 5"
        // give "<prefix> Centro <label> Calle 5".
        titleView.setText(getString(StringIds.products_header_prefix)+ " "+itemName+" "+getString(StringIds.products_header_address)+" "+address);
    }

    /**
     * Expects {"data":[{...}]} where each element has string-readable id, name, value,
     * description, points and image. A missing key in any element throws before replaceItems runs,
     * so nothing from a half-parsed array reaches the list.
     */
    private void loadItemsFromJson() throws JSONException {
        List<RewardItem> parsedItems = new ArrayList<>();

        JSONObject rootObject = new JSONObject(jsonData);
        JSONArray dataArray = rootObject.getJSONArray("data");

        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject itemObject = dataArray.getJSONObject(i);

            RewardItem rewardItem = new RewardItem(
                    itemObject.getString("id"),
                    itemObject.getString("name"),
                    itemObject.getString("value"),
                    itemObject.getString("description"),
                    itemObject.getString("points"),
                    itemObject.getString("image")
            );

            parsedItems.add(rewardItem);
        }

        // Items are collected in a local list first and handed over only after every element has
        // parsed.
        replaceItems(parsedItems);
    }


    /**
     * Relies on initFields having set context, which the LinearLayoutManager is built with.
     */
    private void bindViews() {
        titleView = findViewById( ResourceIds.products_title );
        recyclerView = findViewById( ResourceIds.products_list );
        // Tells the RecyclerView that its own size does not change when the item contents change.
        recyclerView.setHasFixedSize( true );
        LinearLayoutManager layoutManager = new LinearLayoutManager( context );

        recyclerView.setLayoutManager( layoutManager );

    }

    /**
     * Must follow readIntentExtras, since itemCode is passed to the adapter here and would
     * otherwise be null.
     */
    private void setupAdapter() {
        items = new ArrayList<>();
        adapter = new RedemptionAdapter( items, context, itemCode );
        recyclerView.setAdapter( adapter );
    }

    private void initFields() {
        context = this;
        session = new AppHelper();
    }

    /**
     * Builds a new RewardItem from each source item's getters instead of adding the source
     * objects, then notifies the adapter once after the whole list is rebuilt.
     */
    private void replaceItems(List<RewardItem> source) {
        items.clear();
        for (int index = 0; index < source.size(); index++) {
            RewardItem copy = new RewardItem(
                    source.get(index).getId(),
                    source.get(index).getName(),
                    source.get(index).getValue(),
                    source.get(index).getDescription(),
                    source.get(index).getPoints(),
                    source.get(index).getImage()
            );
            items.add(copy);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( LayoutResourceIds.activity_products_city_points );

        initFields();
        bindViews();
        readIntentExtras();
        setupAdapter();
        ((SearchView) findViewById(ResourceIds.search_view)).setOnQueryTextListener(this);

        // Any parse failure leaves the list empty and shows the generic notice.
        try {
            loadItemsFromJson();
        } catch (Exception e) {
            session.showNotice(context);
        }
    }


    /**
     * Returning false leaves submit handling to the SearchView; filtering already happens on every
     * text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // TextUtils.isEmpty is true for both null and "", so a cleared box filters with "" and a
        // null query never reaches the filter.
        if (TextUtils.isEmpty( query )) {
            adapter.createFilter().filter( "" );
        }
        else {
            adapter.createFilter().filter( query );
        }
        // Returning true marks the change as handled by this listener.
        return true;
    }
}
