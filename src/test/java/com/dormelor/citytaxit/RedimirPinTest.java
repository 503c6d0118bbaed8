/*
 * Tests the PIN redemption screen against a local server. setUp stores payment type PPS and a
 * balance of 1000, gives driver 1020304050 a server balance of 5000 and registers PIN ABC12 worth
 * 10000. The tests check that the server balance replaces the stored one, that a redeemed PIN adds
 * its value, that empty and unknown PINs change nothing, that other payment types get a
 * not-allowed alert, and that an expired token ends the screen.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.DispatchServer;
import backend.MoneyEndpoints;
import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class RedimirPinTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = Money.start();
        Money.set("payment_type", "PPS");
        Money.set("balance", "1000");
        ProfileEndpoints.balances.put("1020304050", 5000L);
        MoneyEndpoints.pins.put("ABC12", 10000L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RedimirPin open() {
        return Robolectric.buildActivity(RedimirPin.class).setup().get();
    }

    private static void redeem(RedimirPin screen, String pin) {
        ((TextView) screen.findViewById(R.id.pin_input)).setText(pin);
        screen.findViewById(R.id.redeem_button).performClick();
    }

    @Test
    public void showsTheBalanceAndRedeemsAPin() {
        RedimirPin screen = open();
        // The label shows the server's 5000 with a "$" prefix, while the stored preference holds
        // the bare number.
        StandIn.until(() -> "$5000".equals(Money.text(screen.getWindow().getDecorView(), R.id.balance_text)));
        // The lowercase entry is still accepted for the stored ABC12.
        redeem(screen, "abc12");
        // 5000 on the server plus the PIN's 10000 gives 15000.
        StandIn.until(() -> "15000".equals(StandIn.pref("balance")));
        assertEquals(screen.getString(R.string.pin_redeemed_message) + " $15000", Money.alert());
        // Changing the server balance proves that refresh fetches it again and does not reuse the
        // earlier value.
        ProfileEndpoints.balances.put("1020304050", 17000L);
        screen.findViewById(R.id.refresh_button).performClick();
        StandIn.until(() -> "17000".equals(StandIn.pref("balance")));
    }

    @Test
    public void aPinUsedOrUnknownIsRefusedAndAnEmptyOneNotSent() {
        RedimirPin screen = open();
        // An empty PIN is stopped on the device with a toast. The unknown one reaches the server
        // and gets its refusal text, and the balance stays at 5000.
        redeem(screen, "");
        assertEquals(screen.getString(R.string.pin_required), ShadowToast.getTextOfLatestToast());
        redeem(screen, "zz999");
        StandIn.until(() -> "El PIN no es válido o ya fue usado".equals(Money.alert()));
        assertEquals(Long.valueOf(5000L), ProfileEndpoints.balances.get("1020304050"));
    }

    @Test
    public void otherPaymentTypesAreNotAllowed() {
        // Set before open() so the screen reads PPT when created. It shows the stored "1000"
        // unprefixed, and refresh fetches the balance only once establishment is "true".
        Money.set("payment_type", "PPT");
        RedimirPin screen = open();
        assertEquals(screen.getString(R.string.not_allowed_message), Money.alert());
        assertEquals("1000", Money.text(screen.getWindow().getDecorView(), R.id.balance_text));
        Money.set("establishment", "true");
        screen.findViewById(R.id.refresh_button).performClick();
        StandIn.until(() -> "5000".equals(StandIn.pref("balance")));
    }

    @Test
    public void anInvalidSessionGoesToPrincipalsSessionError() {
        // Principal is opened first because the unauthorized alert is expected on it. The token is
        // spoiled after the screen opens, so only the redeem request carries it, and ABC12 stays
        // unused.
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        RedimirPin screen = open();
        Money.set("token", "expired");
        redeem(screen, "ABC12");
        StandIn.until(screen::isFinishing);
        assertEquals(principal.getString(R.string.unauthorized_message), Money.alert());
        assertTrue(MoneyEndpoints.pins.containsKey("ABC12"));
    }
}
