/*
 * Checks that the stored promo code is shown and that the share button starts a chooser wrapping a
 * plain-text send.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.AppHelper;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ShareMyCodeTest {

    @Test
    public void theCodeIsShownAndSharedThroughAChooser() {
        Context context = RuntimeEnvironment.getApplication();
        new AppHelper().persistValue(context, "promo_code", "CT-4521");
        new AppHelper().persistValue(context, "nombre", "Carlos");
        // Both preferences are stored before the activity is built, so its setup can read them.
        ShareMyCode screen = Robolectric.buildActivity(ShareMyCode.class).setup().get();
        assertEquals("CT-4521", ((TextView) screen.findViewById(ResourceIds.promoCodeText)).getText().toString());

        screen.findViewById(ResourceIds.shareCodeButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the stored name, the shareCodeMessage string and the code, joined by
        // single spaces.
        assertEquals("Carlos " + screen.getString(R.string.shareCodeMessage) + " CT-4521", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
