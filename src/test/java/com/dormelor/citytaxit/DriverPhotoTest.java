/*
 * Checks that DriverPhoto moves its two images by touch drag and that a camera capture result
 * replaces the front image. The drags go through dispatchTouchEvent. The camera is played by
 * registering PNG bytes on the content resolver for the URI the screen passed as EXTRA_OUTPUT,
 * then feeding back the result.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DriverPhotoTest {

    /**
     * Sends a down at the start point and a move to the end point ten milliseconds later; no up
     * event is sent.
     */
    private static void drag(ImageView view, int fromX, int fromY, int toX, int toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    @Test
    public void theImagesAreDraggedAndTheCameraPhotoFillsTheFrontOne() throws Exception {
        DriverPhoto screen = Robolectric.buildActivity(DriverPhoto.class).setup().get();
        ImageView front = screen.findViewById(R.id.photo_front);
        ImageView back = screen.findViewById(R.id.photo_back);
        drag(front, 100, 100, 160, 130);
        drag(back, 50, 50, 40, 90);
        // Each margin equals its drag's offset: front 160-100=60 and 130-100=30, back 40-50=-10
        // and 90-50=40.
        assertEquals(60, ((RelativeLayout.LayoutParams) front.getLayoutParams()).leftMargin);
        assertEquals(30, ((RelativeLayout.LayoutParams) front.getLayoutParams()).topMargin);
        assertEquals(-10, ((RelativeLayout.LayoutParams) back.getLayoutParams()).leftMargin);
        assertEquals(40, ((RelativeLayout.LayoutParams) back.getLayoutParams()).topMargin);

        screen.findViewById(R.id.capture_photo).performClick();
        // The capture is started for a result, so it is read from the started-for-result queue.
        android.content.Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its photo where EXTRA_OUTPUT says
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Any decodable image will do; a 40 by 30 PNG is written to memory and served when the
        // screen opens the output URI.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        shadowOf(screen.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(photo.toByteArray()));
        Object placeholder = front.getDrawable();
        // The result carries no data Intent, since the only photo bytes are those registered for
        // the output URI.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        // The front drawable must be a new BitmapDrawable, not the placeholder shown before.
        assertNotSame(placeholder, front.getDrawable());
        assertTrue(front.getDrawable() instanceof BitmapDrawable);
    }
}
