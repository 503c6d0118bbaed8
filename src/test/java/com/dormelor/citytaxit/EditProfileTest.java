/*
 * Tests the EditProfile form against a DispatchServer whose driver records what a saved profile
 * sent. setUp matches the server driver's token with the stored one before building the screen.
 * The helpers fill the birthday through its dialog and fill the four text fields. Each test then
 * clicks save and checks the resulting toast, dialog and driver.profile map.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.model.AppHelper;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private DispatchServer server;
    private DispatchServer.Driver driver;
    private EditProfile screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The driver whose profile map receives the saved fields; the tests read it to see what
        // reached the server.
        driver = server.drivers.get("1020304050");
        driver.token = "tok-profile";
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "tok-profile");
        screen = Robolectric.buildActivity(EditProfile.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fillTextFields() {
        ((TextView) screen.findViewById(R.id.direccion_input)).setText("Calle 10 # 20-30");
        ((TextView) screen.findViewById(R.id.EPS_input)).setText("Sura");
        ((TextView) screen.findViewById(R.id.ARL_input)).setText("Positiva");
        ((TextView) screen.findViewById(R.id.pension_input)).setText("Porvenir");
    }

    /**
     * Opens the birthday dialog, sets its DatePicker and confirms; DatePicker months count from
     * zero, so month 2 becomes 03 in the shown date.
     */
    private void pickBirthday(int year, int month, int day) {
        screen.findViewById(R.id.birthday_LL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePickerFirst)).updateDate(year, month, day);
        dialog.findViewById(R.id.dialog_dp_ok).performClick();
    }

    @Test
    public void theProfileIsSentInOnePut() {
        pickBirthday(1990, 2, 5);
        assertEquals("1990-03-05", ((TextView) screen.findViewById(R.id.birthday_TV)).getText().toString());
        fillTextFields();
        ((Spinner) screen.findViewById(R.id.rh_GS)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.nivel_estudio_SP)).setSelection(2);
        screen.findViewById(R.id.setting_save_BT).performClick();
        // The save is answered by the server, so the test waits for the SUCCESS toast before
        // reading what was stored.
        StandIn.until(() -> "SUCCESS".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = driver.profile;
        assertEquals("1990-03-05", sent.get("birthday"));
        // Spinner position 2 maps to A+ for the blood type and TECNICO for the study level; the
        // text fields arrive unchanged.
        assertEquals("A+", sent.get("rh"));
        assertEquals("TECNICO", sent.get("level_of_study"));
        assertEquals("Calle 10 # 20-30", sent.get("address"));
        assertEquals("Sura", sent.get("eps"));
        assertEquals("Positiva", sent.get("arl"));
        assertEquals("Porvenir", sent.get("pension"));
    }

    @Test
    public void missingFieldsAreAskedForAndACancelledDateIsNotSet() {
        // Cancelling the date dialog leaves birthday_TV empty.
        screen.findViewById(R.id.birthday_LL).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dp_cancel).performClick();
        assertEquals("", ((TextView) screen.findViewById(R.id.birthday_TV)).getText().toString());
        fillTextFields();
        // With the birthday empty and the spinners untouched, save only shows the ingrese_datos
        // toast, and no profile is stored.
        screen.findViewById(R.id.setting_save_BT).performClick();
        assertEquals(screen.getString(R.string.ingrese_datos), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.profile.isEmpty());
    }

    @Test
    public void aRejectedPutShowsTheErrorDialog() {
        // Changing the server driver's token means the stored token no longer matches, so the save
        // is rejected.
        driver.token = "otro";
        pickBirthday(1985, 11, 24);
        fillTextFields();
        screen.findViewById(R.id.setting_save_BT).performClick();
        // Waits for a dialog showing the error message; the failed request leaves driver.profile
        // empty.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && StandIn.withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.error_message)) != null);
        assertTrue(driver.profile.isEmpty());
    }
}
