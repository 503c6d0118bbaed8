/*
 * Drives the Benefits screen against a local DispatchServer. setUp gives driver "1020304050" the
 * token "tok-benefits" on the server and stores the same token in the app's preferences, so the
 * screen's request matches that driver. Each test adds entries to CityPointsEndpoints.benefits
 * before the screen opens, then waits for the list or the empty view. It then checks the rendered
 * cards, the details dialog and the ACTION_VIEW intent that the dialog's link button starts.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.AppHelper;
import app.res.ResourceIds;
import backend.CityPointsEndpoints;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.drivers.get("1020304050").token = "tok-benefits";
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "tok-benefits");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one benefit as JSON with a fixed description, requirements and category; the "ally"
     * object is added only when ally is true, so the list gets one entry with an ally and one
     * without.
     */
    private static JSONObject benefit(String id, String name, String url, boolean ally) throws Exception {
        JSONObject benefit = new JSONObject().put("id", id).put("name", name).put("description", "Descuento para conductores")
                .put("requirements", "Estar activo").put("url", url).put("image", "http://127.0.0.1:1/b" + id + ".png")
                .put("benefit_category", new JSONObject().put("image", "http://127.0.0.1:1/c.png").put("name", "Salud"));
        return ally ? benefit.put("ally", new JSONObject().put("image", "http://127.0.0.1:1/a.png").put("name", "Clínica")) : benefit;
    }

    private static Benefits open() {
        // a device starts the manifest's providers with the app; Robolectric only on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // setup() runs create, start and resume, so the request has been sent when this returns;
        // callers still wait for the response.
        return Robolectric.buildActivity(Benefits.class).setup().get();
    }

    @Test
    public void theBenefitCardsOpenTheirLink() throws Exception {
        CityPointsEndpoints.benefits.add(benefit("1", "Chequeo médico", "https://beneficios.example/chequeo", true));
        CityPointsEndpoints.benefits.add(benefit("2", "Cambio de aceite", "https://beneficios.example/aceite", false));
        Benefits screen = open();
        // The adapter is set only after the response arrives, so the rows are laid out after this
        // wait and not before.
        StandIn.until(() -> ((RecyclerView) screen.findViewById(R.id.benefits_list)).getAdapter() != null);
        RecyclerView list = CategoriesTest.rows(screen, R.id.benefits_list);
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_benefits).getVisibility());
        // Child 1 is the second benefit added, the one without an ally; its description is shown
        // in the txt_phone view.
        View card = list.getChildAt(1);
        assertEquals("Cambio de aceite", CategoriesTest.text(card, ResourceIds.txt_name));
        assertEquals("Descuento para conductores", CategoriesTest.text(card, ResourceIds.txt_phone));

        card.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the card opens a dialog whose txt_dialog_email view shows the requirements
        // text.
        assertEquals("Estar activo", ((TextView) dialog.findViewById(ResourceIds.txt_dialog_email)).getText().toString());
        dialog.findViewById(ResourceIds.btn_open_link).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://beneficios.example/aceite", link.getDataString());
    }

    @Test
    public void noBenefitsOrAFailedRequestShowTheEmptyState() {
        // No benefits are added here, so the first screen gets an empty list and hides the list
        // behind the empty view.
        Benefits screen = open();
        StandIn.until(() -> screen.findViewById(R.id.empty_benefits).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.benefits_list).getVisibility());

        // A token the server does not hold makes the second screen's request fail, and it must end
        // in the same empty view.
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "caducado");
        Benefits failed = open();
        StandIn.until(() -> failed.findViewById(R.id.empty_benefits).getVisibility() == View.VISIBLE);
    }
}
