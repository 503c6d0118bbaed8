/*
 * Drives the destination-change screen against a test dispatch server, with a driver and an
 * accepted service 501 stored before each test. Picking a destination from the search results asks
 * for a fare recalculation. Once that is confirmed, the screen finishes and hands ServicioAceptado
 * a 49-slot service array with the new price and destination, and the stored "aceptado" JSON is
 * rewritten to match. The other tests cover the no-results row, a recalculation the server
 * refuses, and the map button's handoff to the map picker.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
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
import app.model.Destination;
import app.model.TaxiService;
import app.model.ServiceOptions;
import backend.DispatchServer;
import backend.ServiceEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SelectDestinationTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no endpoint state carries from one test
     * to the next.
     */
    private DispatchServer server;

    /** A signed-in driver at Parque de la 93 carrying service 501, stored as its callers store it. */
    static void acceptedService(DispatchServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHelper prefs = new AppHelper();
        // The same token is set on the server's driver and in preferences, so the screen's
        // requests carry a token the server recognises.
        server.drivers.get("1020304050").token = "token-6";
        prefs.persistValue(context, "token", "token-6");
        prefs.persistValue(context, "latitud", "4.6767");
        prefs.persistValue(context, "longitud", "-74.0483");
        // Only 501 is registered with the trip endpoints; the test that opens 777 relies on it
        // having no trip.
        ServiceEndpoints.trips.put("501", new ServiceEndpoints.Trip("501"));
        TaxiService service = new TaxiService("501", "Calle 93", "Calle 93 # 11-20", "4.6767", "-74.0483", "3001112233",
                "Bogotá", "Portería", "Ana Gómez", "Efectivo", "5", "0", "", "", "", "0", false, false, false, false,
                false, false, "", "5.0", "offer", "", false, false, false, false, false, false, false, false, false,
                "NA", "12000", "COP", "null", "CASH", "", "", true);
        // This JSON form is what "aceptado" holds, and its price "12000" is what a later test
        // looks for to show that nothing changed.
        JSONObject json = service.toJson(false, new ServiceOptions("push-9", new Destination("", "", "", "", ""), "ANDROID"));
        prefs.persistValue(context, "aceptado", json.toString());
    }

    /** The array SelectDestination(Map) hands to ServicioAceptado, checked against the new fare. */
    static void assertChangedService(Intent next, String address, String lat, String lng) throws Exception {
        assertEquals(ServicioAceptado.class.getName(), next.getComponent().getClassName());
        // With CLEAR_TOP and SINGLE_TOP, a ServicioAceptado already on the stack receives the
        // array as a new intent instead of a second copy being created.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        String[] servicio = next.getStringArrayExtra("servicio");
        assertEquals(49, servicio.length);
        assertEquals("501", servicio[0]);
        // 4000 + 1200 a km over the 11.2 km from the 93 to the airport, to the hundred
        assertEquals("17500", servicio[43]);
        assertEquals("COP", servicio[44]);
        // Slots 22, 25 and 26 carry the chosen destination's address, latitude and longitude.
        assertEquals(address, servicio[22]);
        assertEquals(lat, servicio[25]);
        assertEquals(lng, servicio[26]);
        // Preferences are checked as well as the array: both must carry the new price and address.
        JSONObject stored = new JSONObject(StandIn.pref("aceptado"));
        assertEquals("17500", stored.getString("price"));
        assertEquals(address, stored.getString("dest_address"));
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        acceptedService(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SelectDestination open(String serviceId) {
        // Built through setup(), so the activity is created, started and resumed before the test
        // touches its views.
        return Robolectric.buildActivity(SelectDestination.class, new Intent().putExtra("service_id", serviceId)).setup().get();
    }

    /**
     * Results arrive asynchronously, so the wait checks the first row's "desc" rather than just a
     * non-empty list, which could still hold an earlier query's rows. populateItems lays out the
     * rows, and performItemClick needs them before it can click row 0.
     */
    private void search(SelectDestination screen, String text, String firstRow) {
        ((TextView) screen.findViewById(R.id.search_input)).setText(text);
        ListView list = screen.findViewById(R.id.results_list);
        StandIn.until(() -> list.getAdapter().getCount() > 0
                && ((java.util.Map) list.getAdapter().getItem(0)).get("desc").equals(firstRow));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
    }

    @Test
    public void aDestinationFoundBySearchReachesTheServiceWithTheNewFare() throws Exception {
        SelectDestination screen = open("501");
        // The search is started only once the screen has resolved and stored its city.
        StandIn.until(() -> StandIn.pref("city_geo").equals("Bogotá"));
        search(screen, "El Dorado", "Aeropuerto El Dorado, Bogotá");
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button confirms the recalculation, after which the screen is expected to
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(screen::isFinishing);
        assertChangedService(shadowOf(screen).getNextStartedActivity(), "Aeropuerto El Dorado, Bogotá", "4.7016", "-74.1469");
    }

    @Test
    public void theNoResultsRowAndARefusedRecalculationChangeNothing() {
        // Service 777 has no trip registered in acceptedService, and the test expects the server
        // to refuse its recalculation.
        SelectDestination screen = open("777");
        search(screen, "Zzzzzz", screen.getString(R.string.no_results));
        // Idling the main looper lets any dialog posted by the no-results click appear, so the
        // null check means something.
        shadowOf(screen.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        search(screen, "Centro Andino", "Centro Andino, Bogotá");
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The error is found by its text inside the latest dialog's view tree.
        StandIn.until(() -> StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.error_message)) != null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The stored service still holds the original 12000 fare.
        assertTrue(StandIn.pref("aceptado").contains("12000"));
    }

    @Test
    public void theMapButtonOpensTheMapPickerForTheSameService() {
        SelectDestination screen = open("501");
        screen.findViewById(R.id.map_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectDestinationMap.class.getName(), next.getComponent().getClassName());
        // The map picker receives the same service id the screen was opened with.
        assertEquals("501", next.getStringExtra("service_id"));
    }
}
