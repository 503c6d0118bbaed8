/*
 * Tests the device registration screen against a local server. setUp opens Registro. register()
 * fills in the driver id and code, leaves the referral code empty and presses register. Outcomes
 * are read from toasts and from the latest alert dialog's message. The tests cover a successful
 * registration, an empty field and a wrong code, and the skip button returning to Inicio.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.ResourceIds;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {
    private DispatchServer server;
    private Registro registro;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        registro = Robolectric.buildActivity(Registro.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register(String driverId, String code) {
        ((TextView) registro.findViewById(ResourceIds.driverIdInput)).setText(driverId);
        ((TextView) registro.findViewById(ResourceIds.codeInput)).setText(code);
        ((TextView) registro.findViewById(ResourceIds.referredCodeInput)).setText("");
        registro.findViewById(ResourceIds.registerButton).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" while no alert dialog exists yet, so StandIn.until can compare from the start
        // without a null check.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void registersThisDeviceForTheDriver() {
        register("1020304050", "7788");
        StandIn.until(() -> dialogMessage().equals(registro.getString(R.string.registerSuccessMessage)));
        // Success is shown by the server's driver record gaining a device id.
        assertNotNull(server.drivers.get("1020304050").deviceId);
    }

    @Test
    public void aWrongCodeOrAnEmptyFieldIsRefused() {
        // An empty code is refused on the device with a toast. The wrong code "0000" reaches the
        // server, gets the notice dialog and leaves deviceId null.
        register("1020304050", "");
        assertEquals(registro.getString(R.string.missingFieldsMessage), ShadowToast.getTextOfLatestToast());
        register("1020304050", "0000");
        StandIn.until(() -> dialogMessage().equals(registro.getString(R.string.notice_message)));
        assertNull(server.drivers.get("1020304050").deviceId);
    }

    @Test
    public void skipGoesBackToLogin() {
        registro.findViewById(ResourceIds.skipButton).performClick();
        // Skip starts Inicio and finishes this screen.
        assertEquals(Inicio.class.getName(), shadowOf(registro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(registro.isFinishing());
    }
}
