/*
 * Opens ChangeCityPoint the way Categories does, with the category id and name, category 7's
 * offices as a JSON array, and an empty cities list. Before that, the city filter is stored in the
 * "city_point" preference. With "ALL" both offices are listed, with "Bogotá" only its office, and
 * a city with no office shows the empty view. Tapping an office starts ProductsCityPoints with the
 * partner's code, name, address and products.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.AppHelper;
import app.res.ResourceIds;
import backend.CityPointsEndpoints;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeCityPointTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        CategoriesTest.seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ChangeCityPoint open(String city) {
        // The preference is written before the activity is built, because the screen applies the
        // city filter when it starts.
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "city_point", city);
        Intent intent = new Intent().putExtra("id", "7").putExtra("name", "Restaurantes")
                .putExtra("json", new JSONArray(CityPointsEndpoints.offices.get("7")).toString()).putExtra("cities", "[]");
        return Robolectric.buildActivity(ChangeCityPoint.class, intent).setup().get();
    }

    @Test
    public void theOfficesOfTheCityAreListedAndATapOpensThePartnersProducts() throws Exception {
        ChangeCityPoint all = open("ALL");
        assertEquals(2, CategoriesTest.rows(all, ResourceIds.cityPointList).getChildCount());

        ChangeCityPoint screen = open("Bogotá");
        RecyclerView list = CategoriesTest.rows(screen, ResourceIds.cityPointList);
        assertEquals(1, list.getChildCount());
        Intent products = CategoriesTest.tap(screen, list.getChildAt(0));
        assertEquals(ProductsCityPoints.class.getName(), products.getComponent().getClassName());
        assertEquals("P-77", products.getStringExtra("code"));
        assertEquals("Pizza Sana", products.getStringExtra("name"));
        // The address extra is the office address and its domain joined by a comma.
        assertEquals("Cra 7 # 12-30, Bogotá", products.getStringExtra("address"));
        // The "json" extra holds the two products seeded for tax id 900100 under "data".
        assertEquals(2, new org.json.JSONObject(products.getStringExtra("json")).getJSONArray("data").length());
    }

    @Test
    public void theSearchIgnoresCaseAndACityWithoutOfficesShowsTheEmptyView() {
        ChangeCityPoint screen = open("ALL");
        // The uppercase query "AREPAS" still matches "Arepas del Valle", whose name is shown in
        // the product_date_text view.
        RecyclerView list = CategoriesTest.search(screen, ResourceIds.cityPointList, "AREPAS", 1);
        assertEquals("Arepas del Valle", CategoriesTest.text(list.getChildAt(0), ResourceIds.product_date_text));

        // No seeded office has the domain "Medellín", so the list is hidden and the empty view
        // shown.
        ChangeCityPoint empty = open("Medellín");
        assertEquals(View.VISIBLE, empty.findViewById(ResourceIds.emptyView).getVisibility());
        assertEquals(View.GONE, empty.findViewById(ResourceIds.cityPointList).getVisibility());
    }
}
