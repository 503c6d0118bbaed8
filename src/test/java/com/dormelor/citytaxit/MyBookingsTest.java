/*
 * Exercises the MyBookings screen against a DispatchServer whose reservation history is seeded
 * through HistoryEndpoints, with a driver logged in under token "t-8" before each test. The tests
 * check that only the signed-in driver's reservations reach the list and that each row shows
 * exactly one status label. They also check that tapping a row starts AcceptedBooking with the
 * reservation's fields as a string array, and that an empty or failed history ends in an alert
 * dialog instead of a list. tearDown stops the server after each test.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.AppHelper;
import app.res.ResourceIds;
import backend.DispatchServer;
import backend.HistoryEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
    private DispatchServer server;
    /**
     * The history side of the same server, used to add reservations before the screen is built.
     */
    private HistoryEndpoints store;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        store = HistoryEndpoints.of(server);
        StandIn.logIn(server, "t-8");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the latest alert dialog's message only while that dialog is showing, and null
     * otherwise, so a dismissed dialog never satisfies a wait.
     */
    private static String dialogMessage(MyBookings screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void theReservationsShowTheirStatusAndATapOpensTheBooking() throws Exception {
        store.addReservation("1020304050", "41", "ACCEPTED", "Calle 5 # 10-20", "Puerta B", "Bogotá", "2026-12-20 08:00");
        store.addReservation("1020304050", "42", "CONFIRMED", "Carrera 7 # 45-10", "Torre 2", "Bogotá", "2026-12-21 09:30");
        // This reservation belongs to driver "999", not the logged-in driver, which is why the
        // list below is expected to hold 2 rows and not 3.
        store.addReservation("999", "43", "ACCEPTED", "Otra", "-", "Cali", "2026-12-22 10:00");
        MyBookings screen = Robolectric.buildActivity(MyBookings.class).setup().get();
        ListView list = screen.findViewById(ResourceIds.X3);
        StandIn.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // The row order is not assumed: if row 0 holds service 42, the confirmed row is 0,
        // otherwise it is 1.
        int confirmed = ((app.model.Reservation) list.getAdapter().getItem(0)).getServiceId().equals("42") ? 0 : 1;
        View row = list.getAdapter().getView(confirmed, null, list);
        assertEquals(View.VISIBLE, row.findViewById(ResourceIds.lbl_confirmed).getVisibility());
        // The four other status labels must be GONE, so a CONFIRMED row shows one label only.
        for (int id : new int[]{ResourceIds.lbl_accepted, ResourceIds.lbl_pending, ResourceIds.lbl_started, ResourceIds.lbl_other_status}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
        // The row joins the address and its reference with ", ".
        assertNotNull(StandIn.withText(row, "Carrera 7 # 45-10, Torre 2"));

        list.performItemClick(row, confirmed, confirmed);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AcceptedBooking.class.getName(), next.getComponent().getClassName());
        // The extras come in this order: service id, address, reference, city, date and status.
        assertArrayEquals(new String[]{"42", "Carrera 7 # 45-10", "Torre 2", "Bogotá", "2026-12-21 09:30", "CONFIRMED"},
                next.getStringArrayExtra("booking"));
    }

    @Test
    public void anUnknownStatusKeepsOnlyTheOtherStatusLabel() throws Exception {
        // EXPIRED matches none of the named statuses, so only lbl_other_status is expected to
        // show.
        store.addReservation("1020304050", "44", "EXPIRED", "Calle 1", "-", "Bogotá", "2026-12-20 08:00");
        MyBookings screen = Robolectric.buildActivity(MyBookings.class).setup().get();
        ListView list = screen.findViewById(ResourceIds.X3);
        StandIn.until(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(ResourceIds.lbl_other_status).getVisibility());
        assertEquals(View.GONE, row.findViewById(ResourceIds.lbl_without_taxis).getVisibility());
        assertEquals(View.GONE, row.findViewById(ResourceIds.lbl_canceled).getVisibility());
    }

    @Test
    public void noReservationsOrAFailedRequestShowADialog() {
        // With the stored token set to "expired", the history request is expected to fail, showing
        // notice_message and leaving the list without an adapter.
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "expired");
        MyBookings other = Robolectric.buildActivity(MyBookings.class).setup().get();
        StandIn.until(() -> other.getString(R.string.notice_message).equals(dialogMessage(other)));
        assertNull(((ListView) other.findViewById(ResourceIds.X3)).getAdapter());

        // no reservations, and resumed again while the first load runs: no progress dialog is left
        server.on("GET /reservation/history", call -> {
            Thread.sleep(300);
            return new JSONArray();
        });
        // Pausing and resuming during the load must still end in the w2 dialog for an empty
        // history.
        MyBookings screen = Robolectric.buildActivity(MyBookings.class).setup().pause().resume().get();
        StandIn.until(() -> screen.getString(R.string.w2).equals(dialogMessage(screen)));
        // Every shown ProgressDialog must end up hidden, including any one opened by the second
        // resume.
        StandIn.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
