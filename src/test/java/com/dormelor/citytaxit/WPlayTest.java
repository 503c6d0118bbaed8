/*
 * Tests the WPlay screen: setUp starts a server through Money.start, writes the payment_type and
 * balance preferences, and sets the server balance of driver 1020304050 to 50000 before building
 * the activity. The transfer helper opens the transfer dialog, types the amount and its
 * confirmation, then taps send. The tests check the registration link, a successful transfer
 * (local and server side), refusals shown by toast that never reach the server, and that a refusal
 * from the server adds only its own dialog.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.DispatchServer;
import backend.MoneyEndpoints;
import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WPlayTest {
    private DispatchServer server;
    private WPlay screen;

    @Before
    public void setUp() throws Exception {
        server = Money.start();
        Money.set("payment_type", "PPS");
        Money.set("balance", "50000");
        // balances is a static map, so each test sets the driver's server balance itself.
        ProfileEndpoints.balances.put("1020304050", 50000L);
        screen = Robolectric.buildActivity(WPlay.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the transfer dialog and sends the amount typed twice. */
    private Dialog transfer(String amount, String confirm) {
        // getLatestDialog right after the J0 tap is the transfer dialog it opened.
        screen.findViewById(R.id.J0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.K8)).setText(amount);
        ((TextView) dialog.findViewById(R.id.L8)).setText(confirm);
        dialog.findViewById(R.id.a).performClick();
        // Returned so a test can read the dialog's views after sending.
        return dialog;
    }

    @Test
    public void opensTheRegistrationPage() {
        screen.findViewById(R.id.K7).performClick();
        assertEquals("https://wplay.co/registro/taxia", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void transfersPartOfTheBalance() {
        Dialog dialog = transfer("30000", "30000");
        // The dialog still shows the balance it opened with, 50000.
        assertEquals("50000", ((TextView) dialog.findViewById(R.id.N)).getText().toString());
        // 50000 − 30000 = 20000 is written to the balance preference only once the server answers,
        // so this polls.
        StandIn.until(() -> "20000".equals(StandIn.pref("balance")));
        assertEquals(java.util.Arrays.asList(30000L), MoneyEndpoints.wplayTransfers);
        assertEquals(screen.getString(R.string.z4), Money.alert());
    }

    @Test
    public void refusesAmountsAboveTheBalanceDifferentOrEmpty() {
        transfer("60000", "60000");
        assertEquals(screen.getString(R.string.J1), ShadowToast.getTextOfLatestToast());
        transfer("30000", "3000");
        assertEquals(screen.getString(R.string.N3), ShadowToast.getTextOfLatestToast());
        transfer("", "");
        assertEquals(screen.getString(R.string.z1), ShadowToast.getTextOfLatestToast());
        StandIn.until(() -> true);
        // The server balance is still 50000, so none of the three refused amounts reached the
        // server.
        assertEquals(Long.valueOf(50000L), ProfileEndpoints.balances.get("1020304050"));
    }

    @Test
    public void aRefusedTransferShowsOnlyItsMessage() {
        // The screen still believes the balance is 50000, so 30000 passes its own check; the
        // server, holding only 10000, refuses it with Q0.
        ProfileEndpoints.balances.put("1020304050", 10000L);
        // Counts dialogs already shown so only the ones this transfer adds are compared.
        int before = ShadowDialog.getShownDialogs().size();
        transfer("30000", "30000");
        StandIn.until(() -> screen.getString(R.string.Q0).equals(Money.alert()));
        // the transfer dialog, the progress dialog and the refusal: no other dialog in between
        assertEquals(before + 3, ShadowDialog.getShownDialogs().size());
    }
}
