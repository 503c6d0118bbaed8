/*
 * Robolectric tests of the Inicio login screen, run against a DispatchServer that StandIn starts
 * before each test and that is stopped after it. Each test builds the activity through open, which
 * can grant location and notification permissions first. It then fills the driver-id field and
 * presses the login button through login, and polls with StandIn.until until the asynchronous
 * result appears. That result may be a stored preference, a dialog, a started activity or a
 * Firebase topic. The checks cover the permission request, the stored base URLs and their fallback
 * hosts, the profile and subscriptions after login, suspension, device-id matching, input errors
 * and the options menu.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.res.ResourceIds;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * A new server is created in setUp, so changes a test makes to a driver (suspended, deviceId)
     * do not carry into the next test.
     */
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Permissions have to be granted before setup() runs the activity lifecycle. With granted
     * false, nothing is granted, so asksForItsPermissions can read the request the activity makes.
     */
    static Inicio open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        }
        return Robolectric.buildActivity(Inicio.class).setup().get();
    }

    /**
     * Only types the id and clicks, without waiting; each caller polls for its own result.
     */
    static void login(Inicio inicio, String driverId) {
        ((TextView) inicio.findViewById(ResourceIds.driver_id_input)).setText(driverId);
        inicio.findViewById(R.id.login_button).performClick();
    }

    /**
     * Returns "" while no alert dialog has been shown yet, so a StandIn.until that compares the
     * message keeps polling instead of throwing on a null dialog.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void asksForItsPermissions() {
        Inicio inicio = open(false);
        // The request code and the five permissions are compared exactly and in order, so a
        // reordered, added or missing permission fails the test.
        assertEquals(2301, shadowOf(inicio).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(inicio).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void storesTheBaseUrlsOfTheEnvironment() {
        // Every URL key is blanked first, so the test passes only if opening the activity writes
        // the keys again.
        for (String key : StandIn.URL_KEYS) {
            new app.model.AppHelper().persistValue(RuntimeEnvironment.getApplication(), key, "");
        }
        open(true);
        // Waits only for the sockets key to hold the server's base URL, then expects every key in
        // URL_KEYS to hold that same URL.
        StandIn.until(() -> StandIn.pref("sockets").equals(server.baseUrl()));
        for (String key : StandIn.URL_KEYS) {
            assertEquals(key, server.baseUrl(), StandIn.pref(key));
        }
    }

    @Test
    public void aBadEnvironmentAnswerStoresTheFallbackHosts() throws Exception {
        // Port 0 lets the system choose a free loopback port. The handler answers every path with
        // status 200 and an HTML body instead of the environment data.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] out = "<html>mantenimiento</html>".getBytes();
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        broken.start();
        System.setProperty("dispatch.port", String.valueOf(broken.getAddress().getPort()));
        try {
            open(true);
            // With the HTML answer, the test expects fixed hosts in core, url_pagos and sockets
            // rather than a URL from the server.
            StandIn.until(() -> StandIn.pref("core").equals("https://api.service.example"));
            assertEquals("https://driver.service.example", StandIn.pref("url_pagos"));
            assertEquals("https://websockets.service.example", StandIn.pref("sockets"));
        } finally {
            // Runs even when an assertion fails: routing goes back to the test server and the
            // broken one stops, so later steps are not sent to it.
            server.route();
            broken.stop(0);
        }
    }

    @Test
    public void loginStoresTheProfileSubscribesAndOpensPrincipal() {
        Inicio inicio = open(true);
        StandIn.until(() -> !StandIn.pref("push").isEmpty());
        // The trailing space is expected to be dropped, because the stored token is compared with
        // the driver kept under "1020304050" without it.
        login(inicio, "1020304050 ");
        StandIn.until(() -> shadowOf(inicio).peekNextStartedActivity() != null);
        Intent next = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        // After starting Principal, Inicio finishes itself.
        assertTrue(inicio.isFinishing());
        assertEquals(server.drivers.get("1020304050").token, StandIn.pref("token"));
        assertEquals("Carlos Pérez", StandIn.pref("nombre"));
        assertEquals("ABC123", StandIn.pref("placa"));
        assertEquals("1200", StandIn.pref("costo_kilometro"));
        assertTrue(StandIn.pref("charges").contains("PUERTA"));
        assertEquals("busy", StandIn.pref("estado"));
        assertEquals("on", StandIn.pref("offers"));
        // FirebaseMessaging exposes a topics collection and DatabaseReference a static VALUES map
        // on this classpath, so subscriptions and database writes are checked without a network.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("DRIVER_CENTRO"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("ALL_TAXIA_DRIVERS"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("DRIVER_TAXISCENTRO"));
        assertEquals("DRIVER_TAXISCENTRO", DatabaseReference.VALUES.get("topics/DRIVER_TAXISCENTRO"));
    }

    @Test
    public void aSuspendedDriverIsMarkedAfterLogin() {
        // Set before the screen opens, so the server's login answer carries the suspension that
        // becomes estado "suspendido".
        server.drivers.get("1020304050").suspended = true;
        Inicio inicio = open(true);
        login(inicio, "1020304050");
        StandIn.until(() -> StandIn.pref("estado").equals("suspendido"));
    }

    @Test
    public void everyDriverLogsInWithThisDevicesId() {
        // The driver gets this device's own id, so the device check matches; the test ends once
        // the server has given the driver a token.
        DispatchServer.Driver driver = new DispatchServer.Driver("1111122222", "1");
        driver.deviceId = new app.model.AppHelper().getDeviceId(RuntimeEnvironment.getApplication());
        server.drivers.put(driver.id, driver);
        login(open(true), driver.id);
        StandIn.until(() -> driver.token != null);
    }

    @Test
    public void wrongEntriesShowTheirErrors() {
        Inicio inicio = open(true);
        login(inicio, " ");
        // A blank id shows the invalid-id toast at once: no wait comes before this assertion.
        assertEquals(inicio.getString(R.string.invalid_id_message), ShadowToast.getTextOfLatestToast());

        login(inicio, "999");
        // An id the server does not know brings the server's own message in a dialog.
        StandIn.until(() -> dialogMessage().equals("La cédula no está registrada"));

        // A device id that does not match makes the login fail with the rejected dialog. No token
        // is stored, and the screen stays open.
        server.drivers.get("1020304050").deviceId = "otro-equipo";
        login(inicio, "1020304050");
        StandIn.until(() -> dialogMessage().equals(inicio.getString(R.string.login_rejected_message)));
        assertTrue(StandIn.pref("token").isEmpty());
        assertFalse(inicio.isFinishing());
    }

    @Test
    public void menuOpensRegistrationAndSignUp() {
        Inicio inicio = open(true);
        // getNextStartedActivity consumes the intent it returns, so each assertion reads the
        // activity started by the click just before it.
        shadowOf(inicio).clickMenuItem(ResourceIds.action_register);
        assertEquals(Registro.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        shadowOf(inicio).clickMenuItem(ResourceIds.action_signup);
        Intent signup = shadowOf(inicio).getNextStartedActivity();
        assertEquals(ValidatePhone.class.getName(), signup.getComponent().getClassName());
        assertEquals("online_signup", signup.getStringExtra("from"));
        shadowOf(inicio).clickMenuItem(ResourceIds.action_signup_lite);
        assertEquals(SignUpLite.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        shadowOf(inicio).clickMenuItem(ResourceIds.action_signup_form);
        assertEquals(SignUpForm.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
    }
}
