package com.evveto.forextrader.charts.fenvetro;

/**
 * Following command pattern introduces basic operation on preference item.
 */
public interface PreferenceItemListener {
    /**
     * Called when item is processed (clicked or removed).
     *
     * @param item item that has been processed.
     */
    void itemProcessed(AbstractPreferenceListItem item);
}
