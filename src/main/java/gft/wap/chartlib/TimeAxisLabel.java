/*
 * Holds one time-axis label: its text, the scale in seconds that ranks it against overlapping
 * labels, a pixel x position set during layout, and an offset counted in candle widths.
 */
package gft.wap.chartlib;

public class TimeAxisLabel {
    private String text;
    private int scale;
    private int xPos;
    private double offset;


    public TimeAxisLabel(String text, int length, int xPos) {
        this.text = text;
        this.scale = length;
        this.xPos = xPos;
    }

    public TimeAxisLabel(String text, int length, double offset) {
        this.text = text;
        this.scale = length;
        this.xPos = 0;
        this.offset = offset;
    }

    public double getOffset() {
        return offset;
    }

    public String getText() {
        return text;
    }

    public int getScale() {
        return scale;
    }

    public int getXPos() {
        return xPos;
    }

    public void setXPos(int xPos) {
        this.xPos = xPos;
    }
}
