package com.fenvetro.mobtr.api;

import java.util.Hashtable;

/**
 * One entry of a BundleInputStream: its name and named parameters.
 */
public class BundleEntry {
    private final String name;
    private final Hashtable params = new Hashtable();

    public BundleEntry(String name) {
        this.name = name;
    }

    public void setParameter(String name, String value) {
        params.put(name, value);
    }
}
