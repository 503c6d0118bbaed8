/*
 * Robolectric tests of servicios.Service, with the server started through StandIn and
 * LocationEndpoints holding the reports the service posts. setUp grants fine location and stores
 * identificador, lateral, cedula and dominio. Each test then sets further preferences, creates the
 * service through start, and polls with StandIn.until for the zone sync, stored fixes, posted
 * reports or the media player state. tearDown blanks cedula before destroy so that onDestroy takes
 * its no-credentials path, and then stops the server.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.AppHelper;
import app.res.AlertIds;
import backend.DispatchServer;
import backend.LocationEndpoints;
import servicios.Service;

/** servicios.Service: the location reports with their zone, its start rule, its alert sound. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHelper prefs = new AppHelper();
    private DispatchServer server;
    /**
     * Set only by start. It stays null when a test builds services directly or destroys the
     * controller itself, and tearDown then skips destroy.
     */
    private ServiceController<Service> controller;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.persistValue(context, "identificador", "77");
        prefs.persistValue(context, "lateral", "1024");
        prefs.persistValue(context, "cedula", "1020304050");
        prefs.persistValue(context, "dominio", "centro");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // without credentials onDestroy stops the timers and the location updates
            prefs.persistValue(context, "cedula", "");
            controller.destroy();
        }
        server.stop();
    }

    private Service start() {
        controller = Robolectric.buildService(Service.class).create();
        return controller.get();
    }

    @Test
    public void postsTheLocationWithTheZoneOfTheStoredPolygonHoldingIt() throws Exception {
        // The zone is a rectangle from latitude 4.60 to 4.70 and longitude -74.10 to -74.00. The
        // point (4.65, -74.05) lies inside it, and (4.50, -74.05) lies south of it.
        LocationEndpoints.addZone("z-norte", "centro", "Norte", new double[]{4.70, -74.10}, new double[]{4.70, -74.00},
                new double[]{4.60, -74.00}, new double[]{4.60, -74.10});
        prefs.persistValue(context, "has_zones", "true");
        prefs.persistValue(context, "connected_socket", "true");
        prefs.persistValue(context, "estado", "free");
        Service service = start();
        // the sync creates the zones database first (clearTables), then stores the date
        StandIn.until(() -> !StandIn.pref("zones_date").isEmpty());
        // The zone lookup below depends on the sync having stored this polygon, so the test waits
        // until findZone returns it.
        StandIn.until(() -> prefs.findZone(context, "4.65", "-74.05") != null);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.65);
        fix.setLongitude(-74.05);
        fix.setSpeed(8f);
        // The fix is delivered to the listener the service registered, and the service stores it
        // in preferences; the test waits for latitud.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StandIn.until(() -> StandIn.pref("latitud").equals("4.65"));

        // what the 10-second status tick runs while the socket is connected
        service.sendLocationUpdate("77", StandIn.pref("latitud"), StandIn.pref("longitud"), "free", StandIn.pref("speed"), "5", "90");
        StandIn.until(() -> LocationEndpoints.locations.containsKey("77"));
        JSONObject report = LocationEndpoints.locations.get("77");
        assertEquals("4.65", report.getString("latitude"));
        assertEquals("centro", report.getString("domain"));
        JSONObject tags = report.getJSONObject("tags");
        assertEquals("z-norte", tags.getString("zone_id"));
        assertEquals("free", tags.getString("state"));
        // The speed of 8f comes back as "8.0", the float's string form, carried from the stored
        // speed into the tags.
        assertEquals("8.0", tags.getString("speed"));
        assertEquals("z-norte", StandIn.pref("zone"));

        // outside every zone: no zone_id, the stored zone is cleared
        service.sendLocationUpdate("77", "4.50", "-74.05", "free", "0", "5", "90");
        StandIn.until(() -> LocationEndpoints.locations.get("77").optString("latitude").equals("4.50"));
        assertFalse(LocationEndpoints.locations.get("77").getJSONObject("tags").has("zone_id"));
        assertEquals("", StandIn.pref("zone"));
    }

    @Test
    public void runsInTheForegroundOnlyWithIdentificadorLateralAndCedula() {
        // Blanks one key per round and restores it afterwards, so in each round exactly one of the
        // three is missing. Each round expects stopSelf and no foreground notification.
        for (String key : new String[]{"identificador", "lateral", "cedula"}) {
            String value = StandIn.pref(key);
            prefs.persistValue(context, key, "");
            // Built without start, so controller stays null and tearDown does not destroy these
            // services.
            Service service = Robolectric.buildService(Service.class).create().get();
            assertTrue(key, shadowOf(service).isStoppedBySelf());
            assertNull(key, shadowOf(service).getLastForegroundNotification());
            prefs.persistValue(context, key, value);
        }
        Service service = start();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(823, shadowOf(service).getLastForegroundNotificationId());

        // destroyed with its credentials set: the location updates stop all the same
        controller.destroy();
        // Cleared so that tearDown does not destroy the service a second time.
        controller = null;
        assertTrue(shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void playsTheAlertSoundOnStartOutsideThePrimaryDomains() {
        // A copy-on-write list lets the polling lambda read the list while the create listener
        // adds to it.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every source gets media info with a 1000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and start it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // With dominio "centro" from setUp, starting the service is expected to play the
        // notification2 sound.
        start();
        StandIn.until(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(AlertIds.notification2, players.get(0).getSourceResId());
    }
}
