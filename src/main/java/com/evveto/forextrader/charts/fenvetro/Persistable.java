package com.evveto.forextrader.charts.fenvetro;

import android.content.SharedPreferences;

/**
 * This interface is for every object that should be saved/restored from preferences
 */
public interface Persistable {
    /**
     * The prefix namespaces every key, so save and restore must be called with the same prefix.
     */
    void save(SharedPreferences.Editor e, String prefix);
    void restore(SharedPreferences p, String prefix);
}
