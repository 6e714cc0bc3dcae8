/*
 * Preference list item carrying a string index fixed at construction, with the parent's
 * context-only and layout-plus-context constructors.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;

public abstract class AbstractIndexedItem extends AbstractPreferenceListItem {
    private String index;

    public AbstractIndexedItem(String index, Context c) {
        super(c);
        this.index = index;
    }

    public AbstractIndexedItem(String index, int layoutId,Context c){
        super(layoutId,c);
        this.index = index;
    }

    public String getIndex(){
        return index;
    }
}
