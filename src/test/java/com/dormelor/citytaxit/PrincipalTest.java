package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.AppHelper;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    @Test
    public void showsTheDriverStatusAndMarksItselfInFront() {
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "estado", "suspendido");
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        assertSame(principal, Principal.instance);
        assertEquals("main_activity", StandIn.pref("current_activity"));
        assertEquals(principal.getString(R.string.status_suspended),
                ((TextView) principal.findViewById(ResourceIds.status_text)).getText().toString());
    }
}
