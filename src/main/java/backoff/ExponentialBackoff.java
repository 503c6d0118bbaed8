/*
 * Computes retry delays that grow geometrically with each nextDelay call. The delay can be spread
 * by random jitter and is clamped between a minimum and a maximum. reset sets the attempt count
 * back to zero, and the setters return this so calls can be chained.
 */
package backoff;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ExponentialBackoff {
    private long minDelay = 100;
    private long maxDelay = 10000;
    private int multiplier = 2;
    private double jitter;

    private int attempts;

    public long nextDelay() {
        // BigInteger keeps minDelay * multiplier^attempts from overflowing at high counts. With
        // the defaults, the third call (attempts 2) gives 100 * 4 = 400.
        BigInteger delay = BigInteger.valueOf(minDelay).multiply(BigInteger.valueOf(multiplier).pow(attempts++));

        if (jitter != 0) {
            double rnd = Math.random();
            BigInteger errorMargin = BigDecimal.valueOf(rnd).multiply(BigDecimal.valueOf(jitter)).multiply(new BigDecimal(delay)).toBigInteger();
            // The same random draw sets both the size and the sign of the jitter. With rnd 0.34,
            // jitter 0.5 and delay 800, the margin is 136; floor(3.4) is 3, which is odd, so the
            // result is 936.
            int r = (int)Math.floor(rnd * 10); // to check odd or even
            delay = (r & 1) == 0 ? delay.subtract(errorMargin) : delay.add(errorMargin);
        }

        // The max is applied last, so minDelay wins if it is larger than maxDelay.
        return delay.min(BigInteger.valueOf(maxDelay)).max(BigInteger.valueOf(minDelay)).longValue();
    }

    public int getAttempts() {
        return attempts;
    }

    public void reset() {
        attempts = 0;
    }

    public ExponentialBackoff setJitter(double jitter) {
        // NaN fails both comparisons, so it is rejected too.
        if (!(jitter >= 0 && jitter < 1))
            throw new IllegalArgumentException("jitter must be between 0 and 1");
        this.jitter = jitter;
        return this;
    }

    public ExponentialBackoff setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    public ExponentialBackoff setMinDelay(long minDelay) {
        this.minDelay = minDelay;
        return this;
    }
}
