/*
 * Checks RoundedCorners.create(8, -1, 2). Its key is "rounded-" followed by the three arguments
 * joined with dashes. transform returns a bitmap of the same 100x80 size and recycles the source,
 * as Picasso expects when a new bitmap is returned.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedCornersTest {
    @Test
    public void theTransformationDrawsANewBitmapOfTheSameSizeAndFreesTheSource() {
        Transformation rounded = RoundedCorners.create(8, -1, 2);
        assertEquals("rounded-8--1-2", rounded.key());
        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Bitmap result = rounded.transform(source);
        assertEquals(100, result.getWidth());
        assertEquals(80, result.getHeight());
        assertTrue(source.isRecycled());
    }
}
