/*
 * Splits a price's decimal string into a leading part, a pips part and a trailing precision part,
 * and each setter recomputes all three.
 */
package gft.wap.chartlib;

import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.LongDecimal;

public class Price {
    private int price;
    private long priceL;
    private String firstPart;
    private String pipsPart;
    private String precisionPart;
    private int pointPrecision;

    public Price(int price, int pipsShift) {
        setPrice(price, pipsShift);
    }

    public void setPrice(int price, int pipsShift) {
        priceL = 0;
        this.price = price;
        pointPrecision = pipsShift;
        recalculate();
    }
    public void setPriceL(long price, int pipsShift) {
        this.price = 0;
        priceL = price;
        pointPrecision = pipsShift;
        recalculate();
    }

    /**
     * Uses the long price's string instead of the int one unless LongDecimal.isNaN reports it as
     * NaN. The precision part starts pointPrecision characters past the dot, plus one more to skip
     * the dot when pointPrecision is not negative, and that index is clamped to the string. For
     * "1.23456" with precision 4 this gives "1.23", "45" and "6". If the two-character pips window
     * would hold the dot, it widens by one, so precision 1 gives "", "1.2" and "3456".
     */
    private void recalculate() {
        String strValue = Decimal.toString(price);
        if(!LongDecimal.isNaN(priceL)) {
            strValue = LongDecimal.toString(priceL);
        }
        int dotIndex = strValue.indexOf('.');
        if(dotIndex < 0)
            dotIndex = strValue.length();
        int precPartStartIndex = dotIndex + pointPrecision;
        if(pointPrecision >= 0) {
            precPartStartIndex ++;
        }
        precPartStartIndex = Math.max(0, precPartStartIndex);
        precPartStartIndex = Math.min(precPartStartIndex, strValue.length());
        int pipsStartIndex = Math.max(precPartStartIndex - 2, 0);
        firstPart = strValue.substring(0, pipsStartIndex);
        pipsPart = strValue.substring(pipsStartIndex, precPartStartIndex);
        if(pipsPart.indexOf('.') > -1) {
            pipsStartIndex--;
            pipsStartIndex = Math.max(0, pipsStartIndex);
            pipsPart = strValue.substring(pipsStartIndex, precPartStartIndex);
            firstPart = strValue.substring(0, pipsStartIndex);
        }
        precisionPart = strValue.substring(precPartStartIndex);
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getPipsPart() {
        return pipsPart;
    }

    public String getPrecisionPart() {
        return precisionPart;
    }

    /**
     * Joins the leading and pips parts and drops the precision part, e.g. "1.2345" for "1.23456"
     * at precision 4.
     */
    public String getSignificant() {
        return firstPart + pipsPart;
    }
}
