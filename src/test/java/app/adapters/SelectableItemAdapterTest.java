/*
 * Puts a SelectableItemAdapter of two accounts into a real RecyclerView and lays it out so that
 * rows are created and bound. It checks the bound text and the selection badge, then rebinds one
 * holder to another position. Finally it clicks the second row and lays out again to see the badge
 * move to it.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AccountBank;
import app.res.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectableItemAdapterTest {
    /**
     * Measures and lays out the list at an exact 480x800. The LinearLayoutManager only creates and
     * binds child rows after a layout pass, so getChildCount would be 0 without it.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void rowsShowTheAccountsAndAClickMovesTheSelection() {
        Context context = RuntimeEnvironment.getApplication();
        SelectableItemAdapter adapter = new SelectableItemAdapter(new ArrayList(Arrays.asList(
                new AccountBank("31", "123-456", "Ahorros", "Banco Uno", "7"),
                new AccountBank("42", "987-654", "Corriente", "Banco Dos", "9"))), context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layout(list);

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("123-456", ((TextView) first.findViewById(ResourceIds.account_number)).getText().toString());
        assertEquals("Banco Dos", ((TextView) second.findViewById(ResourceIds.account_bank)).getText().toString());
        // Position 0 starts out selected, so only the first row shows the icon.
        assertEquals(View.VISIBLE, first.findViewById(ResourceIds.account_selected_icon).getVisibility());
        assertEquals(View.GONE, second.findViewById(ResourceIds.account_selected_icon).getVisibility());
        // a recycled row bound to the selected position shows the badge again
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        // Binding the second row's holder to position 0 shows the badge on that view, so binding
        // sets the badge from the position on every call and not only at creation.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, second.findViewById(ResourceIds.account_selected_icon).getVisibility());
        // Rebinds the holder to its own position so the click below hits a correctly bound row.
        adapter.onBindViewHolder(holder, 1);

        // the selection is the clicked position, not the account's id
        second.performClick();
        // Runs the main-thread work the click posted, and the layout that follows rebinds the rows
        // with the new selection.
        ShadowLooper.idleMainLooper();
        layout(list);
        assertEquals(1, adapter.getSelectedPosition());
        // Holders are fetched again by adapter position because the relayout may have rebound or
        // swapped the earlier views.
        View row0 = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row0.findViewById(ResourceIds.account_selected_icon).getVisibility());
        View row1 = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row1.findViewById(ResourceIds.account_selected_icon).getVisibility());
    }
}
