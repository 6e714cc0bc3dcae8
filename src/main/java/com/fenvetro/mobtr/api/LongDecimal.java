/*
 * Packs a decimal into a long: the upper 60 bits hold a signed mantissa and the low 4 bits an
 * index into MULTIPLIERS, so the value is mantissa × MULTIPLIERS[index]. Index 9 means units, 10
 * to 15 one to six decimal places, and 1 to 8 powers of ten above one. Index 0 marks NaN (the
 * all-zero long) and infinities by sign. Static methods convert from double or text and back;
 * instances wrap one packed value.
 */
package com.fenvetro.mobtr.api;

public class LongDecimal {
	// ========== STATIC UTIL ==========

	public static final long NaN = 0;
	public static final long POSITIVE_INFINITY = 16;
	public static final long NEGATIVE_INFINITY = -16;
	public static final long MIN_VALUE = -9223372036854775791L;
	public static final long MAX_VALUE = 9223372036854775793L;

	public static final long ZERO = 1;

	public static boolean isNaN(long decimal) {
		return decimal == NaN;
	}

	public static boolean isInfinite(long decimal) {
		return (decimal & 15) == 0 && decimal != NaN;
	}

	public static int sign(long decimal) {
		long v = decimal >> 4;
		return v == 0 ? 0 : v > 0 ? 1 : -1;
	}

	public static long neg(long decimal) {
		// XOR with -16 inverts the mantissa bits and keeps the index, and adding 16 completes
		// two's-complement negation: 250 (mantissa 15, index 10) becomes -230 (mantissa -15, index
		// 10).
		return (decimal ^ -16) + 16;
	}

	public static long abs(long decimal) {
		return decimal < 0 ? neg(decimal) : decimal;
	}

	private final static double MAX_MANTISSA = (1L << 59) - 1;

	private static final int ZERO_PRECISION = 9;

	private static final double MULTIPLIERS[] = {
		/*  0 */Double.POSITIVE_INFINITY,
		/*  1 */1.00e+08,
		/*  2 */1.00e+07,
		/*  3 */1.00e+06,
		/*  4 */1.00e+05,
		/*  5 */1.00e+04,
		/*  6 */1.00e+03,
		/*  7 */1.00e+02,
		/*  8 */1.00e+01,
		/*  9 */1.00e+00,
		/* 10 */1.00e-01,
		/* 11 */1.00e-02,
		/* 12 */1.00e-03,
		/* 13 */1.00e-04,
		/* 14 */1.00e-05,
		/* 15 */1.00e-06};

	public static double toDouble(long decimal) {
		return (decimal >> 4) * MULTIPLIERS[(int)(decimal & 15)];
	}

	public static long compose(double value) {
		if (Double.isNaN(value))
			return NaN;
		int power = MULTIPLIERS.length - 1;
		// The loop coarsens from the finest scale until |value| / multiplier is at most
		// MAX_MANTISSA; reaching index 0 means no scale fits.
		double v = (value >= 0 ? value : -value) / MAX_MANTISSA;
		while (v > MULTIPLIERS[power])
			power--;

		if (power == 0)
			return value > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
		// Rounds half up. For 1.5 the index stays 15, giving 1500000, which the zero-stripping
		// loop shortens to 15 at index 10, so the result is (15 << 4) | 10 = 250.
		long mantissa = (long)Math.floor(value / MULTIPLIERS[power] + 0.5);

		if (mantissa == 0)
			return ZERO;
		while (power > 1 && mantissa % 10 == 0) { //eliminate unnecessary zeroes at the end
			power--;
			mantissa /= 10;
		}
		return (mantissa << 4) | power;
	}

	public static long compose(double value, int min_prec, int max_prec) {
		if (Double.isNaN(value))
			return NaN;
		// The search starts at the scale for max_prec places, clamped to 0..15, and zeros are
		// stripped only down to min_prec places: 1.5 with 2 and 4 gives 15000 at index 13,
		// stripped to 150 at index 11.
		int power = Math.min(MULTIPLIERS.length - 1, Math.max(0, max_prec + ZERO_PRECISION));
		double v = (value >= 0 ? value : -value) / MAX_MANTISSA;
		while (v > MULTIPLIERS[power])
			power--;

		if (power == 0)
			return value > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
		long mantissa = (long)Math.floor(value / MULTIPLIERS[power] + 0.5);

		int power_limit = Math.max(1, min_prec + ZERO_PRECISION);
		while (power > power_limit && mantissa % 10 == 0) { //eliminate unnecessary zeroes at the end
			power--;
			mantissa /= 10;
		}
		return (mantissa << 4) | power;
	}

	public static String toString(long decimal) {
		int power = (int)(decimal & 15);
		if (power == 0)
			return decimal == 0 ? NAN_STRING : decimal > 0 ? POSITIVE_INFINITY_STRING : NEGATIVE_INFINITY_STRING;
		long value = decimal >> 4;
		if (power <= ZERO_PRECISION) {
			long lv = value * (long)MULTIPLIERS[power];
			return Long.toString(lv);
		}

		StringBuffer sb = new StringBuffer(15);

		if (value < 0) {
			sb.append('-');
			value = -value;
		}

		// The small addend keeps the floor from falling one short; for mantissa 5 at index 12 the
		// integer part is 0 and the fraction 5, padded to 0.005.
		long integer = (long)Math.floor(value * MULTIPLIERS[power] + 4.0E-7);
		int fraction = (int)(value - (long)Math.floor(integer / MULTIPLIERS[power] + 0.5));

		sb.append(Long.toString(integer));
		sb.append('.');

		String s = Integer.toString(fraction);
		int i = power - ZERO_PRECISION - s.length();
		while (--i >= 0)
			sb.append('0');

		sb.append(s);

		return sb.toString();
	}

	public static long parse(String s) throws NumberFormatException {
		return compose(Double.parseDouble(s));
	}

	public static int compare(long a, long b) {
		int i = 0;
		if (a != b) {
			if (a == NaN)
				i = 1;
			else if (b == NaN)
				i = -1;
			else { // neither a nor b is NaN
				// NaN sorts above everything; other values count as equal within half of 10^-6, so
				// one number encoded at different scales compares equal.
				double delta = (toDouble(a) - toDouble(b)) / MULTIPLIERS[MULTIPLIERS.length - 1];
				if (delta > 0.5)
					i = 1;
				else if (delta < -0.5)
					i = -1;
			}
		}
		return i;
	}

	public static final String NAN_STRING = "N/A";
	public static final String POSITIVE_INFINITY_STRING = "Inf";
	public static final String NEGATIVE_INFINITY_STRING = "-Inf";

	// ========== INSTANCE ==========

	// ------ Core object implementation ------

	protected final long decimal;

	public LongDecimal(long decimal) {
		this.decimal = decimal;
	}

	public LongDecimal(String s) throws NumberFormatException {
		this.decimal = parse(s);
	}

	public byte byteValue() {
		return (byte)(int)toDouble(decimal);
	}

	public short shortValue() {
		return (short)(int)toDouble(decimal);
	}

	public int intValue() {
		return (int)toDouble(decimal);
	}

	public long longValue() {
		return (long)toDouble(decimal);
	}

	public float floatValue() {
		return (float)toDouble(decimal);
	}

	public double doubleValue() {
		return toDouble(decimal);
	}

	public String toString() {
		return toString(decimal);
	}

	public int hashCode() {
		return (int)(decimal ^ decimal >>> 32);
	}

	public int compareTo(Object obj) {
		return obj == this ? 0 : compare(decimal, ((LongDecimal)obj).decimal);
	}

	// ------ Additional custom methods of LongDecimal ------

	public static int getPrecision(long value) {
		// Index 12 gives 3, index 9 gives 0, coarser scales negative values.
		return (int)((value & 15) - ZERO_PRECISION);
	}
}
