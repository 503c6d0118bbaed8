/*
 * Holds shared interpolator instances and linear-interpolation helpers for float and int values.
 * lerpClamped maps progress within a sub-range of the fraction axis onto the full value range and
 * holds the end values outside it.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class Lerp {
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator easeInOutInterpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    public static final TimeInterpolator easeInInterpolator = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    public static final TimeInterpolator easeOutInterpolator = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public static float lerp(float startValue, float endValue, float amount) {
        // amount 0 gives startValue and 1 gives endValue; amounts outside 0..1 extrapolate, e.g.
        // lerp(10, 20, 1.5) = 25.
        return startValue + (amount * (endValue - startValue));
    }

    public static float lerpClamped(float startValue, float endValue, float startFraction, float endFraction, float amount) {
        // Input outside of lerp range
        if (amount < startFraction) {
            return startValue;
        }
        if (amount > endFraction) {
            return endValue;
        }

        // Fraction of the way from lerp start and end points
        float f = (amount - startFraction) / (endFraction - startFraction);

        // Example: values 0 to 100, fractions 0.2 to 0.6, amount 0.4 gives f = (0.4 - 0.2) / 0.4 =
        // 0.5 and result 50.
        return lerp(startValue, endValue, f);
    }

    public static int lerpInt(int startValue, int endValue, float amount) {
        // The delta is rounded before it is added, so lerpInt(0, 10, 0.25) is 0 + round(2.5) = 3.
        return startValue + Math.round(amount * (endValue - startValue));
    }
}
