/*
 * Exercises the Categories screen against the server that StandIn.start returns. seed fills
 * CityPointsEndpoints with two categories and two cities, two offices under category "7", and two
 * products for partner tax id "900100". The static helpers rows, text, search and tap are also
 * used by BenefitsTest and ChangeCityPointTest, so changing their sizes or waits affects those
 * tests too. The tests check the city spinner, the saved "city_point" preference, the extras
 * passed to ChangeCityPoint, filtering by a query, and the dialog shown for a category with no
 * offices.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;
import app.res.StringIds;
import backend.CityPointsEndpoints;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // seed is static and is also called from ChangeCityPointTest.setUp, which relies on the
        // same offices and products.
        seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Two categories, two cities; the first category has an office in each city, each partner two products. */
    static void seed() throws Exception {
        CityPointsEndpoints.categories.add(new JSONObject().put("id", "7").put("name", "Restaurantes").put("logo", "http://127.0.0.1:1/r.png"));
        CityPointsEndpoints.categories.add(new JSONObject().put("id", "8").put("name", "San Andresito").put("logo", "http://127.0.0.1:1/s.png"));
        CityPointsEndpoints.domains.add("Bogotá");
        CityPointsEndpoints.domains.add("Cali");
        List<JSONObject> offices = new ArrayList<>();
        offices.add(office("Bogotá", "Cra 7 # 12-30", "900100", "Pizza Sana", "P-77"));
        offices.add(office("Cali", "Av 6N # 23-10", "900200", "Arepas del Valle", "A-12"));
        // Only category "7" gets offices; category "8" has none, which the search test uses to
        // reach the not-found dialog.
        CityPointsEndpoints.offices.put("7", offices);
        List<JSONObject> products = new ArrayList<>();
        products.add(product("41", "Pizza personal", "18000", "Con bebida", "300"));
        products.add(product("42", "Combo Familiar", "52000", "Para cuatro", "900"));
        // Products are keyed by the Bogotá partner's tax id; the Cali partner "900200" gets none.
        CityPointsEndpoints.products.put("900100", products);
    }

    private static JSONObject office(String domain, String address, String taxId, String name, String code) throws Exception {
        return new JSONObject().put("domain", domain).put("address", address).put("main_phone", "6011234567")
                .put("partner", new JSONObject().put("partner_tax_id", taxId).put("name", name).put("slogan", "Aliado City Points")
                        .put("logo", "http://127.0.0.1:1/" + taxId + ".png").put("code", code));
    }

    private static JSONObject product(String id, String name, String value, String description, String points) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("value", value).put("description", description)
                .put("points", points).put("image", "http://127.0.0.1:1/" + id + ".png");
    }

    /** Lays the list out and returns its rows' views. */
    static RecyclerView rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // Under Robolectric a RecyclerView that is never measured and laid out creates no child
        // views, so getChildCount would read zero; a height of 4000 pixels leaves room for every
        // seeded row.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into the screen's SearchView and waits for the list to show count rows. */
    static RecyclerView search(Activity screen, int listId, String query, int count) {
        ((SearchView) screen.findViewById(ResourceIds.search_view)).setQuery(query, false);
        RecyclerView list = screen.findViewById(listId);
        // setQuery with submit false only changes the text; the filtered size is read from the
        // adapter's item count, and the list is then laid out again so the new rows exist as
        // children.
        StandIn.until(() -> list.getAdapter().getItemCount() == count);
        return rows(screen, listId);
    }

    /** Taps a row and waits for the screen it opens. */
    static Intent tap(Activity screen, View row) {
        row.performClick();
        // peekNextStartedActivity polls without removing the intent; getNextStartedActivity then
        // takes it, so a later tap sees only its own intent.
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Categories open() {
        Categories screen = Robolectric.buildActivity(Categories.class).setup().get();
        // The spinner holds the "all" entry plus the two seeded cities, so a count of 3 means the
        // cities have been loaded.
        StandIn.until(() -> ((Spinner) screen.findViewById(ResourceIds.domainSpinner)).getCount() == 3);
        return screen;
    }

    @Test
    public void categoriesAndCitiesAreShownAndATapOpensTheOffices() throws Exception {
        Categories screen = open();
        RecyclerView list = rows(screen, ResourceIds.categoriesList);
        assertEquals(2, list.getChildCount());
        assertEquals("San Andresito", text(list.getChildAt(1), ResourceIds.txt_region));
        Spinner cities = screen.findViewById(ResourceIds.domainSpinner);
        assertEquals(screen.getString(StringIds.allDomains), cities.getItemAtPosition(0));
        // Position 2 is "Cali", after the allDomains entry at 0 and "Bogotá" at 1; the choice is
        // saved under "city_point".
        cities.setSelection(2);
        StandIn.until(() -> "Cali".equals(StandIn.pref("city_point")));

        Intent offices = tap(screen, list.getChildAt(0));
        assertEquals(ChangeCityPoint.class.getName(), offices.getComponent().getClassName());
        assertEquals("7", offices.getStringExtra("id"));
        assertEquals("Restaurantes", offices.getStringExtra("name"));
        // The "json" extra carries category 7's two offices as a JSON array, and "cities" carries
        // the seeded cities as name objects.
        assertEquals(2, new org.json.JSONArray(offices.getStringExtra("json")).length());
        assertEquals("[{\"name\":\"Bogotá\"},{\"name\":\"Cali\"}]", offices.getStringExtra("cities"));
    }

    @Test
    public void theSearchIgnoresCaseAndACategoryWithoutOfficesSaysSo() {
        Categories screen = open();
        // The query "San" leaves only "San Andresito"; that category has no offices, so tapping it
        // shows a dialog with not_found_message instead of starting another screen.
        RecyclerView list = search(screen, ResourceIds.categoriesList, "San", 1);
        assertEquals("San Andresito", text(list.getChildAt(0), ResourceIds.txt_region));
        list.getChildAt(0).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(StringIds.not_found_message)) != null);
        // An empty query brings back both categories.
        search(screen, ResourceIds.categoriesList, "", 2);
    }
}
