/*
 * Shows a reward balance and a list of reward transactions, both fetched from the payment server
 * whenever the fragment resumes or becomes visible to the user. The balance request writes its
 * result straight into a TextView. The history request clears and refills the shared items list,
 * which the SimpleAdapter built in setupAdapter reads directly, so refreshList only has to notify
 * the adapter. Views, context and helper are set in onActivityCreated, so the load methods depend
 * on it having run first.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.AppHelper;
import app.model.Transaction;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsFragment extends Fragment {
    private ListView listView;
    private TextView balanceView;
    /**
     * Holds one HashMap per row, keyed by the adapter's five column names. setupAdapter hands this
     * same list to the adapter, so clearing or adding here changes what the ListView shows once it
     * is notified.
     */
    private ArrayList items = new ArrayList();
    private SimpleAdapter adapter;
    private Context context;
    private AppHelper helper;


    /**
     * Appends one row per entry and refreshes once after the loop. A missing key throws
     * JSONException out of the loop, so refreshList is left to the caller's catch.
     */
    private void parseTransactions(JSONArray arr) throws JSONException {
        for(int i=0; i<arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            Transaction t = new Transaction(obj);
            addItem(t);
        }
        refreshList();
    }


    /**
     * Fetches the reward balance and shows its "value" field with a "$" prefix. Parse failures are
     * silently ignored. A network error shows a dialog instead, unless the fragment has left its
     * activity.
     */
    private void loadBalance() {
        String url = helper.getPaymentUrl(context) + "/reward/balance";

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        // The token is read from the stored "token" preference on every call, so a token saved
        // later is picked up on the next refresh.
        headers.put("x-citytaxi-token", helper.getPreference(context, "token"));

        Response.Listener sl = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseBalance((String)response);
            }

            public void parseBalance(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String balance = obj.getString("value");
                    // A "value" of "40" is shown as "$40"; the server's text is not reformatted.
                    balanceView.setText("$" + balance);

                } catch (Exception e) {
                }
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {
                // getString needs an attached fragment, and the response can arrive after the user
                // has left the screen.
                if (getActivity() != null)
                    helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.error_message), getString(StringIds.accept), context);
            }
        };
        ApiClient client = new ApiClient(context);
        client.get(url, headers, sl, el);

    }


    /**
     * Fetches the reward history from the "data" array. Errors in the request are ignored, and the
     * list is left as it was. A response that fails to parse leaves the rows read before the
     * failure.
     */
    private void loadHistory() {
        String url = helper.getPaymentUrl(context) + "/reward/history";

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        headers.put("x-citytaxi-token", helper.getPreference(context, "token"));

        Response.Listener sl = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseHistory((String)response);
            }

            public void parseHistory(String response) {
                try {
                    // Clearing first keeps rows from an earlier load out of the result; if "data"
                    // is missing, the catch redraws an empty list.
                    items.clear();
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("data");
                    parseTransactions(arr);
                } catch (Exception e) {
                    // parseTransactions refreshes only when every entry parses, so this call is
                    // what makes a cleared or partly filled list visible after a failure.
                    refreshList();
                }
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {
            }
        };
        ApiClient client = new ApiClient(context);
        client.get(url, headers, sl, el);
    }



    private void bindViews() {
        // Found through the activity, which works because onCreateView has already inflated the
        // fragment's layout into it by the time onActivityCreated runs.
        listView = getActivity().findViewById(ResourceIds.rewards_list);
        balanceView = (TextView) getActivity().findViewById(ResourceIds.balance);
    }


    private void initHelpers() {
        context = getActivity();
        helper = new AppHelper();
    }


    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupAdapter uses both context from initHelpers and listView from bindViews, so this
        // order is required.
        initHelpers();
        bindViews();
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutResourceIds.fragment_rewards, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two requests are asynchronous and independent, and each updates only its own view
        // when it returns.
        loadBalance();
        loadHistory();
    }

    public void addItem(Transaction t) {
        HashMap item = new HashMap();

        item.put("id", t.getId());
        item.put("desc", t.getDescription());
        // A transaction value of "12.50" shows as "$12.50"; the balance column gets no prefix.
        item.put("value", "$" + t.getTransactionValue());
        item.put("balance", t.getBalanceValue());
        item.put("date", t.getCreatedAt());

        // Only appends; the caller must call refreshList before the ListView shows the row.
        items.add(item);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can fire before onActivityCreated, while helper is still null; the resulting
        // exception is swallowed, and the loads still run later from onResume.
        if (isVisibleToUser) {
            try {
                loadBalance();
                loadHistory();
            } catch (Exception e) {
            }
        }
    }



    /**
     * Each key in the String array maps to the view id at the same position inside item_reward,
     * e.g. "desc" to description and "date" to date.
     */
    public void setupAdapter() {
        adapter = new SimpleAdapter(
                context,
                items,
                LayoutResourceIds.item_reward,
                new String[]{"id", "desc", "value", "balance", "date"},
                new int[]{ResourceIds.transaction_id, ResourceIds.description, ResourceIds.value, ResourceIds.balance, ResourceIds.date}
        );

        listView.setAdapter(adapter);
    }

    public void refreshList() {
        ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
