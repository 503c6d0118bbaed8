/*
 * Binds one view holder to two offers in turn. This checks that a recycled holder takes the second
 * offer's gender row, label and price rather than keeping what the first offer set. Only the first
 * offer carries transaction data.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.model.TaxiService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingCardAdapterTest {

    @Test
    public void aRecycledRowShowsTheGenderAndLabelOfItsNewOffer() {
        Context context = RuntimeEnvironment.getApplication();
        TaxiService corresponsal = BookingAdapterTest.service("601", "9000", "0", "f", false);
        // Gives the first offer transaction data, so its binding sets a label that the second
        // binding must clear.
        corresponsal.setTransaction("Calle 10", "5000", "7500");
        BookingCardAdapter adapter = new BookingCardAdapter(Arrays.asList(corresponsal,
                BookingAdapterTest.service("602", "12000", "0", "m", false)), context, false, null);
        // A plain FrameLayout serves as the parent, and view type 0 is requested.
        BookingCardAdapter.BookingViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.bindView(holder, 0);
        assertEquals(View.GONE, holder.maleRow.getVisibility());

        adapter.bindView(holder, 1);
        assertEquals(View.VISIBLE, holder.maleRow.getVisibility());
        assertEquals(View.GONE, holder.femaleRow.getVisibility());
        // The second offer has no transaction, so its label comes out empty.
        assertEquals("", holder.offerLabelView.getText().toString());
        assertEquals("12000 COP", holder.offerInfoView.getText().toString());
    }
}
