/*
 * Exercises the accepted-service screen, which takes its service as a 49-slot string array in the
 * "servicio" extra. The main test walks the steps in order: arrival, boarding, then finishing.
 * Boarding starts ServicePolylinea, which samples the stored position. Finishing sends the encoded
 * route to the server, clears the ride preferences and returns to Principal. The other tests check
 * a step the server refuses, an updated service arriving through a new intent, an alert retried
 * after a connection failure, and a second offer that another car takes first.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.util.Arrays;
import java.util.List;

import app.model.AppHelper;
import app.model.TaxiService;
import backend.DispatchServer;
import backend.ServiceEndpoints;
import servicios.ServicePolylinea;

@RunWith(RobolectricTestRunner.class)
public class ServicioAceptadoTest {
    private DispatchServer server;
    /**
     * Preferences are written through this application context, the same one the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppHelper prefs = new AppHelper();
        prefs.persistValue(context, "identificador", "device-1");
        prefs.persistValue(context, "latitud", "4.6767");
        prefs.persistValue(context, "longitud", "-74.0483");
        // An empty "state_service" means no step has been taken yet; the step tests compare
        // against it.
        prefs.persistValue(context, "state_service", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The 49-slot array its callers build, for service id with the given address and fare. */
    static String[] servicio(String id, String address, String fare) {
        String[] s = new String[49];
        // Every slot not set below reads "false", so the boolean fields default to false.
        Arrays.fill(s, "false");
        s[0] = id; s[1] = address; s[2] = "Portería"; s[3] = "Bogotá"; s[4] = "Ana Gómez";
        s[5] = "4.6767"; s[6] = "-74.0483"; s[7] = "5"; s[8] = "3001112233"; s[9] = "Efectivo";
        s[10] = "0"; s[11] = "3001112233"; s[12] = ""; s[13] = ""; s[14] = "0";
        s[22] = ""; s[23] = ""; s[24] = ""; s[25] = ""; s[26] = ""; s[27] = "push-9"; s[28] = "ANDROID";
        // Slot 43 holds the fare and slot 44 its currency; a "null" fare also gets a "null"
        // currency, which the screen shows as an empty fare text.
        s[29] = "5.0"; s[31] = ""; s[32] = ""; s[42] = "NA"; s[43] = fare; s[44] = fare.equals("null") ? "null" : "COP";
        s[45] = "null"; s[46] = "CASH"; s[47] = ""; s[48] = "";
        return s;
    }

    static ServicioAceptado open(String[] servicio) {
        return Robolectric.buildActivity(ServicioAceptado.class, new Intent().putExtra("servicio", servicio)).setup().get();
    }

    private static String text(ServicioAceptado screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anAcceptedServiceGoesFromPickupToTheEndWithItsRoute() {
        // Registering trip 501 lets each step request succeed; an unregistered service such as 404
        // gets a refusal.
        ServiceEndpoints.trips.put("501", new ServiceEndpoints.Trip("501"));
        ServicioAceptado screen = open(servicio("501", "Calle 93 # 11-20", "12000"));
        assertTrue(ServicioAceptado.isActive());
        assertEquals("Calle 93 # 11-20 (Portería)", text(screen, R.id.service_address_text));
        assertEquals("12000 COP", text(screen, R.id.service_fare_text));
        // Opening the screen also stores the service id under "id_chat".
        assertEquals("501", StandIn.pref("id_chat"));

        View step = screen.findViewById(R.id.service_step_button);
        // The first tap reports arrival: the server trip becomes "arrived", the stored step moves
        // to "board", and the button is relabelled.
        step.performClick();
        StandIn.until(() -> StandIn.pref("state_service").equals("board"));
        assertEquals("arrived", ServiceEndpoints.trips.get("501").state);
        assertEquals(screen.getString(R.string.service_step_board), text(screen, R.id.service_step_button));

        // The second tap reports boarding and starts ServicePolylinea, and the stored step becomes
        // "finish".
        step.performClick();
        StandIn.until(() -> StandIn.pref("state_service").equals("finish"));
        assertEquals("on_board", ServiceEndpoints.trips.get("501").state);
        Intent route = shadowOf(screen).peekNextStartedService();
        assertEquals(ServicePolylinea.class.getName(), route.getComponent().getClassName());

        // the route service samples the stored position every 6 s
        ServiceController<ServicePolylinea> polyline = Robolectric.buildService(ServicePolylinea.class, route).create();
        // Waiting past 6.5 s gives the route service time for one sample at the 6 s mark.
        long sampledAt = System.currentTimeMillis() + 6500;
        StandIn.until(() -> System.currentTimeMillis() > sampledAt);
        step.performClick();
        // Right after the third tap the trip is still "on_board"; finishing completes
        // asynchronously.
        assertEquals("on_board", ServiceEndpoints.trips.get("501").state);
        polyline.destroy();

        StandIn.until(() -> ServiceEndpoints.trips.get("501").state.equals("finished"));
        String encoded = text(screen, R.id.service_route_text);
        // Decoded at precision 5, the route holds a single point, the position stored in setUp.
        List<Point> points = PolylineUtils.decode(encoded, 5);
        assertEquals(1, points.size());
        assertEquals(4.6767, points.get(0).latitude(), 1e-5);
        assertEquals(-74.0483, points.get(0).longitude(), 1e-5);
        // The server holds the same encoded string the screen shows.
        assertEquals(encoded, ServiceEndpoints.trips.get("501").route);
        StandIn.until(screen::isFinishing);
        // After finishing, "servicio" is "no", the step is cleared, and Principal is started.
        assertEquals("no", StandIn.pref("servicio"));
        assertEquals("", StandIn.pref("state_service"));
        assertEquals(Principal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStepTheServerRefusesStaysOnTheSameStepWithAnError() {
        // Service 404 has no registered trip, so the server refuses the step; its "null" fare
        // leaves the fare text empty.
        ServicioAceptado screen = open(servicio("404", "Calle 1", "null"));
        assertEquals("", text(screen, R.id.service_fare_text));
        screen.findViewById(R.id.service_step_button).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.service_step_error)) != null);
        // After the error, both the stored step and the button label stay at arrival.
        assertEquals("", StandIn.pref("state_service"));
        assertEquals(screen.getString(R.string.service_step_arrival), text(screen, R.id.service_step_button));
    }

    @Test
    public void aNewIntentShowsTheUpdatedServiceAndTheChatAndDestinationOpenForIt() {
        // Kept as a controller so that a second intent can be delivered to the same activity.
        ActivityController<ServicioAceptado> controller = Robolectric.buildActivity(ServicioAceptado.class,
                new Intent().putExtra("servicio", servicio("501", "Calle 93", "12000"))).setup();
        ServicioAceptado screen = controller.get();
        String[] changed = servicio("501", "Calle 93", "15600");
        changed[22] = "Aeropuerto El Dorado, Bogotá";
        // newIntent delivers the changed array, and the same screen updates its fare and
        // destination without a new one opening.
        controller.newIntent(new Intent().putExtra("servicio", changed));
        assertEquals("15600 COP", text(screen, R.id.service_fare_text));
        assertEquals("Aeropuerto El Dorado, Bogotá", text(screen, R.id.service_destination_text));

        // The destination button and the chat button open their screens for the current service
        // id.
        screen.findViewById(R.id.service_destination_button).performClick();
        Intent destination = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectDestination.class.getName(), destination.getComponent().getClassName());
        assertEquals("501", destination.getStringExtra("service_id"));
        screen.findViewById(R.id.service_chat_button).performClick();
        assertEquals(Chat.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlertThatCannotBeSentIsSentAgainUntilTheServerTakesIt() throws Exception {
        AppHelper prefs = new AppHelper();
        // The alert first goes to a port nothing listens on, so the send fails.
        prefs.persistValue(context, "url_pagos", "http://127.0.0.1:" + closedPort());
        ServicioAceptado screen = open(servicio("501", "Calle 93", "null"));
        screen.findViewById(R.id.service_alert_button).performClick();
        // A status code of 0 marks the failed attempt. The screen keeps retrying and reads
        // "url_pagos" again, so pointing it at the server lets a later try through with 204.
        StandIn.until(() -> screen.getStatusCode() == 0);
        prefs.persistValue(context, "url_pagos", server.baseUrl());
        StandIn.until(() -> screen.getStatusCode() == 204);
        // The alert also vibrates the device for 2000 ms.
        assertEquals(2000, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Exactly one alert reaches the server, made of the title and the message with the service
        // id joined by ": ", since the failed attempts never arrived.
        assertEquals(Arrays.asList(screen.getString(R.string.service_alert_title) + ": "
                + screen.getString(R.string.service_alert_message, "501")), server.dispatch.alerts);
    }

    private static int closedPort() throws Exception {
        // Port 0 asks the system for a free port; closing the socket on return leaves that port
        // with no listener.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static TaxiService offer(String id) {
        // A second offer at another address with "null" fare and currency, built with the same
        // constructor order as the accepted service.
        return new TaxiService(id, "Cra 7", "Carrera 7 # 72-10", "4.65", "-74.05", "3005556677", "Bogotá", "", "Luis",
                "Efectivo", "4", "0", "", "", "", "0", false, false, false, false, false, false, "", "5.0", "offer", "",
                false, false, false, false, false, false, false, false, false, "NA", "null", "null", "null", "CASH", "", "", true);
    }

    @Test
    public void aSecondServiceOfferedDuringTheRideCountsDownAndCanBeTaken() {
        ServicioAceptado screen = open(servicio("501", "Calle 93", "null"));
        // Offering a second service shows its panel with a countdown that starts at 12 and is seen
        // dropping to 11.
        screen.offerSecondService(offer("777"));
        View panel = screen.findViewById(R.id.second_service_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("12", text(screen, R.id.second_service_countdown));
        StandIn.until(() -> text(screen, R.id.second_service_countdown).equals("11"));

        screen.findViewById(R.id.second_service_take_button).performClick();
        // Taking the offer marks the screen as taking service 777 while it waits for the answer.
        assertTrue(screen.isTakingService());
        assertEquals("777", screen.getTakenServiceId());
        // the socket answer: another car got it
        screen.dismissProgress();
        // When 777 goes to another car, the panel hides, the taken state and id are cleared, and a
        // toast reports the loss.
        screen.onServiceAssignedToOther("777");
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(screen.isTakingService());
        assertNull(screen.getTakenServiceId());
        assertEquals(screen.getString(R.string.second_service_lost), ShadowToast.getTextOfLatestToast());
    }
}
