/*
 * Builds HTML and CSS templates for web-based text, with the font choice following
 * TypefaceManager.isEnabled. updateWebStyles rebuilds the two key-item templates from the current
 * flag and is called from TypefaceManager.init; until it runs, their getters return null.
 * unescapeText turns a fixed set of HTML entities back into characters.
 */
package com.evveto.forextrader.utils;

/**
 * For web pages styles
 */
public class WebStylesUtils
{
    /**
     * The %s takes the body font family: the light custom font when enabled, Helvetica otherwise.
     */
    private static final String cstrCSSBodyStyleTemplate = "body {font-family: %s;font-size: 13px; text-align: justify; color: black;}";

    /**
     * The single %s is the date text.
     */
    public static final String cstrDateItemDivTemplate = "<font color='#656565' size='2'>%s</font><br/><p>";

    public static final String cstrEventBodyBGColor =       "#E9E9E9";
    public static final String cstrNewsBodyBGColor =        "#ffffff";

    private static String cstrKeyItemBodyTemplate;
    private static String cstrKeyItemDivTemplate;

    public static void updateWebStyles()
    {
        boolean isEnabled = TypefaceManager.isEnabled();
        String fontAttribute = isEnabled ? " face='" + TypefaceManager.cstrGothamNarrowMedium + "' " : " ";

        // Two %s slots, in order: the body background color, then the body content.
        cstrKeyItemBodyTemplate = "<html><header>" + getCstrKeyItemHeaderStyleTemplate() + "</header><body bgcolor='%s' id='bodyID'>%s</body></html>";
        // Slots are the title, then the text; the spaces around fontAttribute keep the tag valid
        // either way, e.g. when disabled it reads <font color='black' size='3'>.
        cstrKeyItemDivTemplate = "<font" +fontAttribute+ "color='black' size='3'><b>%s</b></font><p><br/>%s<p><br/>";

    }

    public static String getCstrKeyItemBodyTemplate() { return cstrKeyItemBodyTemplate; }

    public static String getCstrKeyItemDivTemplate() { return cstrKeyItemDivTemplate; }

    public static String getCstrKeyItemHeaderStyleTemplate()
    {
        boolean isEnabled = TypefaceManager.isEnabled();

        String cstrCSSBodyStyle = String.format(cstrCSSBodyStyleTemplate,
                isEnabled ? TypefaceManager.cstrGothamNarrowLight : "Helvetica");

        // When enabled, @font-face rules for the medium, light and book weights come before the
        // body rule that refers to the light family.
        String cstrKeyItemHeadTemplate = "<style type=\"text/css\">" +
                (isEnabled ? TypefaceManager.cstrCSSFontStyleGNMedium + TypefaceManager.cstrCSSFontStyleGNLight + TypefaceManager.cstrCSSFontStyleGNRegular : "") +
                cstrCSSBodyStyle +
                "</style>";

        return cstrKeyItemHeadTemplate;
    }

    /**
     * Returns null for null. &amp; is replaced after &lt; and &gt;, so "&amp;lt;" becomes "&lt;",
     * not "<". The newline pass runs once, so four newlines become three. trim also strips spaces
     * that came from &nbsp; at either end.
     */
    public static String unescapeText(String escapedText) {
        if (escapedText == null)
            return null;

        String unescapedText = escapedText;
        // Only the listed named entities are handled, so numeric forms such as &#39; pass through
        // unchanged, and curly quotes become straight ASCII quotes.
        return unescapedText.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&ldquo;", "\"") // Left double quote
                .replace("&rdquo;", "\"") // Right double quote
                .replace("&apos;", "'")
                .replace("&lsquo;", "'")
                .replace("&rsquo;", "'")
                .replace("&trade;", "\u2122")
                .replace("&ndash;", "\u2013")
                .replace("&copy;", "©")
                .replace("&reg;", "®")
                .replace("&euro;", "\u20ac")
                    .replace("\n\n\n", "\n\n").trim();
    }
}
