/*
 * Checks that delays start at the minimum and double on each call, giving 100, 200, 400 and 800,
 * then stop at 1000, and that reset starts them again at 100. With jitter 0.5, the second delay,
 * nominally 200, stays within 200 ± 100.
 */
package backoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExponentialBackoffTest {
    @Test
    public void delaysDoubleUpToTheCapAndResetToTheMinimum() {
        ExponentialBackoff backoff = new ExponentialBackoff().setMinDelay(100).setMaxDelay(1000);
        long[] delays = new long[6];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = backoff.nextDelay();
        }
        assertEquals("[100, 200, 400, 800, 1000, 1000]", java.util.Arrays.toString(delays));
        backoff.reset();
        assertEquals(100, backoff.nextDelay());

        backoff.setJitter(0.5).reset();
        backoff.nextDelay();
        long jittered = backoff.nextDelay();
        assertTrue(String.valueOf(jittered), jittered >= 100 && jittered <= 300);
    }
}
