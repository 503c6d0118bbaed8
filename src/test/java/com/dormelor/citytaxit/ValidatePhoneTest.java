/*
 * Drives the ValidatePhone activity under Robolectric against the DispatchServer that
 * StandIn.start() returns, stopping it after each test. The helpers run in a fixed order: open the
 * screen with a "from" extra, type a number and send a code, read that code back from the server's
 * outbox (phone → code), type it in, then accept the confirmation dialog. The tests check where a
 * confirmed number leads, what it writes to preferences and to the server, that a wrong code is
 * refused with a toast, and how the resend countdown behaves on the main looper's clock.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import app.res.ResourceIds;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class ValidatePhoneTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        // sendCode asserts the outbox holds exactly one entry, so each test relies on the server
        // it gets here starting with an empty outbox.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ValidatePhone open(String from) {
        Intent intent = new Intent().putExtra("from", from);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the helpers look them up.
        return Robolectric.buildActivity(ValidatePhone.class, intent).setup().get();
    }

    /** Sends a code to the number typed and returns the number the server got. */
    private String sendCode(ValidatePhone screen) {
        ((TextView) screen.findViewById(ResourceIds.z5)).setText("3001234567");
        screen.findViewById(ResourceIds.g9).performClick();
        // Sending finishes asynchronously; view Y8 turning visible is the signal, and the outbox
        // checks below would race without this wait.
        StandIn.until(() -> screen.findViewById(ResourceIds.Y8).getVisibility() == View.VISIBLE);
        assertEquals(1, server.outbox.size());
        // With exactly one entry, the only key is the phone the server received; its value is the
        // code that confirm() types back.
        String phone = server.outbox.keySet().iterator().next();
        // the dial code and the digits as typed, without the picker's formatting
        assertTrue(phone, phone.matches("\\+\\d+3001234567"));
        return phone;
    }

    private void confirm(ValidatePhone screen, String code) {
        ((TextView) screen.findViewById(ResourceIds.V8)).setText(code);
        screen.findViewById(ResourceIds.h9).performClick();
    }

    private void acceptConfirmation(ValidatePhone screen) {
        // Waits until the latest dialog is the one carrying the R.string.d5 text, so the tap below
        // reaches the confirmation and not an earlier dialog.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null
                && StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.d5)) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.withText(dialog.getWindow().getDecorView(), screen.getString(R.string.accept)).performClick();
    }

    @Test
    public void aVerifiedNumberGoesOnToTheOnlineSignUp() {
        ValidatePhone screen = open("online_signup");
        String phone = sendCode(screen);
        confirm(screen, server.outbox.get(phone));
        acceptConfirmation(screen);
        // The intent the screen started, as Robolectric recorded it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlineSignUp.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        // The screen must also have finished itself after starting the sign-up.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVerifiedNumberIsStoredForTheSignUpForms() {
        // The server-side driver and the persisted token and cedula share the same values, so the
        // screen can update that driver's phone.
        server.drivers.get("1020304050").token = "t-1";
        new app.model.AppHelper().persistValue(screenContext(), "token", "t-1");
        new app.model.AppHelper().persistValue(screenContext(), "cedula", "1020304050");
        ValidatePhone screen = open("all");
        String phone = sendCode(screen);
        confirm(screen, server.outbox.get(phone));
        acceptConfirmation(screen);
        assertEquals(phone, StandIn.pref("temp"));
        assertEquals(phone, StandIn.pref("temp_all"));
        assertEquals(phone, StandIn.pref("telefono"));
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: month index 0 is stored as "1-" followed by
        // the year.
        assertEquals((now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR), StandIn.pref("phone_validation1020304050"));
        // The server update arrives after the dialog is accepted, so this polls instead of
        // asserting at once.
        StandIn.until(() -> phone.equals(server.drivers.get("1020304050").phone));
    }

    @Test
    public void aWrongCodeIsRefused() {
        ValidatePhone screen = open("all");
        String phone = sendCode(screen);
        // Picks a code that cannot match: "1111" if the real code is "0000", otherwise "0000".
        confirm(screen, server.outbox.get(phone).equals("0000") ? "1111" : "0000");
        StandIn.until(() -> screen.getString(R.string.n1).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCodeCanBeSentAgainOnlyAfterAMinute() {
        ValidatePhone screen = open("all");
        String phone = sendCode(screen);
        String first = server.outbox.get(phone);
        // Tapping L6 while the countdown runs must not send a code.
        screen.findViewById(ResourceIds.L6).performClick();
        // idleFor advances the main looper's clock and runs tasks that fall due; assertSame checks
        // the very same string object is still stored, so no new send replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(first, server.outbox.get(phone));
        // This brings the total to 61 seconds, past the minute, so L6 shows K3 and accepts a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(screen.getString(R.string.K3), ((TextView) screen.findViewById(ResourceIds.L6)).getText().toString());
        screen.findViewById(ResourceIds.L6).performClick();
        // Compares by reference, so it waits for a new code object even if the new code has the
        // same digits.
        StandIn.until(() -> server.outbox.get(phone) != first);
        assertNotSame(first, server.outbox.get(phone));
    }

    @Test
    public void aChangedNumberGetsANewCountdown() {
        ValidatePhone screen = open("all");
        sendCode(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Tapped 5 seconds into the first countdown, before the number is sent again.
        screen.findViewById(ResourceIds.n0).performClick();
        sendCode(screen);
        // 61 seconds after the second send (66 after the first), L6 must be back to K3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(screen.getString(R.string.K3), ((TextView) screen.findViewById(ResourceIds.L6)).getText().toString());
    }

    private static android.content.Context screenContext() {
        // The application context lets AppHelper write preferences before any activity exists.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
