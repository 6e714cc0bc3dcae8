/*
 * Acts as a process-wide singleton that maps each LiveObject's id to the object and fans
 * registry-wide actions out to every registered object. The single change-request listener is
 * copied into each object on registration and whenever it changes. A change is followed by a
 * session reset and a pending-diff check. getState and setState move current responses through a
 * CacheStorer, and storeObjects writes each response as a diff against its empty form.
 */
package com.fenvetro.mobtr.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class LiveObjectRegistry {
    private static final LiveObjectRegistry INSTANCE = new LiveObjectRegistry();

    private ChangeRequestListener cr_listener;
    private final Hashtable objects = new Hashtable();

    public static LiveObjectRegistry getInstance() {
        return INSTANCE;
    }

    public LiveObject getLiveObject(String id) {
        return (LiveObject)objects.get(id);
    }

    public void register(LiveObject live_object) {
        // The listener is installed before the pending check, so a diff pending since construction
        // reaches the current listener. A second object with the same id replaces the first.
        live_object.setChangeRequestListener(cr_listener);
        objects.put(live_object.getId(), live_object);
        live_object.fireChangeRequestedIfNeeded();
    }

    public Vector getLiveObjects() {
        Vector res = new Vector(objects.size());
        for (Enumeration values = objects.elements(); values.hasMoreElements();)
            res.addElement(values.nextElement());
        return res;
    }

    public void setChangeRequestListener(ChangeRequestListener cr_listener) {
        // Only one non-null listener may be set; passing null first clears it so another can be
        // installed.
        if (this.cr_listener != null && cr_listener != null)
            throw new IllegalStateException("Change request listner is already set" +
                " -- it can be only one in the system!");
        this.cr_listener = cr_listener;
        for (Enumeration it = objects.elements(); it.hasMoreElements();) {
            LiveObject live_object = (LiveObject)it.nextElement();
            live_object.setChangeRequestListener(cr_listener);
        }
        // Resetting after the listener is on every object makes each object's next diff cover its
        // whole pending request.
        resetSession();
        if (cr_listener != null) {
            for (Enumeration it = objects.elements(); it.hasMoreElements();) {
                LiveObject live_object = (LiveObject)it.nextElement();
                live_object.fireChangeRequestedIfNeeded();
            }
        }
    }

    public void resetSession() {
        for (Enumeration it = objects.elements(); it.hasMoreElements();) {
            LiveObject live_object = (LiveObject)it.nextElement();
            live_object.resetSession();
        }
    }

    public boolean isEmpty() {
        for (Enumeration it = objects.elements(); it.hasMoreElements();) {
            LiveObject live_object = (LiveObject)it.nextElement();
            // With no registered objects this returns true; any object whose latest pending
            // request is non-empty makes it false.
            if (!live_object.getLastRequest().isEmpty())
                return false;
        }
        return true;
    }

    //this methods use for implement LoadState/SaveState functional on model level
    public CacheStorer getState() {
        CacheStorer state = new MemoryCacheStorer();
        Vector los = getLiveObjects();
        for (int i = 0; i < los.size(); i++) {
            LiveObject lo = (LiveObject)los.elementAt(i);
            lo.storeResponseState(state);
        }
        return state;
    }

    public void setState(CacheStorer storer) {
        Vector los = getLiveObjects();
        for (int i = 0; i < los.size(); i++) {
            LiveObject lo = (LiveObject)los.elementAt(i);
            lo.applyResponseState(storer);
        }
    }

    public void storeObjects(CacheStorer storer) {
        for (Enumeration it = objects.elements(); it.hasMoreElements();) {
            LiveObject live_object = (LiveObject)it.nextElement();
            live_object.storeResponseFinal(storer);
        }
    }
}
