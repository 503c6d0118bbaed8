/*
 * Robolectric tests for the purchase-order screen, run against a local server that setUp starts
 * with the recharge range set to 10000..200000. order() seeds the server's order list and open()
 * builds the screen, waiting until its list has an adapter. create() types a value and presses the
 * create button. The tests cover listing orders, opening a checkout, range and empty checks, the
 * empty row, the five-order limit, a resume during a slow load and the rebinding of a recycled
 * row. MoneyEndpoints.purchaseOrders is a static list: the server handlers fill it and the
 * assertions read it.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import app.adapters.PurchaseOrderAdapter;
import app.model.PurchaseOrder;
import backend.DispatchServer;
import backend.MoneyEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOrdersTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = Money.start();
        // The limits are stored before any screen opens, so the range alert in
        // valuesOutsideTheRangeOrEmptyAreNotSent is built from "10000" and "200000".
        Money.set("min_recharge_value", "10000");
        Money.set("max_recharge_value", "200000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void order(String id, String value) throws Exception {
        MoneyEndpoints.purchaseOrders.add(new JSONObject().put("id", id).put("reference", "OC-" + id)
                .put("description", "Recarga").put("expiration", "2026-12-31").put("value", value)
                .put("currency", "COP").put("checkout", "pagos.example/checkout/" + id));
    }

    private static PurchaseOrders open() {
        // setup() runs the activity through create, start and resume, but the orders load
        // asynchronously. Polling for a non-null adapter keeps row() from reading an empty list,
        // and Money.layout runs only after that.
        PurchaseOrders screen = Robolectric.buildActivity(PurchaseOrders.class).setup().get();
        StandIn.until(() -> ((RecyclerView) screen.findViewById(R.id.purchase_orders_list)).getAdapter() != null);
        Money.layout(screen);
        return screen;
    }

    private static View row(PurchaseOrders screen, int i) {
        // getChildAt counts attached child views by position and returns null when fewer rows are
        // laid out.
        return ((RecyclerView) screen.findViewById(R.id.purchase_orders_list)).getChildAt(i);
    }

    private static void create(PurchaseOrders screen, String value) {
        ((TextView) screen.findViewById(R.id.value_input)).setText(value);
        screen.findViewById(R.id.create_order).performClick();
    }

    @Test
    public void listsOrdersAndCreatesOneThatOpensItsCheckout() throws Exception {
        order("1", "20000");
        order("2", "50000");
        PurchaseOrders screen = open();
        // With two seeded orders, row 1 is the second order: its reference, then its value and
        // currency.
        assertEquals("OC-2 50000 COP", Money.text(row(screen, 1), R.id.tv_name) + " " + Money.text(row(screen, 1), R.id.tv_amount));
        row(screen, 0).findViewById(R.id.ib_link).performClick();
        assertEquals("https://pagos.example/checkout/1", shadowOf(screen).getNextStartedActivity().getDataString());

        create(screen, "30000");
        // Creating the order is asynchronous. peekNextStartedActivity waits without consuming the
        // intent, and getNextStartedActivity then takes it. The new order gets id 3 and sits at
        // index 2 because two orders were seeded first.
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://pagos.example/checkout/3", checkout.getDataString());
        assertEquals("30000", MoneyEndpoints.purchaseOrders.get(2).getString("value"));
    }

    @Test
    public void valuesOutsideTheRangeOrEmptyAreNotSent() {
        PurchaseOrders screen = open();
        // 99999999999 is past int range and 200001 is one over the maximum. Both get the range
        // alert, while an empty field gets a toast instead.
        create(screen, "99999999999");
        assertEquals(screen.getString(R.string.value_out_of_range, "10000", "200000"), Money.alert());
        create(screen, "200001");
        assertEquals(screen.getString(R.string.value_out_of_range, "10000", "200000"), Money.alert());
        create(screen, "");
        assertEquals(screen.getString(R.string.empty_value), ShadowToast.getTextOfLatestToast());
        // A condition that is already true is used as a pause point before checking that nothing
        // reached the server.
        StandIn.until(() -> true);
        assertEquals(0, MoneyEndpoints.purchaseOrders.size());
    }

    @Test
    public void noOrdersShowsTheEmptyRowAndFiveLockTheInput() throws Exception {
        PurchaseOrders empty = open();
        // With no orders the adapter still shows one row: a note with the no_purchase_orders text
        // and the link hidden.
        assertEquals(empty.getString(R.string.no_purchase_orders), Money.text(row(empty, 0), R.id.tv_note));
        assertEquals(View.GONE, row(empty, 0).findViewById(R.id.ib_link).getVisibility());

        // Five seeded orders reach the limit. The input is disabled, the button shows the max
        // alert, no checkout starts and the count stays at five.
        for (int i = 1; i <= 5; i++) order(String.valueOf(i), "20000");
        PurchaseOrders full = open();
        assertFalse(full.findViewById(R.id.value_input).isEnabled());
        full.findViewById(R.id.create_order).performClick();
        assertEquals(full.getString(R.string.max_purchase_orders), Money.alert());
        StandIn.until(() -> true);
        assertNull(shadowOf(full).getNextStartedActivity());
        assertEquals(5, MoneyEndpoints.purchaseOrders.size());
    }

    @Test
    public void aResumeDuringALoadLeavesNoProgressOpenAndNoRowTwice() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        // Every request blocks on the latch until countDown, then appends one more order before
        // answering. The first answer holds one order and the second holds two. A screen that
        // appended rows instead of replacing them would end with three, so the test checks for
        // exactly two.
        server.on("GET /purchase-orders", call -> {
            held.await();
            order(String.valueOf(MoneyEndpoints.purchaseOrders.size() + 1), "20000");
            return new JSONArray(MoneyEndpoints.purchaseOrders);
        });
        ActivityController<PurchaseOrders> controller = Robolectric.buildActivity(PurchaseOrders.class).setup();
        controller.pause().resume();
        held.countDown();
        RecyclerView list = controller.get().findViewById(R.id.purchase_orders_list);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Each load may show a progress dialog, and none may still be showing after both answers
        // arrive.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void aRecycledRowShowsTheNoteAndLinkOfItsOrder() {
        PurchaseOrders screen = open();
        // This adapter is separate from the screen's. Its first order has every field null and its
        // second is complete.
        PurchaseOrderAdapter adapter = new PurchaseOrderAdapter();
        adapter.setOrders(Arrays.asList(new PurchaseOrder(null, null, null, null, null, null, null),
                new PurchaseOrder("1", "OC-1", "Recarga", "2026-12-31", "20000", "COP", "pagos.example/checkout/1")), screen);
        PurchaseOrderAdapter.PurchaseOrderViewHolder holder = adapter.onCreateViewHolder(screen.findViewById(R.id.purchase_orders_list), 0);
        // The same holder is bound first to the null order and then to the complete one. Both
        // views must be visible after the second bind, whatever the first bind hid.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_note).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ib_link).getVisibility());
    }
}
