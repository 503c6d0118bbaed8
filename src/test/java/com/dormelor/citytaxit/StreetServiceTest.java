package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.AppHelper;
import backend.DispatchServer;
import backend.ServiceEndpoints;

@RunWith(RobolectricTestRunner.class)
public class StreetServiceTest {
    private DispatchServer server;
    private StreetService screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        AppHelper prefs = new AppHelper();
        // The token must match on both sides; the second test later changes only the app's copy to
        // get a refusal.
        server.drivers.get("1020304050").token = "token-6";
        prefs.persistValue(context, "token", "token-6");
        prefs.persistValue(context, "identificador", "device-1");
        prefs.persistValue(context, "latitud", "4.6767");
        prefs.persistValue(context, "longitud", "-74.0483");
        // An empty service state means no service is in progress; after a successful send it reads
        // finish.
        prefs.persistValue(context, "state_service", "");
        screen = Robolectric.buildActivity(StreetService.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills and accepts the passenger dialog. An empty field is answered with the missing-fields
     * toast and leaves the dialog open, which is why the second test dismisses it.
     */
    private void addPassenger(String dni, String name, String phone) {
        screen.findViewById(R.id.actionView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dniInput)).setText(dni);
        ((TextView) dialog.findViewById(R.id.nameInput)).setText(name);
        ((TextView) dialog.findViewById(R.id.phoneInput)).setText(phone);
        dialog.findViewById(R.id.acceptButton).performClick();
    }

    @Test
    public void aStreetServiceWithTwoPassengersOpensTheServiceAlreadyOnBoard() {
        addPassenger("52111222", "Ana", "3001112233");
        addPassenger("79333444", "Luis", "3005556677");
        RecyclerView list = screen.findViewById(R.id.passengerList);
        // Robolectric does not lay out views on its own, so the list is measured and laid out at a
        // fixed size before its rows can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Rows keep the order in which passengers were added, so the second name added is the
        // second child.
        assertEquals(2, list.getChildCount());
        assertEquals("Luis", ((TextView) list.getChildAt(1).findViewById(R.id.category_subtitle_text)).getText().toString());

        screen.findViewById(R.id.sendServiceButton).performClick();
        StandIn.until(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServicioAceptado.class.getName(), next.getComponent().getClassName());
        String[] servicio = next.getStringArrayExtra("servicio");
        ServiceEndpoints.Trip trip = ServiceEndpoints.trips.get(servicio[0]);
        // The trip is stored already on board, which is why the service screen opened below shows
        // its finish step.
        assertEquals("on_board", trip.state);
        assertEquals(2, trip.passengers.length());
        assertEquals("Parque de la 93", servicio[1]);
        assertEquals("Ana\nLuis\n", servicio[4]);
        assertEquals("3001112233", servicio[8]);
        assertEquals("STREET", servicio[28]);
        assertEquals("finish", StandIn.pref("state_service"));
        assertEquals("si", StandIn.pref("servicio"));

        // the service screen opens on its last step
        ServicioAceptado service = ServicioAceptadoTest.open(servicio);
        assertEquals(service.getString(R.string.service_step_finish),
                ((TextView) service.findViewById(R.id.service_step_button)).getText().toString());
    }

    @Test
    public void emptyFieldsAFifthPassengerAndARefusedPostAreReported() {
        // With no passengers, sending only shows the missing-fields toast.
        screen.findViewById(R.id.sendServiceButton).performClick();
        assertEquals(screen.getString(R.string.missingFields), ShadowToast.getTextOfLatestToast());
        addPassenger("52111222", "", "3001112233");
        assertEquals(screen.getString(R.string.missingFields), ShadowToast.getTextOfLatestToast());
        // The rejected passenger leaves its dialog up; dismissing it makes sure the next
        // getLatestDialog returns the dialog opened by the next add.
        ShadowDialog.getLatestDialog().dismiss();
        // Four valid passengers fill the list; their dni and phone differ only in the last digit,
        // taken from the loop counter.
        for (int i = 1; i <= 4; i++) {
            addPassenger("5211122" + i, "Pasajero " + i, "300111223" + i);
        }
        // Clearing the toasts ensures the limit message checked next comes from this click and not
        // from an earlier toast.
        ShadowToast.reset();
        screen.findViewById(R.id.actionView).performClick();
        assertEquals(screen.getString(R.string.passengerLimitReached), ShadowToast.getTextOfLatestToast());

        new AppHelper().persistValue(screen, "token", "expired");
        screen.findViewById(R.id.sendServiceButton).performClick();
        StandIn.until(() -> StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.connectionError)) != null);
        assertEquals(0, ServiceEndpoints.trips.size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
