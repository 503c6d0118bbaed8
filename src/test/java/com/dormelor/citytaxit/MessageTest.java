/*
 * Robolectric tests of the Message screen, which is filled from its title, message, url and link
 * extras. open registers the Picasso provider and builds the activity with those extras. fling
 * takes the SwipeListener set on a view and calls its GestureListener.onFling directly with a
 * synthetic down and up event. The tests check the texts, which sections are shown, and that an
 * upward swipe or a long click opens the link.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static Message open(String url, String link) {
        // a device starts the manifest's providers with the app; Robolectric only on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Intent intent = new Intent().putExtra("title", "Aviso").putExtra("message", "Nueva tarifa desde el lunes")
                .putExtra("url", url).putExtra("link", link);
        return Robolectric.buildActivity(Message.class, intent).setup().get();
    }

    /**
     * Builds a DOWN at fromY and an UP at toY 100 ms later, both at x 100, and passes velocityY.
     * The cast fails unless the view's touch listener is a Message.SwipeListener.
     */
    private static boolean fling(View view, float fromY, float toY, float velocityY) {
        Message.SwipeListener swipe = (Message.SwipeListener) shadowOf(view).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0);
        return swipe.new GestureListener().onFling(down, up, 0, velocityY);
    }

    @Test
    public void showsTheMessageAndAnUpwardSwipeOpensItsLink() {
        Message screen = open("http://127.0.0.1:1/aviso.png", "https://citytaxi.example/tarifas");
        assertEquals("Aviso", ((TextView) screen.findViewById(ResourceIds.D8)).getText().toString());
        assertEquals("Nueva tarifa desde el lunes", ((TextView) screen.findViewById(ResourceIds.C4)).getText().toString());
        // A non-null url and link make both sections, S2 and W3, visible.
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.S2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.W3).getVisibility());
        assertTrue(screen.findViewById(ResourceIds.E).getAnimation() != null);

        // a downward swipe is handled without opening anything; an upward one opens the link
        assertTrue(fling(screen.findViewById(ResourceIds.H6), 100, 400, 1000));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(fling(screen.findViewById(ResourceIds.W3), 400, 100, -1000));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://citytaxi.example/tarifas", opened.getDataString());

        // A long click on h7 opens the same link as the upward swipe.
        screen.findViewById(ResourceIds.h7).performLongClick();
        assertEquals("https://citytaxi.example/tarifas", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutImageOrLinkTheirSectionsStayHidden() {
        // The literal string "null" as url counts as no image, and a missing link hides W3.
        Message screen = open("null", null);
        assertEquals(View.GONE, screen.findViewById(ResourceIds.S2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ResourceIds.W3).getVisibility());
    }
}
