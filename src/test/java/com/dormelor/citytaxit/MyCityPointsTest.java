/*
 * Drives MyCityPoints for driver ME, whose token "tok-points" is set both on the server and in
 * stored preferences, with OTHER registered as the transfer target. Balances are seeded with
 * CityPointsEndpoints.move(driver, amount, from, to) before the screen opens, and open returns
 * once the balance text reads the expected number. The tests cover toggling the history list and a
 * transfer that updates the balance and the history. They also check client-side refusals shown as
 * toasts, server refusals shown as dialogs, and the dialog that leads back to Principal when no
 * history can be loaded.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.AppHelper;
import app.res.ResourceIds;
import app.res.StringIds;
import backend.CityPointsEndpoints;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class MyCityPointsTest {
    /**
     * ME is a driver already present in the map filled by StandIn.start, since setUp reads its
     * entry and sets its token.
     */
    static final String ME = "1020304050";
    static final String OTHER = "2030405060";
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.drivers.get(ME).token = "tok-points";
        // OTHER gets a Driver entry so it is a valid destination, whereas "999" in the refusal
        // test has none.
        server.drivers.put(OTHER, new DispatchServer.Driver(OTHER, "1234"));
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "tok-points");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen and returns once text_balance shows the given balance.
     */
    private static MyCityPoints open(String balance) {
        MyCityPoints screen = Robolectric.buildActivity(MyCityPoints.class).setup().get();
        StandIn.until(() -> ((TextView) screen.findViewById(ResourceIds.text_balance)).getText().toString().equals(balance));
        return screen;
    }

    /**
     * Taps text_transfer, fills the value and destination in the latest dialog, and presses
     * transfer; it returns the dialog so a caller can check that it closed.
     */
    private static Dialog transfer(MyCityPoints screen, String value, String to) {
        screen.findViewById(ResourceIds.text_transfer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(ResourceIds.input_value)).setText(value);
        ((TextView) dialog.findViewById(ResourceIds.input_destination)).setText(to);
        dialog.findViewById(ResourceIds.button_transfer).performClick();
        return dialog;
    }

    /**
     * The latest dialog must be an AlertDialog containing a view with exactly this text.
     */
    private static void dialogSaying(String text) {
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && StandIn.withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
    }

    @Test
    public void balanceHistoryAndATransferToAnotherDriver() throws Exception {
        CityPointsEndpoints.move(ME, 1000, "CityTaxi", ME);
        CityPointsEndpoints.move(ME, -200, ME, OTHER);
        // 1000 credited minus 200 sent gives the 800 balance.
        MyCityPoints screen = open("800");
        ListView list = screen.findViewById(ResourceIds.list_history);
        // The history stays GONE until text_history is tapped.
        assertEquals(View.GONE, list.getVisibility());
        screen.findViewById(ResourceIds.text_history).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newest entry, the -200 move, and its route line reads from ME to OTHER.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("-200", ((TextView) newest.findViewById(ResourceIds.mobile_transaction_data_text)).getText().toString());
        assertEquals(screen.getString(StringIds.from_label) + ": " + ME + "\n" + screen.getString(StringIds.to_label) + ": " + OTHER,
                ((TextView) newest.findViewById(ResourceIds.route_point)).getText().toString());

        // A transfer of 300 leaves 800 - 300 = 500, closes the dialog, credits OTHER with exactly
        // 300 and adds a third history row.
        Dialog dialog = transfer(screen, "300", OTHER);
        StandIn.until(() -> ((TextView) screen.findViewById(ResourceIds.text_balance)).getText().toString().equals("500"));
        assertEquals(false, dialog.isShowing());
        assertEquals(Long.valueOf(300), CityPointsEndpoints.points.get(OTHER));
        assertEquals(3, list.getAdapter().getCount());

        // The categories entry starts Categories.
        screen.findViewById(ResourceIds.text_categories).performClick();
        assertEquals(Categories.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transferChecksAndRefusals() throws Exception {
        // ME starts with 100 points.
        CityPointsEndpoints.move(ME, 100, "CityTaxi", ME);
        MyCityPoints screen = open("100");
        // An empty value gives the empty_fields toast, and a value of 0 gives invalid_value.
        transfer(screen, "", OTHER);
        assertEquals(screen.getString(StringIds.empty_fields), ShadowToast.getTextOfLatestToast());
        transfer(screen, "0", OTHER);
        assertEquals(screen.getString(StringIds.invalid_value), ShadowToast.getTextOfLatestToast());
        // The toasts are cleared so the next invalid_value check cannot pass on the previous
        // toast.
        ShadowToast.reset();
        // 99999999999 is larger than an int can hold, and the test expects it to be refused with
        // invalid_value as well.
        transfer(screen, "99999999999", OTHER);
        assertEquals(screen.getString(StringIds.invalid_value), ShadowToast.getTextOfLatestToast());
        // 500 exceeds the balance of 100, and the server's refusal shows transfer_unprocessable;
        // sending to the unknown driver "999" shows transfer_rejected.
        transfer(screen, "500", OTHER);
        dialogSaying(screen.getString(StringIds.transfer_unprocessable));
        transfer(screen, "50", "999");
        dialogSaying(screen.getString(StringIds.transfer_rejected));
        // After every refusal, ME still has 100 points.
        assertEquals(Long.valueOf(100), CityPointsEndpoints.points.get(ME));
    }

    @Test
    public void withoutAnAccountTheHistoryDialogLeadsHome() {
        // No points are seeded for ME here, so history_error_message is expected, and its positive
        // button is expected to start Principal.
        MyCityPoints screen = Robolectric.buildActivity(MyCityPoints.class).setup().get();
        dialogSaying(screen.getString(StringIds.history_error_message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Principal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
