// Stand-in for the Easing class of the MPAndroidChart chart library (v3.0.0-beta1 API), which no
// registry here serves: the one easing the report's charts animate with.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }

    /** Eased progress for the time share t (0..1): speeds up in the first half, slows down in the second. */
    public static float ease(EasingOption option, float t) {
        return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
    }
}
