/*
 * Checks that lerp extrapolates past 1, giving 10 + (20 - 10) * 1.5 = 25. lerpClamped maps 0.4
 * within 0.2..0.6 to (0.4 - 0.2) / 0.4 = 0.5, which is 50, and holds 0 below and 100 above that
 * range. lerpInt rounds 2.5 up to 3, and the ease curve ends at 1.
 */
package app.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LerpTest {
    @Test
    public void lerpExtrapolatesTheClampedOneHoldsItsEndsAndTheIntOneRounds() {
        assertEquals(25f, Lerp.lerp(10, 20, 1.5f), 0);
        assertEquals(50f, Lerp.lerpClamped(0, 100, 0.2f, 0.6f, 0.4f), 1e-4);
        assertEquals(0f, Lerp.lerpClamped(0, 100, 0.2f, 0.6f, 0.1f), 0);
        assertEquals(100f, Lerp.lerpClamped(0, 100, 0.2f, 0.6f, 0.9f), 0);
        assertEquals(3, Lerp.lerpInt(0, 5, 0.5f));
        assertEquals(1f, Lerp.easeInOutInterpolator.getInterpolation(1f), 1e-3);
    }
}
