/*
 * Tests the Historial screen, which lists the driver's past services fetched from a DispatchServer
 * and opens ServiceHistoryDetail for a tapped one. The services are put in the HistoryEndpoints
 * store under the driver's id, and setUp logs the driver in with a token. open waits for either
 * the count text or an error dialog, and only then do the tests read the list, its rows and the
 * started intent.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.model.AppHelper;
import app.model.ServiceHistory;
import app.res.ResourceIds;
import backend.DispatchServer;
import backend.HistoryEndpoints;

@RunWith(RobolectricTestRunner.class)
public class HistorialTest {
    private DispatchServer server;
    private HistoryEndpoints store;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The history store bound to this server; services put in it by driver id are what the
        // screen receives.
        store = HistoryEndpoints.of(server);
        StandIn.logIn(server, "t-8");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one history entry in the shape the screen reads: address and hint form the row's
     * address line, ratings.comments its comments, service_taximeter.value_with_charges the
     * service value and request.user.name the user name.
     */
    private static JSONObject service(String id, String address, String value) throws Exception {
        JSONObject service = new JSONObject().put("id", id).put("address", address).put("hint", "Casa")
                .put("latitude", "4.60").put("longitude", "-74.08").put("tip", "null")
                .put("service_route", new JSONObject().put("service_route", "_p~iF~ps|U_ulLnnqC").put("accepted_route", ""))
                .put("ratings", new JSONObject().put("value", "5").put("comments", "Muy amable"))
                .put("service_taximeter", new JSONObject().put("value_with_charges", value).put("time", "14"))
                .put("request", new JSONObject().put("user", new JSONObject().put("name", "Ana")));
        return new JSONObject().put("created_at", "2026-12-0" + id + " 10:00").put("service", service);
    }

    private Historial open() {
        Historial screen = Robolectric.buildActivity(Historial.class).setup().get();
        TextView count = screen.findViewById(R.id.cant_Historial_TV);
        // Loading ends either with the count text set or with a shown alert whose title is not the
        // espere wait title, so the wait dialog alone does not end the wait.
        StandIn.until(() -> count.getText().length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() != null
                && !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(screen.getString(R.string.espere)));
        return screen;
    }

    @Test
    public void thePastServicesListAndATapOpensTheOneTapped() throws Exception {
        // Two services for the driver id "1020304050", so the count text reports 2.
        store.services.put("1020304050", List.of(service("1", "Calle 9", "12000"), service("2", "Avenida 68", "18500")));
        Historial screen = open();
        assertEquals(screen.getString(R.string.usted_ha_realizado) + " 2 " + screen.getString(R.string.viajes),
                ((TextView) screen.findViewById(R.id.cant_Historial_TV)).getText().toString());
        ListView list = screen.findViewById(R.id.ListV);
        // Asks the adapter for the view at position 1 directly, so no layout pass is needed to get
        // a row.
        View row = list.getAdapter().getView(1, null, list);
        // The address line joins address and hint with a comma: "Avenida 68" and "Casa".
        assertEquals("Avenida 68, Casa", ((TextView) row.findViewById(ResourceIds.txt_history_address)).getText().toString());
        assertEquals("Muy amable", ((TextView) row.findViewById(ResourceIds.txt_history_comments)).getText().toString());

        // Tapping position 1 passes the second service to ServiceHistoryDetail as the Serializable
        // "serviceHistory" extra, with its id, charged value and the requesting user's name.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServiceHistoryDetail.class.getName(), next.getComponent().getClassName());
        ServiceHistory tapped = (ServiceHistory) next.getSerializableExtra("serviceHistory");
        assertEquals("2", tapped.getId());
        assertEquals("18500", tapped.getServiceValue());
        assertEquals("Ana", tapped.getUserName());
    }

    @Test
    public void noServicesOrAFailedRequestAreTold() {
        // No services are stored, so the count text says there is no history.
        Historial empty = open();
        assertEquals(empty.getString(R.string.no_hay_historial), ((TextView) empty.findViewById(R.id.cant_Historial_TV)).getText().toString());

        // Replacing the stored token makes the next screen's request fail; the error dialog
        // carries the request-failed title and a message containing "Sesión no válida", and the
        // count text stays empty.
        new AppHelper().persistValue(empty, "token", "expired");
        Historial failed = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(failed.getString(R.string.consultando_historial_mal_title), shadowOf(dialog).getTitle().toString());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("Sesión no válida"));
        assertEquals(0, ((TextView) failed.findViewById(R.id.cant_Historial_TV)).getText().length());
    }
}
