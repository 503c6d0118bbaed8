/*
 * Checks that CacheFragment.obtain returns one fragment per activity and that a stored value is
 * still there after the activity is recreated.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CacheFragmentTest {
    @Test
    public void theCacheIsKeptAcrossAConfigurationChange() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CacheFragment cache = CacheFragment.obtain(controller.get());
        // A key that was never put reads as null.
        assertNull(cache.get("photo"));
        cache.put("photo", "content://fotos/1");
        // Runs pending main-looper work before obtain is called again, which the same-instance
        // check relies on.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cache, CacheFragment.obtain(controller.get()));

        // recreate destroys and rebuilds the activity as a configuration change does. The value
        // must still be readable from the newly obtained cache.
        controller.recreate();
        assertEquals("content://fotos/1", CacheFragment.obtain(controller.get()).get("photo"));
    }
}
