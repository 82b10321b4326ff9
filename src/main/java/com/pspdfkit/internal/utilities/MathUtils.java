/*
 * Stateless static helpers for clamping, comparing floats with a tolerance, measuring distances
 * between points and rounding up to a power of two.
 */
package com.pspdfkit.internal.utilities;

/** Small numeric helpers. */
public final class MathUtils {
    private static final float EPSILON = 1e-4f;

    private MathUtils() {
    }

    public static int clamp(int value, int min, int max) {
        // When min is greater than max the result is min, because the outer max is applied last.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    /** Whether two floats are equal up to rounding errors. */
    public static boolean equal(float a, float b) {
        // The tolerance is absolute: 1.00001 equals 1.0 but 1.001 does not, however large the
        // numbers are.
        return Math.abs(a - b) < EPSILON;
    }

    public static float getDistanceBetweenPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(getDistanceBetweenPointsSqr(x1, y1, x2, y2));
    }

    public static float getDistanceBetweenPointsSqr(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // The square alone is enough for comparing distances without a square root; (0,0) to (3,4)
        // gives 25, and the distance above gives 5.
        return dx * dx + dy * dy;
    }

    /** The smallest power of two that is at least the value (1 for values below 1). */
    public static int ceilToPowerOf2(int value) {
        // Subtracting 1 keeps exact powers unchanged: 8 gives highestOneBit(7) = 4, shifted to 8,
        // and 5 gives 4, shifted to 8.
        return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
    }
}
