/*
 * Builds a BookingAdapter over two TaxiService rows and checks which sub-layouts each row shows
 * and the text it fills in. The first row has a price, a promo, a pet and gender "f". The second
 * has the price string "null", a tip of 2000 and gender "NA", and comes out as a row without a
 * price view. The helpers build services through the long constructor and read a view's visibility
 * or text by id.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import app.model.TaxiService;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingAdapterTest {
    /**
     * Fills the long TaxiService constructor with fixed booking data and varies only the id,
     * price, tip, gender and pet flag. BookingCardAdapterTest reuses it.
     */
    static TaxiService service(String id, String price, String tip, String gender, boolean pet) {
        return new TaxiService(id, "Calle 93", "Calle 93 # 11-20", "4.6767", "-74.0483", "3001112233",
                "Bogotá", "Portería", "Ana Gómez", "Efectivo", "5", tip, "2 km", "", "", "0", false, false,
                false, pet, false, false, "Calle 100", "5.0", "booking", "2026-12-20 08:30", false, false,
                false, false, false, false, false, false, false, gender, price, "COP", "", "CASH", "", "", true);
    }

    static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheServiceAndHideWhatItDoesNotUse() {
        Context context = RuntimeEnvironment.getApplication();
        TaxiService priced = service("501", "12000", "0", "f", true);
        priced.setPromo("PROMO10", "10% menos", "10");
        BookingAdapter adapter = new BookingAdapter(context, LayoutResourceIds.item_service,
                Arrays.asList(priced, service("502", "null", "2000", "NA", false)), true);
        FrameLayout parent = new FrameLayout(context);

        // A null convertView makes the adapter inflate a new row rather than reuse one.
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, shown(row, ResourceIds.layout_booking));
        assertEquals(View.GONE, shown(row, ResourceIds.layout_trip));
        // The address and the hint are joined with a newline.
        assertEquals("Calle 93 # 11-20\nPortería", text(row, ResourceIds.booking_address));
        // The stored date-time string is split at its space into the date and time fields.
        assertEquals("2026-12-20", text(row, ResourceIds.booking_date));
        assertEquals("08:30", text(row, ResourceIds.booking_time));
        assertEquals("Propina : 0", text(row, ResourceIds.service_tip));
        assertEquals(View.VISIBLE, shown(row, ResourceIds.layout_promo));
        assertEquals("10% menos", text(row, ResourceIds.promo_description));
        // A tip of "0" still fills the tip text but hides the tip layout.
        assertEquals(View.GONE, shown(row, ResourceIds.layout_tip));
        assertEquals(View.VISIBLE, shown(row, ResourceIds.layout_pet));
        assertEquals(View.GONE, shown(row, ResourceIds.layout_credit_card));
        assertEquals(View.VISIBLE, shown(row, ResourceIds.layout_extra));
        // Gender "f" shows the female row and hides the male one.
        assertEquals(View.VISIBLE, shown(row, ResourceIds.layout_female));
        assertEquals(View.GONE, shown(row, ResourceIds.layout_male));
        assertEquals(View.GONE, shown(row, ResourceIds.layout_no_price));
        // The price and the currency are joined by one space.
        assertEquals("12000 COP", text(row, ResourceIds.price_value));
        assertEquals("Calle 100", text(row, ResourceIds.price_destination));

        // no price: the layout without the price block, every extra and option hidden
        View free = adapter.getView(1, null, parent);
        // The row for the "null" price has no price_value view at all, so findViewById returns
        // null.
        assertNull(free.findViewById(ResourceIds.price_value));
        assertEquals(View.VISIBLE, shown(free, ResourceIds.layout_no_price));
        assertEquals(View.GONE, shown(free, ResourceIds.layout_promo));
        // A non-zero tip of 2000 shows the tip layout.
        assertEquals(View.VISIBLE, shown(free, ResourceIds.layout_tip));
        assertEquals(View.GONE, shown(free, ResourceIds.layout_extra));
        assertEquals(View.GONE, shown(free, ResourceIds.layout_optional));
    }
}
