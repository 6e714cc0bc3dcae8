package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.View;

import com.evveto.forextrader.ForexTraderApplication;

/**
 * Generic view holder. Each overridden class should realize setDataFromObject method.
 * If update object differ from holder object, getObjectFromUpdate should be overriden
 */
public abstract class GenericViewHolder<T> {
    private Context context;

    public GenericViewHolder(Context context, View parent) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected ForexTraderApplication getApp() {
        // This cast requires the application class to be ForexTraderApplication.
        return (ForexTraderApplication) context.getApplicationContext();
    }

    /**
     * The default throws. Subclasses must override it before setDataFromUpdate is called.
     */
    protected T getObjectFromUpdate(Object updateObject) {
        throw new UnsupportedOperationException(getClass().getName() + " doesn't support setDataFromUpdate!");
    }

    public void setDataFromUpdate(Object updateObject) {
        setDataFromObject(getObjectFromUpdate(updateObject));
    }

    public abstract void setDataFromObject(T object);
}
