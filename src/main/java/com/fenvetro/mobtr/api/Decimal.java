/*
 * Static helpers encode doubles into the packed int form, decode it, format, parse and compare it;
 * the instance form only wraps one packed int. The tables built in the static block drive every
 * conversion: MULTIPLIERS[scale] is 10^(9 - scale) and DIVISORS holds its reciprocal, so no method
 * computes powers at run time.
 */
package com.fenvetro.mobtr.api;

/**
 * This class implements floating-point decimal numbers. Internally it's stored as 32-bit integer.
 * The number is decimal = mantissa * 10 ^ (9 - power). Power is stored in low 4-bits as unsigned and mantissa is
 * stored in high 28-bits as signed integer. Power 0 denotes NaN and infinities.
 */
public class Decimal implements Comparable {
    private static final long serialVersionUID = 1418802680507197887L;

    public static final String NAN_STRING = "N/A";
    public static final String POSITIVE_INFINITY_STRING = "Inf";
    public static final String NEGATIVE_INFINITY_STRING = "-Inf";

    public static final int ZERO = 1;
    public static final int NaN = 0;
    public static final int POSITIVE_INFINITY = 16;
    public static final int NEGATIVE_INFINITY = -16;
    public static final int MAX_VALUE = 2147483633;
    public static final int MIN_VALUE = -2147483631;

    public static boolean isNaN(final int dec)                  { return dec == NaN; }
    public static boolean isInfinite(final int dec)             { return (dec & 0xF) == 0 && dec != NaN; }
    public static int sign(final int dec)                       { final int mnt = dec >> 4; return mnt == 0 ? 0 : (mnt > 0 ? 1 : -1); }
    /**
     * Flips the mantissa bits and adds one unit above the scale bits, which negates the mantissa
     * and keeps the scale; 1.5 (mantissa 15, scale 10) becomes mantissa -15 at scale 10.
     */
    public static int neg(final int dec)                        { return (dec ^ ~0xF) + 0x10; }
    public static int abs(final int dec)                        { return (dec < 0) ? neg(dec) : dec; }
    public static double toDouble(final int dec)                { final int mnt = dec >> 4, sz = dec & 0xF; return sz <= 9 ? mnt * MULTIPLIERS[sz] : (double) mnt / DIVISORS[sz]; }
    /**
     * Starts at the finest scale 15 and coarsens until the magnitude fits under MAX_MANTISSA; the
     * infinite MULTIPLIERS[0] stops the search, and ending there yields an infinity. The rounded
     * mantissa then drops trailing zeros, so 1.5 gives 1500000 at scale 15, reduced to 15 at scale
     * 10, and a value rounding to 0 becomes ZERO.
     */
    public static int compose(final double dbl)                 { int num = 0; if (!Double.isNaN(dbl)) { int sz = MULTIPLIERS.length - 1; final double adbl = dbl >= 0 ? dbl : -dbl; double dbl2 = adbl / MAX_MANTISSA; for (; dbl2 > MULTIPLIERS[sz]; --sz); if (sz == 0) num = dbl > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY; else { int mnt = (int) Math.floor(dbl / MULTIPLIERS[sz] + 0.5); if (mnt == 0) num = ZERO; else { for (; sz > 1 && mnt % 10 == 0; --sz, mnt /= 10); num = (mnt << 4) | sz; } } } return num; }
    /**
     * Same search, but the scale starts at max_sz + 9 (clamped to 0..15) and trailing zeros are
     * dropped only down to min_sz + 9 (at least 1), so both arguments count digits after the
     * point; a zero mantissa stays at that lowest scale instead of becoming ZERO.
     */
    public static int compose(final double dbl, int min_sz, int max_sz)  { int num = 0; if (!Double.isNaN(dbl)) { int sz = Math.min(MULTIPLIERS.length - 1, Math.max(0, max_sz + ZERO_PRECISION)); final double adbl = dbl >= 0 ? dbl : -dbl; double dbl2 = adbl / MAX_MANTISSA; for (; dbl2 > MULTIPLIERS[sz]; --sz); if (sz == 0) num = dbl > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY; else { int mnt = (int) Math.floor(dbl / MULTIPLIERS[sz] + 0.5); min_sz = Math.max(1, min_sz + ZERO_PRECISION); for (; sz > min_sz && mnt % 10 == 0; --sz, mnt /= 10); num = (mnt << 4) | sz; } } return num; }

    public static String toString(final int dec) {
        final int sz=dec&0xF;
        if(sz==0) return dec==NaN?NAN_STRING:(dec>0?POSITIVE_INFINITY_STRING:NEGATIVE_INFINITY_STRING);
        int mnt=dec>>4;

        if(sz<=9) {
            // Whole-number scales multiply out in long arithmetic; for example, mantissa 5 at
            // scale 7 prints as 500.
            final long lres=(long)mnt*(long)MULTIPLIERS[sz];
            return (int)lres==lres?Integer.toString((int)lres):Long.toString(lres);
        } else {
            final StringBuffer sb=new StringBuffer(15);
            if(mnt<0) {
                sb.append('-');
                mnt=-mnt;
            }
            final int num=mnt;
            // The integer part is en; fr is the mantissa minus en rescaled, left-padded with zeros
            // to scale - 9 digits, so mantissa -5 at scale 11 gives en 0, fr 5 and one pad zero,
            // printing "-0.05".
            final int en=(int)Math.floor(num*MULTIPLIERS[sz]+4e-07);
            final int fr=num-(int)Math.floor(en/MULTIPLIERS[sz]+0.5);
            sb.append(Integer.toString(en));
            sb.append('.');
            final String fs=Integer.toString(fr);
            for(int k=sz-ZERO_PRECISION-fs.length();--k>=0;) sb.append('0');
            sb.append(fs);
            return sb.toString();
        }
    }

    public static int parse(final String str) throws NumberFormatException {
        return compose(Double.parseDouble(str));
    }

    public static int compare(final int dec1, final int dec2) {
        int cmp=0;
        if(dec1!=dec2) {
            // NaN sorts above every other value; otherwise the difference is measured in units of
            // the finest scale (10^-6) and counts as equal within half a unit, so 15 at scale 10
            // and 150 at scale 11 compare as 0, although equals, which checks the raw int, calls
            // them different.
            if(dec1==NaN) cmp=1;
            else if(dec2==NaN) cmp=-1;
            else {
                final double d=(toDouble(dec1)-toDouble(dec2))/MULTIPLIERS[MULTIPLIERS.length-1];
                if(d>0.5) cmp=1;
                else if(d<-0.5) cmp=-1;
            }
        }
        return cmp;
    }

    protected final int decimal;

    public Decimal(final int dec) {
        this.decimal=dec;
    }

    public Decimal(final String str) throws NumberFormatException {
        this.decimal=parse(str);
    }

    public byte byteValue() { return (byte)intValue(); }

    public short shortValue() { return (short)intValue(); }

    public int intValue() { return (int)doubleValue(); }

    public long longValue() { return (long)doubleValue(); }

    public float floatValue() { return (float)doubleValue(); }

    public double doubleValue() { return toDouble(decimal); }

    public String toString() { return toString(decimal); }

    public int hashCode() { return decimal; }

    public boolean equals(final Object obj) { return obj==this || (obj instanceof Decimal && decimal==((Decimal)obj).decimal); }

    public int compareTo(final Object obj) {
        // A non-Decimal argument fails the cast with ClassCastException.
        return obj == this ? 0 : compare(this.decimal, ((Decimal) obj).decimal);
    }

    private static final int ZERO_PRECISION = 9;
    private static final double MAX_MANTISSA = 134217727.4;
    private static final double MULTIPLIERS[] = new double[16];
    private static final double DIVISORS[] = new double[16];

    static {
        MULTIPLIERS[0] = Double.POSITIVE_INFINITY;
        double mul = 100000000.0;
        for (int k = 1; k <= ZERO_PRECISION; ++k, mul /= 10.0) {
            MULTIPLIERS[k] = mul;
            DIVISORS[k] = 1.0 / mul;
        }
        mul = 10.0;
        for (int k = ZERO_PRECISION + 1; k < MULTIPLIERS.length; ++k, mul *= 10.0) {
            MULTIPLIERS[k] = 1.0 / mul;
            DIVISORS[k] = mul;
        }
    }

    /**
     * Gives the digits after the point implied by the scale, negative for whole-number scales; NaN
     * and the infinities give -9.
     */
    public static int getPrecision(int decimal) {
        return (decimal & 0xF) - ZERO_PRECISION;
    }
}
