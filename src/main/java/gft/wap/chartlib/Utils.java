/*
 * Number helpers for axis labels: table-based powers of ten, the decimal exponent of a value, and
 * rounding a raw step to 10, 20, 25, 50, 100, 200, 250 or 500 units of its next-lower power of
 * ten.
 */
package gft.wap.chartlib;

public class Utils {
    private static final double[] POWER10 = {
            1e-9,
            1e-8,
            1e-7,
            1e-6,
            1e-5,
            1e-4,
            1e-3,
            1e-2,
            1e-1,
            1e0,
            1e1,
            1e2,
            1e3,
            1e4,
            1e5,
            1e6,
            1e7,
            1e8,
            1e9,
            1e10,
            1e11,
            1e12,
            1e13,
            1e14,
            1e15,
            1e16,
            1e17
    };

    /**
     * Index of 10^0 in POWER10, so pow10 covers exponents -9 to 17.
     */
    private static final int ZERO_POWER_INDEX = 9;

    public static double pow10(int power) {
        if (power + ZERO_POWER_INDEX < 0) return Double.NEGATIVE_INFINITY;
        if (power + ZERO_POWER_INDEX >= POWER10.length) return Double.POSITIVE_INFINITY;
        return POWER10[power + ZERO_POWER_INDEX];
    }

    /**
     * Floor of log10 of the absolute value, or 0 for zero, NaN or infinity; e.g. 370 gives 2 and
     * 0.05 gives -2.
     */
    public static int getDegree(double number) {
        int degree = 0;
        double abs = Math.abs(number);
        if (abs == 0.0 || Double.isNaN(abs) || Double.isInfinite(abs)) {
            degree = 0;
        } else {
            while (abs >= Utils.pow10(degree + 1)) {
               degree++;
            }
            while (abs < Utils.pow10(degree)) {
              degree--;
            }
        }
        return degree;
    }
    /**
     * Smallest listed weight not below the interval, capped at 500; e.g. 37 gives 50 and 12 gives
     * 20.
     */
    public static int getUnitWeight(double interval) {
        return interval > 250
                ? 500
                : interval > 200
                ? 250
                : interval > 100
                ? 200
                : interval > 50
                ? 100
                : interval > 25
                ? 50
                : interval > 20
                ? 25
                : interval > 10
                ? 20
                : 10;
    }

   /**
    * Example: 370 has degree 2, so 370 / 10 = 37 maps to weight 50 and the step becomes 10 * 50 =
    * 500.
    */
   public static double roundStep(double step) {
        int stepDegree = getDegree(step);

        int stepInt = (int) (step / Utils.pow10(stepDegree - 1));
        int unitWeight = getUnitWeight(stepInt);

        return Utils.pow10(stepDegree - 1) * unitWeight;
    }
}
