/*
 * Tests ProductsCityPoints, which lists a partner's products and redeems one for points. setUp
 * seeds the catalogue through CategoriesTest.seed, gives ME 1000 points, stores ME as "cedula" and
 * opens the screen with the partner's code P-77, name, address and products as extras. A
 * redemption taps a row, reads the points and value prefilled in the dialog, and must match the
 * typed client id to the partner code and have an invoice. Only then is it sent, recorded in
 * CityPointsEndpoints.redemptions and charged against ME's points.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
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
import app.res.ResourceIds;
import app.res.StringIds;
import backend.CityPointsEndpoints;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsCityPointsTest {
    private static final String ME = "1020304050";
    private DispatchServer server;
    private ProductsCityPoints screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        CategoriesTest.seed();
        CityPointsEndpoints.move(ME, 1000, "CityTaxi", ME);
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "cedula", ME);
        // The products of partner 900100 travel as a JSON string under "data".
        String json = new JSONObject().put("data", new JSONArray(CityPointsEndpoints.products.get("900100"))).toString();
        Intent intent = new Intent().putExtra("id", "0").putExtra("code", "P-77").putExtra("name", "Pizza Sana")
                .putExtra("address", "Cra 7 # 12-30, Bogotá").putExtra("json", json);
        screen = Robolectric.buildActivity(ProductsCityPoints.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps the product row, fills the client id and invoice, and presses redeem; it returns the
     * dialog so its prefilled fields can be read.
     */
    private Dialog redeem(int row, String clientId, String invoice) {
        CategoriesTest.rows(screen, ResourceIds.products_list).getChildAt(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(ResourceIds.redeem_client_id_input)).setText(clientId);
        ((TextView) dialog.findViewById(ResourceIds.redeem_code_input)).setText(invoice);
        dialog.findViewById(ResourceIds.redeem_button).performClick();
        return dialog;
    }

    /**
     * Waits for a view with this string resource's text in the latest dialog.
     */
    private void dialogSaying(int text) {
        StandIn.until(() -> StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(text)) != null);
    }

    @Test
    public void aProductIsRedeemedWithThePartnersCode() {
        // The header joins the prefix, the name, the address label and the address with single
        // spaces.
        assertEquals(screen.getString(StringIds.products_header_prefix) + " Pizza Sana " + screen.getString(StringIds.products_header_address)
                + " Cra 7 # 12-30, Bogotá", ((TextView) screen.findViewById(ResourceIds.products_title)).getText().toString());
        RecyclerView list = CategoriesTest.rows(screen, ResourceIds.products_list);
        assertEquals(2, list.getChildCount());

        // Row 1 costs 900 points for a value of 52000, so the balance drops from 1000 to 100.
        Dialog dialog = redeem(1, "P-77", "F-5521");
        assertEquals("900", ((TextView) dialog.findViewById(ResourceIds.redeem_points_input)).getText().toString());
        assertEquals("52000", ((TextView) dialog.findViewById(ResourceIds.redeem_value_input)).getText().toString());
        dialogSaying(StringIds.redemption_success_message);
        Map<String, String> sent = CityPointsEndpoints.redemptions.get(0);
        assertEquals("42", sent.get("product_id"));
        assertEquals("900", sent.get("points_value"));
        // client_id is the stored cedula, ME, not the typed partner code P-77.
        assertEquals(ME, sent.get("client_id"));
        assertEquals("F-5521", sent.get("invoice_number"));
        assertEquals(Long.valueOf(100), CityPointsEndpoints.points.get(ME));
    }

    @Test
    public void aWrongCodeOrEmptyFieldIsRefusedAndTooFewPointsAreRejected() {
        // P-78 differs from the extra's code P-77 and gives the mismatch toast; an empty invoice
        // gives empty_fields_message; neither request reaches the server.
        redeem(0, "P-78", "F-1");
        assertEquals(screen.getString(StringIds.client_id_mismatch_message), ShadowToast.getTextOfLatestToast());
        redeem(0, "P-77", "");
        assertEquals(screen.getString(StringIds.empty_fields_message), ShadowToast.getTextOfLatestToast());
        assertTrue(CityPointsEndpoints.redemptions.isEmpty());

        // With the balance cut to 100, the server rejects row 0's redemption and records nothing.
        CityPointsEndpoints.points.put(ME, 100L);
        redeem(0, "P-77", "F-2");
        dialogSaying(StringIds.redemption_rejected_message);
        assertTrue(CityPointsEndpoints.redemptions.isEmpty());
    }

    @Test
    public void theSearchIgnoresCase() {
        // The lowercase query must find the single title-cased product.
        RecyclerView list = CategoriesTest.search(screen, ResourceIds.products_list, "Combo familiar", 1);
        assertEquals("Combo Familiar", CategoriesTest.text(list.getChildAt(0), ResourceIds.redemption_subtitle_text));
    }
}
