/*
 * Checks that tapping the Panic screen's panic_button shows panic_message as a toast and finishes
 * the activity.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanicTest {
    @Test
    public void thePanicButtonShowsItsMessageAndCloses() {
        Panic screen = Robolectric.buildActivity(Panic.class).setup().get();
        screen.findViewById(R.id.panic_button).performClick();
        assertEquals(screen.getString(R.string.panic_message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
