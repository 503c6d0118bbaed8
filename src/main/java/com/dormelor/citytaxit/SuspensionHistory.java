/*
 * Shows a list of suspensions fetched with a GET from the payment server each time the screen
 * resumes. parseSuspensions turns each JSON entry into an InfoBundle, and showItems copies them
 * into the items list and attaches a fresh DetailAdapter. An empty reply shows one placeholder row
 * and a no-records dialog, a request error shows a connection-error dialog, and unparseable data
 * shows a notice.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DetailAdapter;
import com.android.volley.VolleyError;
import app.model.AppHelper;
import app.model.InfoBundle;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuspensionHistory extends AppCompatActivity {

    private AppHelper helper;
    private Context context;
    private ProgressDialog progress;
    private RecyclerView recycler;
    private ArrayList items;
    private DetailAdapter adapter;
    private ApiClient requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activitySuspensionHistory);
        initState();
        setupRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means every return to the screen fetches fresh data
        // and shows the progress dialog again.
        loadSuspensions();
    }

    private void loadSuspensions() {
        showProgress();
        String url = helper.getPaymentUrl(context) + "/suspensions";
        Map headers = helper.buildHeaders(context);
        // Success hands the body, cast to String, to parseSuspensions, and failure goes to
        // onLoadError. Both close the progress dialog first.
        requester.get(url, headers, response -> parseSuspensions((String) response), error -> onLoadError(error));
    }

    private void setupRecycler() {
        recycler = findViewById(ResourceIds.suspensionList);
        recycler.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recycler.setLayoutManager(manager);
    }

    private void refreshAdapter() {
        adapter = new DetailAdapter(items);
        recycler.setAdapter(adapter);
    }

    private void initState() {
        context = this;
        helper = new AppHelper();
        requester = new ApiClient(context);
        items = new ArrayList<InfoBundle>();
    }

    private void parseSuspensions(String response) {
        hideProgress();
        try{
            JSONArray list = new JSONArray(response);
            if(list.length() > 0) {
                List suspensions = new ArrayList<InfoBundle>();
                for(int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    JSONArray dates = item.getJSONArray("suspension_dates");
                    // starts collects the start dates and ends the end dates, each separated by a
                    // blank line. For example, two periods give "s1\n\ns2" and "e1\n\ne2", and an
                    // empty array gives "" for both.
                    String starts = "";
                    String ends = "";
                    for(int f = 0; f < dates.length(); f++) {
                        JSONObject period = dates.getJSONObject(f);
                        starts += period.getString("start");
                        ends += period.getString("end");
                        if(f < dates.length() - 1) {
                            starts += "\n\n";
                            ends += "\n\n";
                        }
                    }

                    // desc is set to "NA" first, so an entry without a "description" keeps "NA":
                    // getString throws and the catch leaves the earlier value.
                    String desc = null;
                    try {
                        desc = "NA";
                        desc = item.getString("description");
                    }catch (Exception ex) {}

                    // A missing "id", "value", "suspension_dates", "start" or "end", or a reply
                    // that is not a JSON array, throws JSONException. That skips showItems for the
                    // whole reply and calls showNotice, so no entry parsed before the failure is
                    // shown.
                    InfoBundle suspension = new InfoBundle(item.getString("id"), item.getString("value"), desc, starts, ends);
                    suspensions.add(suspension);
                }
                showItems(suspensions);
            }else{
                // An empty array still clears the list and shows the single no-records row, in
                // addition to the dialog.
                showItems(new ArrayList<>());
                helper.showSimpleDialog(getString(StringIds.alertTitle), getString(StringIds.noRecords), getString(StringIds.acceptText), context);
            }
        }catch (JSONException ex) {
            helper.showNotice(context);
        }
    }

    private void onLoadError(VolleyError error) {
        hideProgress();
        helper.showSimpleDialog(getString(StringIds.alertTitle), getString(StringIds.connectionError), getString(StringIds.acceptText), context);
    }

    /**
     * Refills the shared items list with new InfoBundle copies rebuilt field by field through the
     * getters. When info is empty it adds one row whose third field is the no-records text
     * instead.
     */
    private void showItems(List info) {
        items.clear();
        if(info.size() > 0) {
            for (int i = 0; i < info.size(); i++) {
                InfoBundle param = new InfoBundle(((InfoBundle) info.get(i)).getTitle(), ((InfoBundle) info.get(i)).getSubtitle(), ((InfoBundle) info.get(i)).getAmount(), ((InfoBundle) info.get(i)).getDate(), ((InfoBundle) info.get(i)).getReference());
                items.add(param);
            }
        }else{
            InfoBundle none = new InfoBundle("", "", getString(StringIds.noRecords), "", "");
            items.add(none);
        }
        refreshAdapter();
    }

    /**
     * The catch also covers a null progress or a dialog that can no longer be dismissed.
     */
    public void hideProgress() {
        try{
            progress.dismiss();
        }catch (Exception ex) {}
    }

    public void showProgress() {
        progress = ProgressDialog.show(context, getResources().getString(StringIds.loadingTitle), getResources().getString(StringIds.loadingMessage), true,false);
    }

}
