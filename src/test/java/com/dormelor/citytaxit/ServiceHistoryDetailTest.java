/*
 * Checks the past-service detail screen, reached either by tapping a row in Historial or by an
 * intent that carries a ServiceHistory directly. The first test seeds one history entry on the
 * server and lets Historial list it. It then follows the intent the tap starts and reads each text
 * field, the route polyline, the camera and the zoom buttons. The second test opens a bare entry
 * with no route, destination, rating or promo code. It expects hidden destination views, "NA"
 * texts and a camera that was never moved.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.ServiceHistory;
import backend.DispatchServer;
import backend.HistoryEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ServiceHistoryDetailTest {
    /**
     * Started by Money.start in setUp; the history endpoints are reached through it.
     */
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = Money.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ServiceHistoryDetail open(Intent intent) {
        ServiceHistoryDetail screen = Robolectric.buildActivity(ServiceHistoryDetail.class, intent).setup().get();
        StandIn.until(() -> true);
        return screen;
    }

    private static MapboxMap map(ServiceHistoryDetail screen) {
        // A one-slot array lets the lambda store the map, since a captured local cannot be
        // reassigned; the wait covers getMapAsync delivering the map later.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) screen.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        StandIn.until(() -> map[0] != null);
        return map[0];
    }

    private static String text(ServiceHistoryDetail screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theTappedServiceShowsItsFieldsAndRouteAndZooms() throws Exception {
        // The nested objects hold what the screen reads: the route, the rating, the taximeter
        // value and time, the payment method with its destination, and the requesting user's name.
        JSONObject service = new JSONObject().put("id", "7").put("address", "Calle 9").put("hint", "Casa")
                .put("latitude", "4.60").put("longitude", "-74.08").put("code_redemption", "PROMO5")
                .put("service_route", new JSONObject().put("service_route", "_p~iF~ps|U_ulLnnqC").put("accepted_route", ""))
                .put("ratings", new JSONObject().put("value", "4").put("comments", ""))
                .put("service_taximeter", new JSONObject().put("value_with_charges", "12000").put("time", "14"))
                .put("service_option", new JSONObject().put("payment_method", "CASH").put("destination", new JSONObject().put("address", "Avenida 68")))
                .put("request", new JSONObject().put("user", new JSONObject().put("name", "Ana")));
        // The entry is listed under driver 1020304050 and wraps the service with its creation
        // time, which the detail shows as the date.
        HistoryEndpoints.of(server).services.put("1020304050", List.of(new JSONObject().put("created_at", "2026-12-01 10:00").put("service", service)));
        Historial history = Robolectric.buildActivity(Historial.class).setup().get();
        ListView list = history.findViewById(R.id.ListV);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A row view is built from the adapter so the click has a real view to pass to the list's
        // listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Opening from the intent Historial started checks what the list puts into it, not only
        // how the detail reads it.
        ServiceHistoryDetail screen = open(shadowOf(history).getNextStartedActivity());
        // The origin joins the address and the hint with a comma.
        assertEquals("Calle 9, Casa", text(screen, R.id.origin_address));
        assertEquals("Avenida 68", text(screen, R.id.destination_address));
        assertEquals("Ana", text(screen, R.id.user_name));
        assertEquals("4", text(screen, R.id.rating));
        // The service time is the taximeter time followed by the time_unit string.
        assertEquals("14 " + screen.getString(R.string.time_unit), text(screen, R.id.service_time));
        assertEquals("2026-12-01 10:00", text(screen, R.id.service_date));
        assertEquals("CASH", text(screen, R.id.payment_method));
        assertEquals("PROMO5", text(screen, R.id.promo_code));
        assertEquals("12000", text(screen, R.id.service_value));

        MapboxMap map = map(screen);
        // The first polyline is drawn from the encoded service_route, in the primary colour.
        Polyline route = map.getPolylines().get(0);
        assertEquals(2, route.getPoints().size());
        assertEquals(38.5, route.getPoints().get(0).getLatitude(), 1e-6);
        assertEquals(-120.95, route.getPoints().get(1).getLongitude(), 1e-6);
        assertEquals(screen.getColor(R.color.colorPrimary), route.getColor());
        assertEquals(39.6, map.getCameraPosition().target.getLatitude(), 1e-6);
        // With a route present, the camera is centred at zoom 12 and rotate gestures are turned
        // off.
        assertEquals(12.0, map.getCameraPosition().zoom, 0);
        assertFalse(map.getUiSettings().isRotateGesturesEnabled());

        screen.findViewById(R.id.zoom_in).performClick();
        // Each zoom button moves the level by one: 12 up to 13, then down twice to 11, after which
        // the target longitude is checked.
        assertEquals(13.0, map.getCameraPosition().zoom, 0);
        screen.findViewById(R.id.zoom_out).performClick();
        screen.findViewById(R.id.zoom_out).performClick();
        assertEquals(11.0, map.getCameraPosition().zoom, 0);
        assertEquals(-120.575, map.getCameraPosition().target.getLongitude(), 1e-6);
    }

    @Test
    public void aServiceWithoutRouteDestinationRatingOrCodeShowsNoRouteAndNA() throws Exception {
        // Built directly, without the server or Historial, and with an empty hint.
        ServiceHistory bare = new ServiceHistory(new JSONObject().put("id", "8").put("address", "Calle 1").put("hint", "")
                .put("latitude", "4.60").put("longitude", "-74.08"), "2026-12-02 09:00");
        ServiceHistoryDetail screen = open(new Intent().putExtra("serviceHistory", bare));
        assertEquals(View.GONE, screen.findViewById(R.id.destination_address).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.destination_icon).getVisibility());
        assertEquals("NA", text(screen, R.id.rating));
        assertEquals("NA", text(screen, R.id.promo_code));
        MapboxMap map = map(screen);
        assertTrue(map.getPolylines().isEmpty());
        // Zoom 0 shows the camera was never moved when there is no route to frame.
        assertEquals(0.0, map.getCameraPosition().zoom, 0);
    }
}
