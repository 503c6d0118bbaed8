/*
 * Drives the Doc3 subscription screen through Robolectric against a DispatchServer started fresh
 * for each test. Each test seeds the driver's balance in ProfileEndpoints and stores matching
 * tokens in the server and in the app's values. It then opens the screen, waits on its private
 * load flags, clicks views, and checks the dialogs, balance text, started intents and server state
 * that follow. The open and dialogSaying helpers wrap the waits, so assertions run only after the
 * screen's requests have answered.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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

import java.util.List;

import app.model.AppHelper;
import backend.DispatchServer;
import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class Doc3Test {
    /**
     * Driver key shared by server.drivers, ProfileEndpoints.balances and
     * ProfileEndpoints.subscriptions, and the id inside the redeem link the first test expects.
     */
    private static final String ID = "1020304050";
    private DispatchServer server;

    /**
     * Gives the server's driver and the app's stored "token" the same value; the last test
     * overwrites the stored one with a different value to make the requests fail.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.drivers.get(ID).token = "tok-doc3";
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "tok-doc3");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a private boolean field of the screen by reflection; a missing or renamed field is
     * reported as an AssertionError wrapping the reflection failure.
     */
    private static boolean flag(Doc3 screen, String name) {
        try {
            java.lang.reflect.Field field = Doc3.class.getDeclaredField(name);
            field.setAccessible(true);
            return (Boolean) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen and waits for the price and, when wanted, the balance. */
    private static Doc3 open(boolean withBalance) {
        Doc3 screen = Robolectric.buildActivity(Doc3.class).setup().get();
        // withBalance is false only in the test whose token does not match, where only priceLoaded
        // is waited for; the price must load in every case.
        StandIn.until(() -> flag(screen, "priceLoaded") && (!withBalance || flag(screen, "balanceLoaded")));
        return screen;
    }

    /**
     * Waits until the latest dialog's window holds a view with the given text, then returns that
     * dialog; older dialogs are not searched.
     */
    private static Dialog dialogSaying(String text) {
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null
                && StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSubscriptionIsPaidFromTheBalanceAndListed() {
        ProfileEndpoints.balances.put(ID, 50000L);
        Doc3 screen = open(true);
        assertEquals("50000", ((TextView) screen.findViewById(R.id.txt_electronic_balance)).getText().toString());

        // Subscribing opens a confirmation whose positive button pays from the balance.
        screen.findViewById(R.id.text_subscribe_1doc3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog done = dialogSaying(screen.getString(R.string.doc3_subscribed_1));
        // The balance view changes only after the server answers, so the test waits: 50000 less
        // the 20000 price gives 30000.
        StandIn.until(() -> ((TextView) screen.findViewById(R.id.txt_electronic_balance)).getText().toString().equals("30000"));
        // The new balance is also kept in the app's stored values under "balance".
        assertEquals("30000", StandIn.pref("balance"));
        StandIn.withText(done.getWindow().getDecorView(), screen.getString(R.string.accept)).performClick();
        // Accepting the confirmation starts an activity whose data is the server's redeem URL for
        // this driver, ending in /1.
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/1doc3/redeem/" + ID + "/1", link.getDataString());

        // A second screen loads the balance and subscription list from the server again.
        Doc3 again = open(true);
        // The dismiss click is repeated inside the condition until the latest dialog holds the
        // summary list.
        StandIn.until(() -> {
            again.findViewById(R.id.dismiss_1doc3).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.list_summary) != null;
        });
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_summary);
        // A RecyclerView creates its row views only once measured and laid out, so it is given an
        // exact 800 by 800 size before getChildAt(0) is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row's cost is the cost label followed by the price paid, 20000.
        assertEquals(again.getString(R.string.cost_label) + "20000",
                ((TextView) list.getChildAt(0).findViewById(R.id.summary_cost_view)).getText().toString());

        // subscribing again only shows the enabled one
        again.findViewById(R.id.text_subscribe_1doc3).performClick();
        // With one subscription already active, the click shows the second notice, and the server
        // still holds a single subscription for the driver.
        assertNotNull(dialogSaying(again.getString(R.string.doc3_subscribed_2)));
        assertEquals(1, ProfileEndpoints.subscriptions.get(ID).size());
    }

    @Test
    public void aBalanceEqualToThePriceIsOfferedThePayment() {
        // A balance exactly equal to the 20000 price still gets the payment offer; the price
        // appears formatted as 20000.0.
        ProfileEndpoints.balances.put(ID, 20000L);
        Doc3 screen = open(true);
        screen.findViewById(R.id.text_subscribe_1doc3).performClick();
        assertNotNull(dialogSaying(screen.getString(R.string.subscribe_balance_start) + "20000.0" + screen.getString(R.string.subscribe_balance_end)));
    }

    @Test
    public void aBalanceBelowThePriceIsRefusedAndLeadsToTheCashIns() {
        // One below the 20000 price, 19999, is refused.
        ProfileEndpoints.balances.put(ID, 19999L);
        Doc3 screen = open(true);
        screen.findViewById(R.id.text_subscribe_1doc3).performClick();
        AlertDialog dialog = (AlertDialog) dialogSaying(screen.getString(R.string.insufficient_balance_start)
                + "20000.0" + screen.getString(R.string.insufficient_balance_end));
        // The positive button leads to NearestCashIn, and neither the balance nor the
        // subscriptions change.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("com.dormelor.citytaxit.NearestCashIn", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Long.valueOf(19999L), ProfileEndpoints.balances.get(ID));
        assertTrue(ProfileEndpoints.subscriptions.isEmpty());
    }

    @Test
    public void withoutBalanceOrSubscriptionsTheScreenSaysSo() {
        // A token the server's driver does not hold, so the balance and list requests fail and
        // open(false) waits only for the price.
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "caducado");
        Doc3 screen = open(false);
        StandIn.until(() -> ShadowDialog.getShownDialogs().size() >= 2); // balance and list notices
        // With no loaded balance, subscribing reports that no account is available; with no loaded
        // list, dismiss shows the family notice.
        screen.findViewById(R.id.text_subscribe_1doc3).performClick();
        assertNotNull(dialogSaying(screen.getString(R.string.no_account_available)));
        screen.findViewById(R.id.dismiss_1doc3).performClick();
        assertNotNull(dialogSaying(screen.getString(R.string.doc3_familyexists)));
    }
}
