/*
 * Checks that tapping J7 on WelcomeSign starts Inicio and finishes the welcome screen.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSignTest {
    @Test
    public void buttonOpensLoginAndCloses() {
        WelcomeSign welcome = Robolectric.buildActivity(WelcomeSign.class).setup().get();
        // The next started activity is read from Robolectric's record of the screen's intents.
        welcome.findViewById(ResourceIds.J7).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Inicio.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
