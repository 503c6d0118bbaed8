/*
 * Shows the drivers referred by the signed-in user. Each onResume calls loadDrivers, which sends a
 * GET to the payment base URL plus "/referred/drivers" through ApiClient, with JSON accept, form
 * content type, application headers and the stored token. The response string is parsed into
 * ImageItem rows and shown through a new ImageItemAdapter on the list, and a failed request shows
 * an error dialog while the fragment is attached.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapters.ImageItemAdapter;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.model.AppHelper;
import app.model.ImageItem;

import app.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class ReferredDriversFragment extends Fragment {

    private ListView listView;
    private ImageItemAdapter adapter;
    private Context context;
    private AppHelper helper;

    public ReferredDriversFragment() {
    }

    public static ReferredDriversFragment newInstance() {
        return new ReferredDriversFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(LayoutResourceIds.fragment_referred_drivers, viewGroup, false);
        return root;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // Unlike the other sign-up pages, this one attaches no listeners; the list is filled only
        // by loadDrivers.
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the list reflects the server each time the page comes back
        // into view.
        loadDrivers();
    }

    private void bindViews() {
        listView = (ListView)getActivity().findViewById(ResourceIds.referred_list);
    }

    private void init() {
        helper = new AppHelper();
        context = getActivity();
    }

    private void loadDrivers() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept","application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        // The session token stored in preferences identifies the user whose referrals are
        // returned.
        headers.put("x-citytaxi-token", helper.getPreference(context,"token"));
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The listener is raw-typed, so the response object must be a String or this cast
                // throws inside the callback.
                parseDrivers((String)response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString needs an attached fragment, so a response that arrives after the page
                // has gone shows no dialog.
                if (getActivity() != null)
                    helper.showSimpleDialog(getString(StringIds.error_title),getString(StringIds.error_message),getString(StringIds.accept),context);
            }
        };
        ApiClient client = new ApiClient(context);
        client.get(helper.getPaymentUrl(context)+"/referred/drivers",headers,successListener,errorListener);
    }

    private void parseDrivers(String response) {
        try {
            // Expects a JSON array in which each item has created_at and a driver object with
            // name, lastname and photo. For example, a driver with name "A" and lastname "B"
            // becomes the row title "A B".
            JSONArray jsonArray = new JSONArray(response);
            ImageItem[] drivers = new ImageItem[jsonArray.length()];
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jo = jsonArray.getJSONObject(i);
                JSONObject driver = jo.getJSONObject("driver");
                drivers[i] = new ImageItem(driver.getString("name")+" "+driver.getString("lastname"),jo.getString("created_at"),driver.getString("photo"));
            }
            // Any parse error drops the whole response, so the list keeps its previous adapter.
            showDrivers(drivers);
        }catch (Exception e){

        }
    }

    public void showDrivers(ImageItem[] items){
        // A new adapter replaces the old one on each successful load instead of updating it.
        adapter = new ImageItemAdapter(context,1,items);
        listView.setAdapter(adapter);
    }
}
