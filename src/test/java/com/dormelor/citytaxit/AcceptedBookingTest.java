/*
 * Runs the AcceptedBooking screen against a DispatchServer from StandIn.start, whose
 * HistoryEndpoints hold two reservations: 41 ACCEPTED and 42 CONFIRMED. Each test opens the screen
 * with a booking string array built from a stored reservation, taps an action and answers yes.
 * StandIn.until then waits for the alert, the server state or the next screen. The tests cover
 * rejecting, confirming and starting, a start the server refuses, and a canceled booking that
 * offers no action.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.res.ResourceIds;
import backend.DispatchServer;
import backend.HistoryEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AcceptedBookingTest {
    private DispatchServer server;
    private HistoryEndpoints store;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        store = HistoryEndpoints.of(server);
        StandIn.logIn(server, "t-8");
        // The tests read and change these two reservations through store.reservations.
        store.addReservation("1020304050", "41", "ACCEPTED", "Calle 5 # 10-20", "Puerta B", "Bogotá", "2026-12-20 08:00");
        store.addReservation("1020304050", "42", "CONFIRMED", "Carrera 7 # 45-10", "Torre 2", "Bogotá", "2026-12-21 09:30");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened as MyBookings opens it. */
    private AcceptedBooking open(String id, String state) throws Exception {
        JSONObject r = store.reservations.get(id);
        JSONObject s = r.getJSONObject("service");
        // The state comes from the caller, not from the stored reservation. That lets a test open
        // a booking whose screen state differs from the server's.
        String[] booking = {id, s.getString("address"), s.getString("hint"), s.getString("city"), r.getString("reservation_date"), state};
        return Robolectric.buildActivity(AcceptedBooking.class, new Intent().putExtra("booking", booking)).setup().get();
    }

    /** Taps the action and answers yes in its question; the question's text. */
    private String press(AcceptedBooking screen, int action) {
        screen.findViewById(action).performClick();
        // The latest dialog is the yes/no question that the tap opened.
        Dialog question = ShadowDialog.getLatestDialog();
        String text = ((TextView) question.findViewById(ResourceIds.dialog_message)).getText().toString();
        question.findViewById(ResourceIds.dialog_accept_button).performClick();
        return text;
    }

    private static boolean alertSays(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null", so a dialog without a message compares
        // false instead of throwing.
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void anAcceptedBookingShowsItsAddressAndCanBeRejected() throws Exception {
        AcceptedBooking screen = open("41", "ACCEPTED");
        // The address and the hint are joined with ", ".
        assertEquals("Calle 5 # 10-20, Puerta B", ((TextView) screen.findViewById(ResourceIds.address_text)).getText().toString());
        // The name field shows the city, and the email field below shows the reservation date.
        assertEquals("Bogotá", ((TextView) screen.findViewById(ResourceIds.name_text)).getText().toString());
        assertEquals("2026-12-20 08:00", ((TextView) screen.findViewById(ResourceIds.email_text)).getText().toString());
        // An ACCEPTED booking hides the start action.
        assertEquals(View.GONE, screen.findViewById(ResourceIds.start_layout).getVisibility());

        press(screen, ResourceIds.reject_layout);
        // The reject request completes asynchronously, so the test waits for the rejection alert
        // before checking the server.
        StandIn.until(() -> alertSays(screen.getString(R.string.booking_rejected)));
        assertFalse(store.reservations.containsKey("41"));
        // OK on the rejection alert leads on to Principal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Principal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aConfirmedBookingOffersTheStart() throws Exception {
        AcceptedBooking screen = open("41", "ACCEPTED");
        // The question is the confirm text followed by the address and a question mark.
        assertEquals(screen.getString(R.string.confirm_booking_question) + " Calle 5 # 10-20?", press(screen, ResourceIds.confirm_layout));
        StandIn.until(() -> screen.findViewById(ResourceIds.start_layout).getVisibility() == View.VISIBLE);
        // After the confirmation, the accept and reject actions are hidden and the start action is
        // shown.
        assertEquals(View.GONE, screen.findViewById(ResourceIds.action_layout).getVisibility());
        assertEquals("CONFIRMED", store.reservations.get("41").getString("state"));
    }

    @Test
    public void startingABookingStoresItAndOpensTheAcceptedService() throws Exception {
        AcceptedBooking screen = open("42", "CONFIRMED");
        assertEquals(View.GONE, screen.findViewById(ResourceIds.action_layout).getVisibility());
        press(screen, ResourceIds.start_layout);
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServicioAceptado.class.getName(), next.getComponent().getClassName());
        String[] service = next.getStringArrayExtra("servicio");
        // The started service is passed on as a 49-entry string array. The entries checked at
        // indexes 0, 1, 4, 10 and 27 come from the server's data for reservation 42.
        assertEquals(49, service.length);
        assertEquals("42", service[0]);
        assertEquals("Carrera 7 # 45-10", service[1]);
        assertEquals("ana@correo.co", service[4]);
        assertEquals("0", service[10]);
        assertEquals("push-42", service[27]);
        assertEquals("STARTED", store.reservations.get("42").getString("state"));
        // The "aceptado" preference records the started booking's id.
        assertTrue(StandIn.pref("aceptado"), StandIn.pref("aceptado").contains("42"));
    }

    @Test
    public void aRefusedActionShowsTheErrorAndACanceledBookingOffersNone() throws Exception {
        // The server reservation is set back to ACCEPTED while the screen is opened as CONFIRMED,
        // so the start request is refused.
        store.reservations.get("42").put("state", "ACCEPTED");
        AcceptedBooking screen = open("42", "CONFIRMED");
        press(screen, ResourceIds.start_layout);
        StandIn.until(() -> alertSays(screen.getString(R.string.error_message)));
        // A refused start opens no next screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // A CANCELED_BY_USER state hides both the action row and the start action.
        AcceptedBooking canceled = open("41", "CANCELED_BY_USER");
        assertEquals(View.GONE, canceled.findViewById(ResourceIds.action_layout).getVisibility());
        assertEquals(View.GONE, canceled.findViewById(ResourceIds.start_layout).getVisibility());
    }
}
