package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.adapters.DetailAdapter;
import app.model.AppHelper;
import app.res.ResourceIds;
import backend.DispatchServer;
import backend.HistoryEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SuspensionHistoryTest {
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
     * Returns null while no alert exists or the latest one is dismissed, so a wait on it keeps
     * polling until a matching alert is showing.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The shown rows, laid out. */
    private static RecyclerView rows(SuspensionHistory screen, int count) {
        RecyclerView list = screen.findViewById(ResourceIds.suspensionList);
        // The rows come from a background request, so the main looper is polled until an adapter
        // exists and holds exactly count rows.
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Zero specs measure unspecified; the phone-sized layout then binds holders for the first
        // rows so findViewHolderForAdapterPosition can return them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theSuspensionsAreListedWithTheirPeriods() throws Exception {
        // With two periods, a row shows both start values in one field and both end values in
        // another, joined by a blank line.
        JSONArray periods = new JSONArray().put(new JSONObject().put("start", "2026-10-01").put("end", "2026-10-03"))
                .put(new JSONObject().put("start", "2026-11-05").put("end", "2026-11-06"));
        HistoryEndpoints.of(server).suspensions.put("1020304050", List.of(
                new JSONObject().put("id", "S-1").put("value", "20000").put("description", "Deuda de mensualidad").put("suspension_dates", periods),
                new JSONObject().put("id", "S-2").put("value", "0").put("suspension_dates", new JSONArray())));
        SuspensionHistory screen = Robolectric.buildActivity(SuspensionHistory.class).setup().get();
        RecyclerView list = rows(screen, 2);
        assertEquals("Deuda de mensualidad", text(list, 0, ResourceIds.detail_amount_view));
        // The value is shown with a dollar sign in front.
        assertEquals("$20000", text(list, 0, ResourceIds.detail_price_view));
        assertEquals("2026-10-01\n\n2026-11-05", text(list, 0, ResourceIds.detail_date_view));
        assertEquals("2026-10-03\n\n2026-11-06", text(list, 0, ResourceIds.detail_reference_view));
        // A record without a description shows NA, and with an empty period list its date field is
        // hidden.
        assertEquals("NA", text(list, 1, ResourceIds.detail_amount_view));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds.detail_date_view).getVisibility());
        // the emptied row's holder, recycled for a full row, shows its fields again
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(1);
        ((DetailAdapter) list.getAdapter()).onBindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(ResourceIds.detail_date_view).getVisibility());
    }

    @Test
    public void noSuspensionsOrAFailedRequestAreTold() {
        SuspensionHistory screen = Robolectric.buildActivity(SuspensionHistory.class).setup().get();
        RecyclerView list = rows(screen, 1);
        // With no records seeded the adapter still shows one row carrying the no-records text, and
        // an alert repeats it.
        assertEquals(screen.getString(R.string.noRecords), text(list, 0, ResourceIds.detail_amount_view));
        StandIn.until(() -> screen.getString(R.string.noRecords).equals(alertMessage()));

        // The expired token is stored before the second activity is built, so its request is
        // refused and the alert shows the connection error.
        new AppHelper().persistValue(screen, "token", "expired");
        SuspensionHistory failed = Robolectric.buildActivity(SuspensionHistory.class).setup().get();
        StandIn.until(() -> failed.getString(R.string.connectionError).equals(alertMessage()));
    }
}
