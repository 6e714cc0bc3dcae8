/*
 * Measures and draws one axis value: a price is split into a significant part in font size 0 and a
 * precision part in font size 1 with a density-scaled gap, while any other value is drawn as one
 * Decimal string. init must run before getWidth or draw, and getWidth adds the same parts and gap
 * that draw advances by, so measurement and drawing agree. Both methods leave the font size at 0.
 */
package gft.wap.chartlib;

import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.ForexTraderApplication;

public class ValueLabel {


    private boolean isPrice;
    private Price price;
    private ChartGraphics graphics;
    private int decimalValue;

    private static final int PARTS_OFFSET = 2;

    public void init(ChartGraphics graphics, int value, boolean isPrice, int pointPrecision) {
        this.graphics = graphics;
        this.decimalValue = value;
        this.isPrice = isPrice;
        // The Price object is built only for price labels, and getWidth and draw read it only on
        // that path.
        if (this.isPrice()) {
            price = new Price(value, pointPrecision);
        }
    }

    protected boolean isPrice() {
        return isPrice;
    }

    public int getWidth() {
        int width;
        if (isPrice()) {
            String text1 = price.getSignificant();
            String text2 = price.getPrecisionPart();
            graphics.setFontSize(0);
            width = graphics.getStringWidth(text1);
            // The gap between the parts scales with the application's screen density.
            width += PARTS_OFFSET * ForexTraderApplication.density;
            graphics.setFontSize(1);
            width += graphics.getStringWidth(text2);
            graphics.setFontSize(0);

        } else {
            String priceString = Decimal.toString(decimalValue);
            width = graphics.getStringWidth(priceString);
        }
        return width;
    }

    public void draw(int x, int y) {
        if (isPrice()) {
            String pricePart1 = price.getSignificant();
            String pricePart2 = price.getPrecisionPart();

            graphics.setFontSize(0);
            int Y = y;
            int h = graphics.getStringAscent(pricePart1);

            // y moves down by the first part's ascent; drawPart subtracts each part's own ascent
            // again, so the first part starts at the original y and the second is placed so its
            // ascent ends on the same line.
            Y += h;
            y = Y;
            x += drawPart(pricePart1, x, y, 0);
            x += PARTS_OFFSET * ForexTraderApplication.density;
            drawPart(pricePart2, x, y, 1);
            graphics.setFontSize(0);
        } else {
            String text = Decimal.toString(decimalValue);
            graphics.drawString(x, y, text);
        }
    }

    /**
     * Returns the part's width so draw can advance x past it.
     */
    private int drawPart(String part, int x, int bottomY, int fontSize) {
        graphics.setFontSize(fontSize);
        int h = graphics.getStringAscent(part);
        graphics.drawString(x, bottomY - h, part);
        return graphics.getStringWidth(part);
    }

}
