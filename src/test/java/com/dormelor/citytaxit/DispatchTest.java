/*
 * Drives the home screen Principal against the dispatch socket of a DispatchServer. setUp stores
 * the socket, driver id "77", id number and state "free" in preferences, builds Principal, and
 * waits until the server lists driver "77". Tests push offers with server.dispatch.offer and tap
 * them in offers_list, which starts NuevoServicio, NewPaymentService or TakeBooking by price and
 * type. They then build that screen from the started intent and check the server's assigned,
 * rejected, emitted and alerts records and the saved preferences. ServicioAceptado.current is
 * static, so setUp clears it, and tearDown destroys Principal before stopping the server.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.model.AppHelper;
import app.model.ServiceRequest;
import app.res.ResourceIds;
import backend.DispatchServer;
import backend.ServiceEndpoints;
import servicios.ServicePolylinea;

/** The home screen with the dispatch socket: offers, taking them, losing them, reservations. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private DispatchServer server;
    private ActivityController<Principal> controller;
    private Principal principal;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        ServicioAceptado.current = null; // no ride in progress, whatever an earlier test left
        AppHelper prefs = new AppHelper();
        // The value from startSocket is saved under "sockets" before Principal is built, so the
        // screen connects to this server's dispatch socket.
        prefs.persistValue(RuntimeEnvironment.getApplication(), "sockets", server.dispatch.startSocket());
        prefs.persistValue(RuntimeEnvironment.getApplication(), "identificador", "77");
        prefs.persistValue(RuntimeEnvironment.getApplication(), "cedula", "1020304050");
        prefs.persistValue(RuntimeEnvironment.getApplication(), "estado", "free");
        controller = Robolectric.buildActivity(Principal.class).setup();
        principal = controller.get();
        // Offers are pushed only once driver "77" is registered on the socket, so every test
        // starts after this wait.
        StandIn.until(() -> server.dispatch.drivers.containsKey("77"));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Builds an offer. A price of the string "null" is an offer without a price, and the type
     * "offer" or "booking" picks a ride or a reservation.
     */
    static JSONObject offer(String id, String price, String type) throws Exception {
        return new JSONObject().put("id", id).put("direccion", "Calle 10 # 5-20").put("pista", "Portería")
                .put("ciudad", "Bogotá").put("usuario", "Ana").put("latitud", "4.60").put("longitud", "-74.08")
                .put("telefono", "3005550000").put("tiempo", "4").put("price", price).put("currency", "COP")
                .put("type", type).put("destination", new JSONObject().put("address", "Aeropuerto").put("time", "30")
                        .put("distance", "12").put("latitude", "4.70").put("longitude", "-74.14"));
    }

    /** Pushes an offer and taps its row in the list. */
    private Intent tapOffer(JSONObject offer) throws Exception {
        server.dispatch.offer(offer);
        RecyclerView list = principal.findViewById(ResourceIds.offers_list);
        StandIn.until(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list at 1000 by 2000 creates its child views, so the holder
        // at position 0 exists to be clicked.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(principal).getNextStartedActivity();
    }

    @Test
    public void anOfferPushedIsListedAndOpensItsScreen() throws Exception {
        Intent next = tapOffer(offer("501", "null", "offer"));
        assertEquals(NuevoServicio.class.getName(), next.getComponent().getClassName());
        // The offer reaches the next screen as a string array: index 0 is the id, 4 the address
        // and 13 the type.
        String[] servicio = next.getStringArrayExtra("servicio");
        assertEquals("501", servicio[0]);
        assertEquals("Calle 10 # 5-20", servicio[4]);
        assertEquals("offer", servicio[13]);
    }

    @Test
    public void aServiceTakenAndVerifiedIsAccepted() throws Exception {
        Intent next = tapOffer(offer("502", "null", "offer"));
        // the countdown (one tick a second on a worker) is held: the driver acts before it ends
        ShadowPausedAsyncTask.overrideExecutor(tick -> { });
        NuevoServicio offerScreen = Robolectric.buildActivity(NuevoServicio.class, next).setup().get();
        // an offer without a price shows no price row
        assertEquals(View.GONE, offerScreen.findViewById(ResourceIds.price_layout).getVisibility());
        offerScreen.findViewById(ResourceIds.accept_layout).performClick();
        // Accepting sends the take. The server's assigned map then links "502" to a driver, and
        // the win comes back over the socket to Principal, which starts ServicioAceptado.
        StandIn.until(() -> server.dispatch.assigned.containsKey("502"));
        StandIn.until(() -> shadowOf(principal).peekNextStartedActivity() != null);
        Intent accepted = shadowOf(principal).getNextStartedActivity();
        assertEquals(ServicioAceptado.class.getName(), accepted.getComponent().getClassName());
        String[] servicio = accepted.getStringArrayExtra("servicio");
        // The accepted ride carries 49 fields; index 21 is "true" and index 22 the destination
        // address "Aeropuerto" taken from the offer.
        assertEquals(49, servicio.length);
        assertEquals("502", servicio[0]);
        assertEquals("true", servicio[21]);
        assertEquals("Aeropuerto", servicio[22]);
        assertEquals("502", new JSONObject(StandIn.pref("aceptado")).getString("id"));
        assertEquals("si", StandIn.pref("servicio"));
        // The ride is saved as JSON under "aceptado", "servicio" becomes "si" and the state moves
        // from "free" to "busy".
        assertEquals("busy", StandIn.pref("estado"));
        // the win came over the socket: the offer screen closes and the ride stays online
        assertTrue(offerScreen.isFinishing());
        assertEquals("main_activity", StandIn.pref("current_activity"));
        // the dispatched ride takes its first step
        ServicioAceptado ride = Robolectric.buildActivity(ServicioAceptado.class, accepted).setup().get();
        ride.findViewById(R.id.service_step_button).performClick();
        // The first press of the step button moves state_service to "board".
        StandIn.until(() -> StandIn.pref("state_service").equals("board"));
    }

    @Test
    public void aSecondServiceTakenDuringTheRideOpensWhenTheRideEnds() throws Exception {
        // A trip "601" already "on_board", together with "servicio" set to "si" and state_service
        // "finish", puts ServicioAceptado in the middle of a ride before the second offer arrives.
        ServiceEndpoints.Trip trip = new ServiceEndpoints.Trip("601");
        trip.state = "on_board";
        ServiceEndpoints.trips.put("601", trip);
        AppHelper prefs = new AppHelper();
        prefs.persistValue(principal, "servicio", "si");
        prefs.persistValue(principal, "state_service", "finish");
        ServicioAceptado ride = ServicioAceptadoTest.open(ServicioAceptadoTest.servicio("601", "Calle 93", "null"));

        server.dispatch.offer(offer("602", "null", "offer"));
        // During a ride the new offer appears in the ride screen's second_service_layout, whose
        // take button sends it.
        StandIn.until(() -> ride.findViewById(R.id.second_service_layout).getVisibility() == View.VISIBLE);
        ride.findViewById(R.id.second_service_take_button).performClick();
        StandIn.until(() -> "77".equals(server.dispatch.assigned.get("602")));
        // The step button is pressed only after isTakingService turns false, once the take of
        // "602" has finished.
        StandIn.until(() -> !ride.isTakingService());

        // A ServicePolylinea service exists around the step press; this step ends ride "601",
        // after which Principal starts ServicioAceptado for "602".
        ServiceController<ServicePolylinea> route = Robolectric.buildService(ServicePolylinea.class).create();
        ride.findViewById(R.id.service_step_button).performClick();
        route.destroy();
        StandIn.until(() -> shadowOf(principal).peekNextStartedActivity() != null);
        Intent next = shadowOf(principal).getNextStartedActivity();
        assertEquals(ServicioAceptado.class.getName(), next.getComponent().getClassName());
        assertEquals("602", next.getStringArrayExtra("servicio")[0]);
    }

    @Test
    public void pricedOffersAndReservationsShowTheirTexts() throws Exception {
        server.dispatch.offer(offer("510", "15000", "offer"));
        server.dispatch.offer(offer("511", "null", "booking"));
        RecyclerView list = principal.findViewById(ResourceIds.offers_list);
        StandIn.until(() -> list.getAdapter().getItemCount() == 2);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // The newest offer is at position 0: holder 1 is "510", whose price shows as "15000 COP",
        // and holder 0 is booking "511", which shows the address and pista joined by a newline.
        assertTrue(StandIn.withText(list.findViewHolderForAdapterPosition(1).itemView, "15000 COP").isShown());
        assertTrue(StandIn.withText(list.findViewHolderForAdapterPosition(0).itemView, "Calle 10 # 5-20\nPortería").isShown());
    }

    @Test
    public void aPaymentOfferTakenIsAssignedAndAccepted() throws Exception {
        Intent next = tapOffer(offer("507", "15000", "offer"));
        // An executor that drops every task keeps the offer countdown from running while accept is
        // tapped.
        ShadowPausedAsyncTask.overrideExecutor(tick -> { });
        NewPaymentService offerScreen = Robolectric.buildActivity(NewPaymentService.class, next).setup().get();
        offerScreen.findViewById(ResourceIds.txtACCEPT).performClick();
        StandIn.until(() -> "77".equals(server.dispatch.assigned.get("507")));
        StandIn.until(() -> shadowOf(principal).peekNextStartedActivity() != null);
        assertEquals(ServicioAceptado.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        // Accepting also emits the "Aceptar Servicio" alert on the socket.
        assertTrue(server.dispatch.emitted.contains("alert: Aceptar Servicio"));
    }

    @Test
    public void aPaymentOfferWhoseTakeFailsIsNotVerifiedLater() throws Exception {
        Intent next = tapOffer(offer("508", "15000", "offer"));
        ShadowPausedAsyncTask.overrideExecutor(tick -> { });
        // The take request is made to fail with status 500, and calls to the verify path are
        // counted, to show that no verification follows a failed take.
        server.on("POST /api/driver/v2/service/take/", call -> {
            call.status = 500;
            return "";
        });
        CountDownLatch verified = new CountDownLatch(1);
        server.on("GET /service/verify/*", call -> {
            verified.countDown();
            return "";
        });
        NewPaymentService offerScreen = Robolectric.buildActivity(NewPaymentService.class, next).setup().get();
        offerScreen.findViewById(ResourceIds.txtACCEPT).performClick();
        StandIn.until(offerScreen::isFinishing);
        // Advancing the main looper 30 s lets any delayed verification run; the latch must still
        // not be released after a further second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(verified.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void anOfferNotTakenInTimeIsRejected() throws Exception {
        // The executor is not overridden here, so the countdown runs out and the offer is
        // rejected.
        Intent next = tapOffer(offer("506", "null", "offer"));
        NuevoServicio offerScreen = Robolectric.buildActivity(NuevoServicio.class, next).setup().get();
        StandIn.until(() -> server.dispatch.rejected.contains("506"));
        assertTrue(server.dispatch.emitted.contains("alert: Rechazar Servicio"));
        // The rejected offer is also cached locally, as the first row with status "Rechazar
        // Servicio".
        ServiceRequest row = new AppHelper().loadCachedList(principal).get(0);
        assertEquals("506", row.getId());
        assertEquals("Rechazar Servicio", row.getStatus());
    }

    @Test
    public void aServiceLostToAnotherCarFreesTheDriver() throws Exception {
        new AppHelper().persistValue(principal, "estado", "busy");
        tapOffer(offer("503", "15000", "offer"));
        // Assigning "503" to another driver, "otro", frees this one: the state goes back to
        // "free", there is no current service id, and the booking is removed.
        server.dispatch.assign("503", "otro");
        StandIn.until(() -> StandIn.pref("estado").equals("free"));
        assertNull(principal.currentServiceId);
        assertNull(principal.findBookingById("503"));
    }

    @Test
    public void aPricedOfferOpensThePaymentScreenAndABlockedDriverGetsNone() throws Exception {
        Intent next = tapOffer(offer("504", "15000", "offer"));
        assertEquals(NewPaymentService.class.getName(), next.getComponent().getClassName());
        // The priced offer travels under the extra "service"; index 5 holds the price and currency
        // as "15000 COP".
        assertEquals("15000 COP", next.getStringArrayExtra("service")[5]);

        // With the state "suspendido", tapping the same row starts nothing and shows the
        // account_blocked_message dialog.
        new AppHelper().persistValue(principal, "estado", "suspendido");
        RecyclerView list = principal.findViewById(ResourceIds.offers_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(principal).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(principal.getString(R.string.account_blocked_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aReservationIsTakenOnlyWithTheRightDigits() throws Exception {
        Intent next = tapOffer(offer("505", "null", "booking"));
        assertEquals(TakeBooking.class.getName(), next.getComponent().getClassName());
        TakeBooking booking = Robolectric.buildActivity(TakeBooking.class, next).setup().get();
        ((TextView) booking.findViewById(ResourceIds.H1)).setText("51");
        // With "51" in the H1 field the take is refused with toast a0 and nothing is assigned;
        // with "50" the reservation goes to "77", dialog B4 is shown, and Principal no longer
        // finds the booking.
        booking.findViewById(ResourceIds.a).performClick();
        assertEquals(booking.getString(R.string.a0), ShadowToast.getTextOfLatestToast());
        assertTrue(server.dispatch.assigned.isEmpty());

        ((TextView) booking.findViewById(ResourceIds.H1)).setText("50");
        booking.findViewById(ResourceIds.a).performClick();
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().equals(booking.getString(R.string.B4)));
        assertEquals("77", server.dispatch.assigned.get("505"));
        assertNull(principal.findBookingById("505"));
    }

    @Test
    public void theChecksOfTheLocationServiceUpdateTheStatus() {
        // The server's token for driver "1020304050" and the stored token must match for
        // checkSuspension to succeed; with suspended set to true it changes the state to
        // "suspendido".
        server.drivers.get("1020304050").token = "t-1";
        new AppHelper().persistValue(principal, "token", "t-1");
        server.drivers.get("1020304050").suspended = true;
        principal.checkSuspension();
        StandIn.until(() -> StandIn.pref("estado").equals("suspendido"));
        principal.setStatusNoBalance();
        // After setStatusNoBalance and handleZeroBalance the state reads "busy".
        principal.handleZeroBalance();
        assertEquals("busy", StandIn.pref("estado"));
        // A token the server does not hold makes checkCredentialsStatus show the
        // session_expired_message dialog.
        new AppHelper().persistValue(principal, "token", "caducado");
        principal.checkCredentialsStatus();
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().equals(principal.getString(R.string.session_expired_message)));
    }

    @Test
    public void theHomeScreensAlertIsSentAgainUntilTheServerTakesIt() throws Exception {
        // Pointing "url_pagos" at a path the server does not serve makes the alert request end in
        // 404, which getAlertStatus reports.
        new AppHelper().persistValue(principal, "url_pagos", server.baseUrl() + "/fuera");
        principal.findViewById(ResourceIds.alert_button).performClick();
        StandIn.until(() -> Principal.getAlertStatus(principal) == 404);
        // Restoring the base URL lets the pending retry reach the server.
        new AppHelper().persistValue(principal, "url_pagos", server.baseUrl());
        // the retry waits 5 s on the main looper's clock
        StandIn.until(() -> {
            // Each poll advances the main looper one second, so the 5 s retry comes due; once the
            // server records the alert, the status becomes 204.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.dispatch.alerts.contains(principal.getString(R.string.service_alert_title) + ": "
                    + principal.getString(R.string.home_alert_message));
        });
        StandIn.until(() -> Principal.getAlertStatus(principal) == 204);
    }
}
