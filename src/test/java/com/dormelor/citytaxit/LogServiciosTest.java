/*
 * Robolectric tests of the LogServicios screen, which asks for a password in a dialog before it
 * lists the rows stored through TaxiLogDao. open builds the activity, types into the dialog's
 * field and presses its confirm button. The tests then check the row count, the text filter, the
 * route dialog that leads to a maps VIEW intent, and the wrong-password and empty-password paths.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.ResourceIds;
import storage.TaxiLogDao;

@RunWith(RobolectricTestRunner.class)
public class LogServiciosTest {

    /** Opens the log and types the password in its dialog. */
    private LogServicios open(String password) {
        LogServicios screen = Robolectric.buildActivity(LogServicios.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.q5)).setText(password);
        dialog.findViewById(ResourceIds.Z1).performClick();
        StandIn.until(() -> true);
        return screen;
    }

    @Test
    public void theRightPasswordShowsTheLogAndATapOffersTheRoute() {
        // Rows are written and the DAO closed before the activity is built, so the screen's own
        // load finds both rows.
        TaxiLogDao dao = new TaxiLogDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.insertLog("51", "Calle 5 # 10-20", "4.61", "-74.07", "4.65", "-74.05", "2026-12-15 08:00", "", "NORMAL", "Puerta B", "Aceptar", "200");
        dao.insertLog("52", "Carrera 7 # 45-10", "4.62", "-74.06", "4.70", "-74.04", "2026-12-15 09:00", "", "NORMAL", "", "Rechazar", "200");
        dao.close();
        LogServicios screen = open("YOUR_LOG_PASSWORD");
        ListView list = screen.findViewById(ResourceIds.d4);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds id 52, the later of the two entries, so the later entry is listed first.
        assertEquals("52", ((TextView) list.getAdapter().getView(0, null, list).findViewById(ResourceIds.L2)).getText().toString());

        ((EditText) screen.findViewById(ResourceIds.h0)).setText("calle");
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr and daddr are the row's two coordinate pairs in stored order: 4.61,-74.07 and then
        // 4.65,-74.05.
        assertEquals("http://maps.google.com/maps?saddr=4.61,-74.07&daddr=4.65,-74.05&mode=driving", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
    }

    @Test
    public void aWrongPasswordLeadsHomeAndAnEmptyOneIsAskedAgain() {
        LogServicios empty = Robolectric.buildActivity(LogServicios.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the field still empty shows the s3 toast and keeps the password dialog
        // open.
        dialog.findViewById(ResourceIds.Z1).performClick();
        assertEquals(empty.getString(R.string.s3), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A wrong password shows the r3 alert over an empty list. Its positive button starts
        // Principal.
        LogServicios screen = open("1234");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.r3), shadowOf(refused).getMessage().toString());
        assertEquals(0, ((ListView) screen.findViewById(ResourceIds.d4)).getAdapter().getCount());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Principal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
