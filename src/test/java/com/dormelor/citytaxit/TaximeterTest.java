/*
 * Drives the taximeter activity and the NewTaximeterService it starts under Robolectric. The fare
 * settings are a starting value of 3000, 1000 per kilometre, a minimum of 5000 and two charges,
 * one fixed at 800 and one of 10 percent. The screen starts the service with an intent that the
 * test captures and runs itself. Each drive step changes the stored latitude and advances the main
 * looper one second, one meter tick. Tests compare the texts of a9, F4 and I8 with fares worked
 * from STEP, and cover back presses, restarts, the mode where the server prices the trip, its
 * error path and resuming after a crash.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.model.AppHelper;
import app.res.ResourceIds;
import backend.DispatchServer;
import backend.TaximeterEndpoints;
import servicios.NewTaximeterService;

@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {
    /** One step of 0.01° of latitude: 1112 m (the meter rounds each step to whole metres). */
    private static final double STEP = 1112;

    private DispatchServer server;
    private Taximeter screen;
    private ServiceController<NewTaximeterService> service;

    private static void set(String key, String value) {
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), key, value);
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // running and calculator are static on the service, so they are reset here; otherwise a
        // meter left by the previous test would carry into this one.
        NewTaximeterService.running = false;
        NewTaximeterService.calculator = null;
        set("costo_kilometro", "1000");
        set("valor_inicial", "3000");
        set("valor_por_tiempo_detenido", "100");
        set("tarifa_minima", "5000");
        set("speed", "40");
        set("longitud", "-74.08");
        set("latitud", "4.60");
        set("charges", "[{\"id\":\"1\",\"name\":\"Puerta a puerta\",\"cost\":\"800\",\"type_of_cost\":\"FIXED\"},"
                + "{\"id\":\"2\",\"name\":\"Nocturno\",\"cost\":\"10\",\"type_of_cost\":\"PERCENTAGE\"}]");
        screen = Robolectric.buildActivity(Taximeter.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Presses a button that starts the meter and runs the service the screen started. */
    private void start(int button) {
        screen.findViewById(button).performClick();
        // Robolectric records started services without running them, so the test takes the intent
        // and runs create and startCommand itself, keeping the controller for later destroy calls.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(NewTaximeterService.class, started).create().startCommand(0, 1);
    }

    /** Drives on, one second (one tick of the service) per position. */
    private void drive(double... latitudes) {
        for (double latitude : latitudes) {
            set("latitud", String.valueOf(latitude));
            // Advancing the looper one second lets the service take one reading of the new
            // latitude.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The click ends the trip on screen; the service was built by the test, so the test destroys
     * it as well.
     */
    private void stop(int button) {
        screen.findViewById(button).performClick();
        service.destroy();
    }

    @Test
    public void aTripIsChargedByItsDistanceWithTheChosenCharges() {
        start(ResourceIds.b3);
        // One step from 4.60 to 4.61 gives a distance of 1112 m, and at 1000 per kilometre the
        // value becomes 3000 + 1112 = 4112.0.
        drive(4.61);
        assertEquals(String.valueOf(3000 + STEP), text(ResourceIds.a9));
        assertEquals(String.valueOf(STEP), text(ResourceIds.F4));
        drive(4.62);
        // Back is refused while a trip is running: a toast is shown and the activity stays open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.Z), ShadowToast.getTextOfLatestToast());

        // "PUERTA" is preselected; the night charge (10 %) is added in the dialog
        assertEquals(1, ((ListView) screen.findViewById(ResourceIds.N0)).getAdapter().getCount());
        // The test picks the second charge by view id 2, the same as its id in the stored list.
        screen.findViewById(ResourceIds.M0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(2).performClick();
        dialog.findViewById(ResourceIds.a).performClick();
        assertEquals(2, ((ListView) screen.findViewById(ResourceIds.N0)).getAdapter().getCount());

        stop(ResourceIds.T7);
        double fare = 3000 + 2 * STEP;
        assertEquals(String.valueOf(fare), text(ResourceIds.a9));
        assertEquals(String.valueOf(2 * STEP), text(ResourceIds.F4));
        // The second step makes the fare 3000 + 2224 = 5224. The 800 fixed charge and 10 percent
        // of the fare (522.4) are then added, for 6546.4.
        assertEquals(String.valueOf(fare + 800 + fare / 10), text(ResourceIds.I8));
        // Once the trip is stopped, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRestartMetersTheNextTripAloneFromTheFlagFall() {
        start(ResourceIds.b3);
        drive(4.61);
        // After N6 the next trip's service is captured and run. Driving to the same latitude adds
        // no distance, so the meter shows only the starting value of 3000.0.
        screen.findViewById(ResourceIds.N6).performClick();
        service.destroy();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(NewTaximeterService.class, started).create().startCommand(0, 1);
        drive(4.61);
        assertEquals("3000.0", text(ResourceIds.a9));
        assertEquals("0.0", text(ResourceIds.F4));
        // Exactly one receiver for TAXIMETER may remain registered after the restart.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction("TAXIMETER")).count());
    }

    @Test
    public void inDistanceModeARestartStartsTheNextTripOnceTheServerPricedThisOne() {
        set("has_distance_taximeter", "true");
        start(ResourceIds.b3);
        drive(4.61);
        screen.findViewById(ResourceIds.N6).performClick();
        // the next trip waits for the server's fare of this one
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // The server's answer arrives through the main looper, and the next service is only
        // started once it has been delivered.
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        service.destroy();
        service = Robolectric.buildService(NewTaximeterService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Two steps from 4.61 give 2 * STEP; none of the first trip's distance carries over.
        drive(4.62, 4.63);
        assertEquals(String.valueOf(2 * STEP), text(ResourceIds.F4));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction("TAXIMETER")).count());
    }

    @Test
    public void aShortTripPaysTheMinimumFarePlusCharges() {
        start(ResourceIds.b3);
        // 0.001° is about a tenth of STEP, and the repeated position adds nothing, so 3000 plus
        // that distance is under the 5000 minimum. The minimum applies, and only the 800 fixed
        // charge is added, giving 5800.
        drive(4.601, 4.601);
        stop(ResourceIds.T7);
        assertEquals("5000.0", text(ResourceIds.a9));
        assertEquals("5800.0", text(ResourceIds.I8));
    }

    @Test
    public void inDistanceModeTheServerPricesTheTrip() {
        set("has_distance_taximeter", "true");
        start(ResourceIds.b3);
        drive(4.61, 4.62);
        // In this mode the meter shows 0.0 while driving; the fare comes from the server after T7.
        assertEquals("0.0", text(ResourceIds.a9));
        screen.findViewById(ResourceIds.T7).performClick();
        StandIn.until(() -> !text(ResourceIds.I8).isEmpty());
        double fare = Math.round(TaximeterEndpoints.flag + TaximeterEndpoints.kilometerCost * 2 * STEP / 1000);
        assertEquals(String.valueOf(fare + 800), text(ResourceIds.I8));
    }

    @Test
    public void inDistanceModeAServerErrorChargesTheMinimumFare() {
        set("has_distance_taximeter", "true");
        server.on("POST /service/distance-taximeter/finish", call -> {
            call.status = 500;
            return "";
        });
        start(ResourceIds.b3);
        drive(4.61, 4.62);
        screen.findViewById(ResourceIds.T7).performClick();
        StandIn.until(() -> !text(ResourceIds.I8).isEmpty());
        // On that failure the 5000 minimum plus the 800 fixed charge is shown, along with a
        // dialog.
        assertEquals("5800.0", text(ResourceIds.I8));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCrashSavesTheTripAndTheNextStartResumesItOnce() {
        start(ResourceIds.b3);
        drive(4.61);
        set("state_service", "finish");
        StandIn.crash();
        // Saved after one step: a value of 3000 + 1112 = 4112.0 and a distance of 1112.0.
        assertEquals(String.valueOf(3000 + STEP), StandIn.pref("value_before_crash"));
        assertEquals(String.valueOf(STEP), StandIn.pref("distance_before_crash"));

        // the service is destroyed and started again: the meter resumes from the saved values
        service.destroy();
        // The new service resumes from the saved value, so one more step reaches 3000 + 2 * STEP.
        // The saved value is reset to 0 so that it is used only once.
        start(ResourceIds.b3);
        drive(4.62);
        assertEquals(String.valueOf(3000 + 2 * STEP), text(ResourceIds.a9));
        assertEquals("0", StandIn.pref("value_before_crash"));

        // After a normal stop the next trip starts from 3000 again, so one step shows 3000 + STEP.
        stop(ResourceIds.T7);
        start(ResourceIds.b3);
        drive(4.63);
        assertEquals(String.valueOf(3000 + STEP), text(ResourceIds.a9));
    }
}
