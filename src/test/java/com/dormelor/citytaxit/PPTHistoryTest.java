/*
 * Tests PPTHistory, which lists a driver's subscriptions in a RecyclerView backed by PartsAdapter.
 * Subscriptions are seeded per driver id on the server's HistoryEndpoints. A row shows the title
 * label with the id and the code label with the end date, and its iv_status icon depends on the
 * "promotional" flag. An empty history and a failed request each end in an alert.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.adapters.PartsAdapter;
import app.model.AppHelper;
import app.res.ResourceIds;
import backend.DispatchServer;
import backend.HistoryEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PPTHistoryTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.logIn(server, "t-8");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the id and the promotional flag vary; the end date is the value the row shows.
     */
    private static JSONObject subscription(String id, String promotional) throws Exception {
        return new JSONObject().put("id", id).put("start_date", "2026-12-01").put("end_date", "2026-12-31")
                .put("created_at", "2026-11-30").put("promotional", promotional);
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void theSubscriptionsAreListed() throws Exception {
        HistoryEndpoints.of(server).subscriptions.put("1020304050", List.of(subscription("PPT-1", "1"), subscription("PPT-2", "0")));
        PPTHistory screen = Robolectric.buildActivity(PPTHistory.class).setup().get();
        RecyclerView list = screen.findViewById(ResourceIds.vehicleList);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list makes it create view holders; without that,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(screen.getString(R.string.title) + ": PPT-2", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(screen.getString(R.string.code) + " 2026-12-31", ((TextView) second.findViewById(R.id.tv_code)).getText().toString());
        // Promotional "0" hides the icon as INVISIBLE, and "1" shows it.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_status).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_status).getVisibility());
        // the hidden icon's holder, recycled for the first row, shows it again
        PartsAdapter.PartViewHolder recycled = (PartsAdapter.PartViewHolder) list.findViewHolderForAdapterPosition(1);
        ((PartsAdapter) list.getAdapter()).onBindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.iv_status).getVisibility());
    }

    @Test
    public void noSubscriptionsOrAFailedRequestAreTold() {
        // With nothing seeded, noSubscriptions is shown.
        PPTHistory screen = Robolectric.buildActivity(PPTHistory.class).setup().get();
        StandIn.until(() -> screen.getString(R.string.noSubscriptions).equals(alertMessage()));

        // An "expired" token makes the request fail: requestError is shown and no adapter is set.
        new AppHelper().persistValue(screen, "token", "expired");
        PPTHistory failed = Robolectric.buildActivity(PPTHistory.class).setup().get();
        StandIn.until(() -> failed.getString(R.string.requestError).equals(alertMessage()));
        assertNull(((RecyclerView) failed.findViewById(ResourceIds.vehicleList)).getAdapter());
    }
}
