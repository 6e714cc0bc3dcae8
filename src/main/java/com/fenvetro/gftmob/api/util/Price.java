package com.fenvetro.gftmob.api.util;

import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.LongDecimal;

/*
 * Breaks a price into 3 groups - price groups
 */
public class Price {

  private String firstPart;
  private String pipsPart;
  private String precisionPart;

  private int pointPrecision;

  private int price;
  private long priceL;

  public Price(int price, int pointPrecision) {
    this.setPrice(price, pointPrecision);
  }

  public void setPrice(int price, int pointPrecision) {
    // Resets the long price; recalculate uses priceL instead whenever LongDecimal.isNaN reports it
    // holds a value.
    this.priceL = 0L;
    this.price = price;
    this.pointPrecision = pointPrecision;
    this.recalculate();
  }

  public void setPriceL(long priceL, int pointPrecision) {
    // 0 is Decimal.NaN, so the int field holds no price while the long one is used.
    this.price = 0;
    this.priceL = priceL;
    this.pointPrecision = pointPrecision;
    this.recalculate();
  }

  /**
   * Recalculate price groups.
   * Does split of price string by three parts.
   * First part. Everything before the pips part.
   * Pips Part. Two digits ending at the point precision (the decimal point is not counted as a digit).
   * Precision Part. Rest digits.
   * The string is taken from {@link LongDecimal} when the long price is set, otherwise from {@link Decimal}.
   */
  private void recalculate() {
    // get string representation of price
    String s = Decimal.toString(this.price);
    if (!LongDecimal.isNaN(this.priceL))
      s = LongDecimal.toString(this.priceL);

    int firstEnd = s.indexOf('.');
    firstEnd = firstEnd < 0 ? s.length() : firstEnd;

    // first digit of precision part
    int precEnd = firstEnd + this.pointPrecision;
    // The extra 1 skips the decimal point. For "1.23456" and precision 4, precEnd is 6, giving
    // "1.23", "45", "6". A negative precision counts left of the point: "12345" and -2 give "1",
    // "23", "45".
    precEnd = (this.pointPrecision >= 0) ? precEnd + 1 : precEnd;
    precEnd = Math.max(0, precEnd);
    // Clamped so substring stays in range; short strings yield fewer than two pips digits.
    precEnd = Math.min(precEnd, s.length());

    // first digit of pips part
    int pipsStart = Math.max(precEnd - 2, 0);

    this.firstPart = s.substring(0, pipsStart);
    this.pipsPart = s.substring(pipsStart, precEnd);

    // pips has decimal - we must move its start back by 1
    if (this.pipsPart.indexOf('.') > -1) {
      // For "1.2345" and precision 1 the pips would be ".2"; moving back gives "1.2", so the point
      // never starts the pips part.
      pipsStart--;
      pipsStart = Math.max(0, pipsStart);
      this.pipsPart = s.substring(pipsStart, precEnd);
      this.firstPart = s.substring(0, pipsStart);

    }
    this.precisionPart = s.substring(precEnd);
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

  public String getSignificant() {
    final StringBuffer significant = new StringBuffer();
    significant.append(firstPart);
    significant.append(pipsPart);
    return significant.toString();
  }

}
