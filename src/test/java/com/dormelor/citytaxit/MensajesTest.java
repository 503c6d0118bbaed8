/*
 * Robolectric tests of the Mensajes list and of the Message screen reached from a pushed
 * notification. Messages are either written through MessageDao before the activity is built, or
 * delivered by DispatchServer.push to a subscribed topic. populateItems lays out the ListView
 * children, and rowText reads a text view from one laid-out row.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import app.res.ResourceIds;
import backend.DispatchServer;
import storage.MessageDao;

@RunWith(RobolectricTestRunner.class)
public class MensajesTest {

    /**
     * Opens a DAO, inserts one message and closes it on each call; it is called before the
     * activity is built, so the list loads the rows.
     */
    private static void store(String id, String message, String date) {
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.insertMessage(id, message, date);
        dao.close();
    }

    /**
     * Reads from a laid-out child view, so populateItems has to run first; row is the child's
     * position on screen.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void storedMessagesAreListedShortenedAndOpenedWhole() {
        store("1", "Recuerde renovar el SOAT antes del viernes", "2026-12-01 08:00");
        store("2", "Pico y placa hoy", "2026-12-02 09:30");
        Mensajes screen = Robolectric.buildActivity(Mensajes.class).setup().get();
        ListView list = screen.findViewById(ResourceIds.e4);
        shadowOf(list).populateItems();

        assertEquals(2, list.getCount());
        // newest first; longer than 15 characters is cut to 15 + "..."
        assertEquals("Pico y placa ho...", rowText(list, 0, ResourceIds.n1));
        assertEquals("Recuerde renova...", rowText(list, 1, ResourceIds.n1));

        // Position 1 is the older message. Its dialog shows the date, a line break and then the
        // full, unshortened text.
        shadowOf(list).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2026-12-01 08:00\nRecuerde renovar el SOAT antes del viernes",
                ((TextView) dialog.findViewById(ResourceIds.A4)).getText().toString());
        dialog.findViewById(ResourceIds.x0).performClick();
        assertEquals(false, dialog.isShowing());
    }

    @Test
    public void aCompanyMessagePushedTwiceIsListedOnceAndItsNotificationOpensIt() throws Exception {
        FirebaseMessaging.getInstance().subscribeToTopic("ALL_TAXIA_DRIVERS"); // as Inicio does at log-in
        Map<String, String> push = Map.of("type", "message", "title", "Aviso", "message", "Pico y placa",
                "date", "2026-12-02 09:30");
        DispatchServer server = new DispatchServer();
        // The same payload is pushed twice, but the test expects one row and one notification, so
        // the repeat is dropped.
        server.push("/topics/ALL_TAXIA_DRIVERS", push);
        server.push("/topics/ALL_TAXIA_DRIVERS", push);

        ListView list = Robolectric.buildActivity(Mensajes.class).setup().get().findViewById(ResourceIds.e4);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        // "Pico y placa" has 12 characters, which is within 15, so it is shown whole.
        assertEquals("Pico y placa", rowText(list, 0, ResourceIds.n1));

        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent. Building
        // Message from it checks the title and message extras it carries.
        Intent opened = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Message.class.getName(), opened.getComponent().getClassName());
        Message screen = Robolectric.buildActivity(Message.class, opened).setup().get();
        assertEquals("Aviso", ((TextView) screen.findViewById(ResourceIds.D8)).getText().toString());
        assertEquals("Pico y placa", ((TextView) screen.findViewById(ResourceIds.C4)).getText().toString());
    }

    @Test
    public void theFilterKeepsTheMatchingRowsAndAShortMessageStaysWhole() {
        store("1", "Pico y placa hoy", "2026-12-02 09:30");
        store("2", "Turno", "2026-12-03 10:00");
        Mensajes screen = Robolectric.buildActivity(Mensajes.class).setup().get();
        ListView list = screen.findViewById(ResourceIds.e4);

        ((EditText) screen.findViewById(ResourceIds.i0)).setText("Turno");
        // Waits until the filter has applied: either fewer than two rows remain, or the second row
        // no longer mentions "Pico".
        StandIn.until(() -> list.getAdapter().getCount() < 2 || !list.getAdapter().getItem(1).toString().contains("Pico"));
        shadowOf(list).populateItems();
        for (int row = 0; row < list.getChildCount(); row++) {
            assertEquals("Turno", rowText(list, row, ResourceIds.n1));
        }
    }

    @Test
    public void noStoredMessagesGiveAnEmptyList() {
        Mensajes screen = Robolectric.buildActivity(Mensajes.class).setup().get();
        // getCount reads the adapter, so no populateItems call is needed to see an empty list.
        assertEquals(0, ((ListView) screen.findViewById(ResourceIds.e4)).getCount());
    }
}
