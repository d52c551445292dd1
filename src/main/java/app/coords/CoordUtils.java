package app.coords;

/**
 * Comparisons of doubles (coordinates, amounts, scales) that allow for rounding.
 */
public final class CoordUtils {
    static final double EPSILON = 1e-6;

    private CoordUtils() {
    }

    public static boolean isZero(double value) {
        return Math.abs(value) < EPSILON;
    }

    public static boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }
}
