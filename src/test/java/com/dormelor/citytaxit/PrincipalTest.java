/*
 * Tests Principal, the home screen. It reads the driver status from the stored "estado"
 * preference, registers itself as Principal.instance and stores "main_activity" as
 * current_activity. Its status button toggles between free and busy unless the driver is
 * suspended. Each options-menu entry must start a different screen.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

import app.model.AppHelper;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    @Test
    public void showsTheDriverStatusAndMarksItselfInFront() {
        // "suspendido" is stored before the screen is built, so it shows status_suspended.
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "estado", "suspendido");
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        assertSame(principal, Principal.instance);
        assertEquals("main_activity", StandIn.pref("current_activity"));
        assertEquals(principal.getString(R.string.status_suspended),
                ((TextView) principal.findViewById(ResourceIds.status_text)).getText().toString());
        // a suspended driver cannot set himself free
        principal.findViewById(ResourceIds.status_button).performClick();
        // The click leaves the status unchanged and shows account_blocked_message instead.
        assertEquals("suspendido", StandIn.pref("estado"));
        assertEquals(principal.getString(R.string.account_blocked_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theStatusButtonSwitchesBetweenFreeAndBusy() {
        // With no stored status, the first click stores "free" and the second "busy".
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        principal.findViewById(ResourceIds.status_button).performClick();
        assertEquals("free", StandIn.pref("estado"));
        assertEquals(principal.getString(R.string.status_free),
                ((TextView) principal.findViewById(ResourceIds.status_text)).getText().toString());
        principal.findViewById(ResourceIds.status_button).performClick();
        assertEquals("busy", StandIn.pref("estado"));
    }

    @Test
    public void eachMenuEntryOpensItsOwnScreen() {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        // onCreateOptionsMenu fills a RoboMenu, so its items can then be clicked through the
        // activity.
        Menu menu = new RoboMenu(principal);
        principal.onCreateOptionsMenu(menu);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(shadowOf(principal).clickMenuItem(menu.getItem(i).getItemId()));
            opened.add(shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        }
        // As many distinct screens as entries means no two entries start the same activity.
        assertEquals(menu.size(), opened.size());
        assertTrue(opened.contains(Taximeter.class.getName()));
    }
}
