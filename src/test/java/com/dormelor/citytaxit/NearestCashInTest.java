/*
 * Tests NearestCashIn, a map screen that shows cash-in points around a stored position. setUp
 * signs a driver in with Money.start, stores latitude 4.60 and longitude -74.08 under the keys
 * "latitud" and "longitud", and adds three points: two within 0.01 degrees of that position and
 * one about 1.65 degrees away. Each child of the MapView carries a content description: the first,
 * the own position, is empty, and the others hold a point's address. The tests check which points
 * show, the camera, the chooser intents, a search around the moved camera, and the dialogs for no
 * points or a failed request.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;
import backend.CashInEndpoints;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class NearestCashInTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = Money.start();
        Money.set("latitud", "4.60");
        Money.set("longitud", "-74.08");
        point("4.61", "-74.07", "Kiosko Centro");
        point("4.59", "-74.09", "Droguería Sur");
        point("6.25", "-75.56", "Tienda Medellín");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void point(String latitude, String longitude, String address) throws Exception {
        CashInEndpoints.points.add(new JSONObject().put("latitude", latitude).put("longitude", longitude).put("address", address));
    }

    /** The screen once its first search has been answered (a point shown or a dialog up). */
    private static NearestCashIn open() {
        NearestCashIn screen = Robolectric.buildActivity(NearestCashIn.class).setup().get();
        MapView mapView = screen.findViewById(ResourceIds.map_view);
        String waiting = screen.getString(R.string.progress_message);
        StandIn.until(() -> mapView.getChildCount() > 1 || Money.alert() != null && !Money.alert().equals(waiting));
        return screen;
    }

    /** The symbols on the map, by their text (the own position has none). */
    private static List<String> symbols(NearestCashIn screen) {
        MapView mapView = screen.findViewById(ResourceIds.map_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            texts.add(String.valueOf(mapView.getChildAt(i).getContentDescription()));
        }
        return texts;
    }

    private static MapboxMap map(NearestCashIn screen) {
        // getMapAsync hands over the map in a callback, so a one-element array carries it out of
        // the lambda.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) screen.findViewById(ResourceIds.map_view)).getMapAsync(m -> map[0] = m);
        StandIn.until(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void thePointsAroundTheStoredPositionAreShownAndATapOffersMapsOrWaze() {
        NearestCashIn screen = open();
        // The far point is missing, and the near points follow the own symbol in the order they
        // were added.
        assertEquals(List.of("", "Kiosko Centro", "Droguería Sur"), symbols(screen));
        MapboxMap map = map(screen);
        assertEquals(4.60, map.getCameraPosition().target.getLatitude(), 1e-9);
        // The camera starts at zoom 14, and zoom in adds 1 to make 15.
        assertEquals(14.0, map.getCameraPosition().zoom, 0);
        screen.findViewById(ResourceIds.button_zoom_in).performClick();
        assertEquals(15.0, map.getCameraPosition().zoom, 0);

        ((MapView) screen.findViewById(ResourceIds.map_view)).getChildAt(2).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.address) + ": Droguería Sur", shadowOf(chooser).getTitle().toString());
        // Item 1 opens a navigation link built from the point's coordinates 4.59,-74.09, while
        // item 0, checked below for the first point, opens a maps link with daddr=4.61,-74.07.
        shadowOf(chooser).clickOnItem(1);
        Intent waze = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, waze.getAction());
        assertEquals("https://waze.com/ul?ll=4.59,-74.09&navigate=yes", waze.getDataString());

        ((MapView) screen.findViewById(ResourceIds.map_view)).getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("http://maps.google.com/maps?daddr=4.61,-74.07", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchThisAreaAsksAroundTheCameraCentre() {
        NearestCashIn screen = open();
        MapboxMap map = map(screen);
        // Moving the camera near the far point and searching there brings it in; earlier symbols
        // may stay, so only the last two are checked.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.24, -75.57), 14));
        screen.findViewById(ResourceIds.text_search_area).performClick();
        StandIn.until(() -> symbols(screen).contains("Tienda Medellín"));
        List<String> shown = symbols(screen);
        assertEquals(List.of("", "Tienda Medellín"), shown.subList(shown.size() - 2, shown.size()));

        // My location returns the camera to the stored longitude, -74.08.
        screen.findViewById(ResourceIds.button_my_location).performClick();
        assertEquals(-74.08, map.getCameraPosition().target.getLongitude(), 1e-9);
    }

    @Test
    public void noPointsNearOrAFailedRequestShowADialog() {
        // With no points at all, the no_cash_in_points alert shows and only the own symbol is
        // drawn.
        CashInEndpoints.points.clear();
        NearestCashIn empty = open();
        assertEquals(empty.getString(R.string.no_cash_in_points), Money.alert());
        assertEquals(List.of(""), symbols(empty));

        // The old alert is dismissed first, because open stops waiting on any non-progress alert
        // and would otherwise return at once.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // An "expired" token makes the search fail, showing notice_message.
        Money.set("token", "expired");
        NearestCashIn failed = open();
        assertEquals(failed.getString(R.string.notice_message), Money.alert());
    }
}
