/*
 * Opens the Crediminuto form with the name, id number and phone set through Money.set, then
 * submits an email and checks either the VIEW intent or the validation toast. The name "Ana Maria
 * Perez" yields nombre=Ana and apellido=Maria in the URL, and "Maria" in the last-name field.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrediminutoTest {
    private static Crediminuto open() {
        Money.set("nombre", "Ana Maria Perez");
        Money.set("cedula", "1020304050");
        Money.set("telefono", "3001112233");
        return Robolectric.buildActivity(Crediminuto.class).setup().get();
    }

    private static void email(Crediminuto screen, String email) {
        ((TextView) screen.findViewById(R.id.emailInput)).setText(email);
        screen.findViewById(R.id.submitButton).performClick();
    }

    @Test
    public void opensTheCreditPageWithTheFormValues() {
        Crediminuto screen = open();
        assertEquals("Maria", Money.text(screen.getWindow().getDecorView(), R.id.lastNameInput));
        email(screen, "ana.p@example.com");
        // The "@" of the email is encoded as %40 in the query string.
        assertEquals("https://crediminuto.com.co/PARTNER_ID?partner=PARTNER_ID&cedula=1020304050&nombre=Ana"
                        + "&apellido=Maria&email=ana.p%40example.com&celular=3001112233",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyFieldOrABadEmailOpensNothing() {
        Crediminuto screen = open();
        email(screen, "");
        assertEquals(screen.getString(R.string.requiredFields), ShadowToast.getTextOfLatestToast());
        email(screen, "ana@");
        assertEquals(screen.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
        // Neither the empty email nor the incomplete "ana@" started any activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
