/*
 * Tests the map destination picker for accepted service 501. setUp seeds the server and the stored
 * service through SelectDestinationTest.acceptedService. The screen opens at the driver's position
 * and shows its address. Panning moves the camera so that the address under the centre is looked
 * up asynchronously. Confirming and pressing the dialog's positive button finishes the screen and
 * starts the changed-service activity, which SelectDestinationTest.assertChangedService checks.
 * The tests also cover a place without an address, a confirm pressed while a lookup is pending,
 * and a resume that keeps the picked place.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.AppHelper;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class SelectDestinationMapTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Uses the same accepted-service setup as SelectDestinationTest, so both tests check the
        // result the same way.
        SelectDestinationTest.acceptedService(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String address(SelectDestinationMap screen) {
        // The address input is the only place the looked-up address is read from.
        return ((TextView) screen.findViewById(R.id.address_input)).getText().toString();
    }

    /** The driver pans the map until its centre is there; the address under it is looked up. */
    private static void pan(SelectDestinationMap screen, double lat, double lng, String shown) {
        ((MapView) screen.findViewById(R.id.map_view)).getMapAsync(map ->
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14)));
        // The lookup finishes asynchronously, so pan returns only when the address input shows the
        // expected text.
        StandIn.until(() -> address(screen).equals(shown));
    }

    @Test
    public void aDestinationPickedOnTheMapReachesTheServiceWithTheNewFare() throws Exception {
        SelectDestinationMap screen = Robolectric.buildActivity(SelectDestinationMap.class,
                new Intent().putExtra("service_id", "501")).setup().get();
        // the map opens at the driver's position
        StandIn.until(() -> address(screen).equals("Parque de la 93, Bogotá"));
        // 4.7016, -74.1469 must reach the changed service as the strings "4.7016" and "-74.1469".
        pan(screen, 4.7016, -74.1469, "Aeropuerto El Dorado, Bogotá");
        screen.findViewById(R.id.confirm_button).performClick();
        // Confirming asks through an alert dialog, and only its positive button finishes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(screen::isFinishing);
        SelectDestinationTest.assertChangedService(shadowOf(screen).getNextStartedActivity(),
                "Aeropuerto El Dorado, Bogotá", "4.7016", "-74.1469");
    }

    @Test
    public void aPlaceWithoutAddressCannotBeConfirmed() {
        SelectDestinationMap screen = Robolectric.buildActivity(SelectDestinationMap.class,
                new Intent().putExtra("service_id", "501")).setup().get();
        StandIn.until(() -> address(screen).equals("Parque de la 93, Bogotá"));
        // At 4.5, -74.3 the lookup finds no address, so confirming gives a toast and opens no
        // dialog.
        pan(screen, 4.5, -74.3, screen.getString(R.string.address_not_found));
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(screen.getString(R.string.select_valid_destination), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onlyTheLookedUpPlaceIsConfirmedAndAResumeKeepsIt() throws Exception {
        // a stored service without the previous destination's time
        JSONObject stored = new JSONObject(StandIn.pref("aceptado"));
        // The test runs the confirm path for a stored "aceptado" service that has no "dest_time"
        // key.
        stored.remove("dest_time");
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "aceptado", stored.toString());
        ActivityController<SelectDestinationMap> controller = Robolectric.buildActivity(SelectDestinationMap.class,
                new Intent().putExtra("service_id", "501")).setup();
        SelectDestinationMap screen = controller.get();
        StandIn.until(() -> address(screen).equals("Parque de la 93, Bogotá"));
        ((MapView) screen.findViewById(R.id.map_view)).getMapAsync(map ->
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.7016, -74.1469), 14)));
        // idle() runs the camera move, but the new address has not been looked up yet, so the
        // confirm below is refused with the toast.
        shadowOf(screen.getMainLooper()).idle();
        // confirmed while the new place is looked up
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(screen.getString(R.string.select_valid_destination), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StandIn.until(() -> address(screen).equals("Aeropuerto El Dorado, Bogotá"));

        // After pause and resume the field still holds the looked-up place, not the driver's
        // position, and confirming it goes through.
        controller.pause().resume();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("Aeropuerto El Dorado, Bogotá", address(screen));
        screen.findViewById(R.id.confirm_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(screen::isFinishing);
        SelectDestinationTest.assertChangedService(shadowOf(screen).getNextStartedActivity(),
                "Aeropuerto El Dorado, Bogotá", "4.7016", "-74.1469");
    }
}
