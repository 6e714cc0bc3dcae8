/*
 * Keeps transfer objects in a Hashtable by id, so storing an id again overwrites it, unknown ids
 * load as null, and cleanCache always returns true.
 */
package com.fenvetro.mobtr.model;

import com.fenvetro.mobtr.api.TransferObject;

import java.util.Hashtable;

public class MemoryCacheStorer implements CacheStorer {

    private final Hashtable objects = new Hashtable();

    public void storeObject(TransferObject object, String id) {
        objects.put(id, object);
    }

    public TransferObject loadObject(String id) {
        return (TransferObject)objects.get(id);
    }

    public boolean cleanCache() {
        objects.clear();
        return true;
    }
}
