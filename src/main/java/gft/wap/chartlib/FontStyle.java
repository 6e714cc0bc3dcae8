/*
 * Packs a font style into an int: bit 0x01 marks bold and the bits under mask 0x06 hold the size.
 */
package gft.wap.chartlib;

public class FontStyle {

    public static int FONT_STYLE_DEFAULT = 
            0x00;
    public static int FONT_STYLE_BOLD =
            0x01;
    public static int FONT_STYLE_SIZE_MASK =
            0x06;
    public static int FONT_STYLE_BIG =
            0x02;
    public static int FONT_STYLE_SIZE_UNDEFINED = 
            0x06;
    public static int FONT_STYLE_SMALL =
            0x04;

    public static boolean isBold(int style) {
        return (FONT_STYLE_BOLD & style) != 0;
    }

    /**
     * Compares only the size bits, so 0x03 is big and bold, while 0x06, the undefined size, is
     * neither big nor small.
     */
    public static boolean isBig(int style) {
        return (FONT_STYLE_SIZE_MASK & style) == FONT_STYLE_BIG;
    }

    public static boolean isSmall(int style) {
        return (FONT_STYLE_SIZE_MASK & style) == FONT_STYLE_SMALL;
    }

}
