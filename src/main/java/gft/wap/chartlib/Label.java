/*
 * Pairs display text with a color. NEWLINE is a marker recognised by identity, so a newly built
 * empty label never counts as a newline.
 */
package gft.wap.chartlib;

public class Label {
    public static final Label NEWLINE  = new Label("", 0x00);
    public String text;
    public int color;

    public Label(String text, int color) {
        if (text == null)
            throw new NullPointerException();
        this.text = text;
        this.color = color;
    }

    public boolean isNewLine() {
        return NEWLINE == this;
    }
}
