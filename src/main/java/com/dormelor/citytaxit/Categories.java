/*
 * Shows a two-column grid of categories fetched from the server, a spinner for choosing a domain,
 * and a search box that filters the grid. onCreate wires the views and the adapter, then requests
 * the categories. Only a successful category parse goes on to request the domains, which fill the
 * spinner. Choosing a spinner option stores the choice under the "city_point" preference, which
 * ChangeCityPoint reads to filter its list. Both requests share one progress dialog field, and a
 * failure in either request hides the domain filter row.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityAdapter;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.model.AppHelper;
import app.model.RoutePair;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private CityAdapter adapter;
    /**
     * Shared with the adapter; fillCategories clears and refills this same list object instead of
     * assigning a new one.
     */
    private ArrayList categoryList;
    /**
     * Created once in setupAdapter and handed to the adapter; loadDomains appends to it and never
     * clears it.
     */
    private JSONArray domains;
    private Context context;
    private AppHelper helper;
    private RecyclerView recyclerView;
    private Spinner domainSpinner;
    private RelativeLayout emptyLayout;
    private LinearLayout domainFilterLayout;
    private RelativeLayout contentLayout;
    private ProgressDialog progressDialog;
    /**
     * Replaced as a whole by each successful domain load; setupSpinner puts the all-domains option
     * ahead of these names.
     */
    private List domainNames;

    /**
     * Swallows every exception, including the NullPointerException raised when no dialog has been
     * shown yet.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Every element of "data" must carry id, name and logo, or the whole response is dropped and
     * the empty view is shown. The RoutePair detail is always "".
     */
    private void loadCategories() {
        showProgress();
        // The URL is the helper's base URL plus "/categories", sent with the helper's auth
        // headers. The listener's untyped onResponse casts the body to String and passes it to
        // handleResponse.
        new app.net.ApiClient(context).get(helper.getBaseUrl(context) + "/categories", helper.buildAuthHeaders(), new Response.Listener() {
            public void handleResponse(String response) {
                // Dismissing first matters: fillCategories calls loadDomains, whose showProgress
                // overwrites progressDialog, so the categories dialog must already be closed.
                dismissProgress();
                try {
                    ArrayList cats = new ArrayList();
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        cats.add(new RoutePair(item.getString("id"), item.getString("name"), item.getString("logo"), ""));
                    }
                    // Reached only when every item parsed. An empty "data" array still gets here,
                    // with an empty list.
                    fillCategories(cats);
                } catch (JSONException e) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    domainFilterLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error dialog opens before the progress dialog closes. The grid and the
                // filter row are then hidden, just as for a malformed response.
                helper.showSimpleDialog("", helper.unwrapResponse(error).toString(), "", context);
                dismissProgress();
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                domainFilterLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Fills domains (the array the adapter holds) and replaces domainNames with the server's list, keeping its order. The spinner is
     * only rebuilt after every name has parsed, so a failure leaves the spinner as it was.
     */
    private void loadDomains() {
        showProgress();
        new app.net.ApiClient(context).get(helper.getBaseUrl(context) + "/domains", helper.buildAuthHeaders(), new Response.Listener() {
            public void handleResponse(String response) {
                dismissProgress();
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    // Elements are appended to the adapter's shared array before any name is read.
                    // A later parse failure can therefore leave domains filled while the spinner
                    // stays unchanged.
                    for (int i = 0; i < data.length(); i++) domains.put(data.get(i));
                    domainNames = new ArrayList();
                    for (int i = 0; i < data.length(); i++) {
                        // Each element must be a JSON object with a "name" string, or this throws.
                        domainNames.add(data.getJSONObject(i).getString("name"));
                    }
                    setupSpinner();
                } catch (Exception e) {
                    domainFilterLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                domainFilterLayout.setVisibility(View.GONE);
            }
        });
    }

    private void bindViews() {
        recyclerView = findViewById(ResourceIds.categoriesList);
        domainFilterLayout = findViewById(ResourceIds.domainFilterLayout);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = findViewById(ResourceIds.emptyView);
        // Hidden at start; only a failed category load makes it visible.
        emptyLayout.setVisibility(View.GONE);
        domainSpinner = findViewById(ResourceIds.domainSpinner);
        contentLayout = findViewById(ResourceIds.contentLayout);
    }

    /**
     * Must run after bindViews, which sets recyclerView, and before loadCategories, which fills
     * categoryList and notifies this adapter.
     */
    private void setupAdapter() {
        categoryList = new ArrayList();
        domains = new JSONArray();
        adapter = new CityAdapter(categoryList, domains, context);
        recyclerView.setAdapter(adapter);
    }

    private void initialize() {
        context = this;
        helper = new app.model.AppHelper();
    }

    private void showProgress() {
        try {
            // The dialog is indeterminate and not cancelable, so it stays until dismissProgress
            // runs. If showing it fails, the failure is swallowed and the field keeps its old
            // value.
            progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.loadingTitle), getResources().getString(StringIds.loadingMessage), true, false);
        } catch (Exception e) {
        }
    }

    private void setupSpinnerListener() {
        domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Example: choosing a domain named "Centro" stores "Centro", and choosing the
                // first option stores "ALL".
                String selected = parent.getItemAtPosition(position).toString();
                // the first option stands for every domain
                if (selected.equals(getString(StringIds.allDomains))) {
                    helper.persistValue(context, "city_point", "ALL");
                } else {
                    helper.persistValue(context, "city_point", selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    /**
     * Calls loadDomains before copying, so the domain request is already in flight while the grid
     * fills. Each item is copied into a new RoutePair with the same four fields.
     */
    private void fillCategories(List items) {
        categoryList.clear();
        loadDomains();
        // notifyDataSetChanged runs only when at least one item was copied.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                RoutePair entry = new RoutePair(((RoutePair) items.get(i)).getId(), ((RoutePair) items.get(i)).getName(), ((RoutePair) items.get(i)).getLogo(), ((RoutePair) items.get(i)).getDetail());
                categoryList.add(entry);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setupSpinner() {
        List options = new ArrayList();
        // The all-domains label is always at position 0, matching the check in
        // setupSpinnerListener.
        options.add(getResources().getString(StringIds.allDomains));
        options.addAll(domainNames);
        // Setting a new adapter replaces the previous spinner options entirely.
        ArrayAdapter dataAdapter = new ArrayAdapter(context, LayoutResourceIds.spinnerItem, options);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        domainSpinner.setAdapter(dataAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityCategories);
        initialize();
        bindViews();
        setupSpinnerListener();
        setupAdapter();
        ((SearchView) findViewById(ResourceIds.search_view)).setOnQueryTextListener(this);
        // Starts the request chain: categories first, then domains from fillCategories.
        loadCategories();
    }

    /**
     * Returning false leaves submit handling to the SearchView; filtering happens on each change
     * in onQueryTextChange.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        // TextUtils.isEmpty is also true for null, so a null query is filtered as "". Both
        // branches return true to mark the change as handled.
        if (TextUtils.isEmpty(newText)) {
            adapter.getFilter().filter("");
            return true;
        }
        adapter.getFilter().filter(newText);
        return true;
    }
}
