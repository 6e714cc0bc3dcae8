/*
 * Log tag strings, each built on the common "GFT" prefix; UI_TAG, for example, is "GFT-UI".
 */
package com.evveto.forextrader.charts.fenvetro;

public class LogTags {
    public static final String BASE_TAG = "GFT";
    public static final String MOBTR_TAG = BASE_TAG + "-MOBTR";
    public static final String DATA_TAG = BASE_TAG + "-DATA";
    public static final String UI_TAG = BASE_TAG + "-UI";
}
