/*
 * Keeps listeners in a copy-on-write array: add and remove build a new array under the lock and
 * swap the volatile reference. fireEvent reads that reference once and iterates its snapshot
 * without locking, so listeners added or removed during a dispatch only affect later dispatches.
 * Membership is tested with equals, so duplicates are ignored and removal can pass a separate but
 * equal object.
 */
package com.fenvetro.mobtr.model;

public class Listeners {
    private volatile Listener[] listeners = new Listener[0];

    public int size() {
        return listeners.length;
    }

    public synchronized void add(Listener listener) {
        // A stored null would make indexOf and fireEvent throw, so null is refused here.
        if (listener == null)
            throw new NullPointerException("Listener is null");
        if (indexOf(listener, listeners) == -1) {
            Listener[] listeners2 = new Listener[listeners.length + 1];
            System.arraycopy(listeners, 0, listeners2, 0, listeners.length);
            listeners2[listeners.length] = listener;
            listeners = listeners2;
        }
    }

    public synchronized boolean remove(Listener listener) {
        if (listener == null)
            throw new NullPointerException("Listener is null");
        int index = indexOf(listener, listeners);
        if (index != -1) {
            listeners = removeElementAt(index, listeners);
            return true;
        } else {
            return false;
        }
    }

    public void fireEvent(Object event) {
        // The local copy pins one array for the whole loop even if add or remove swaps the field
        // meanwhile.
        Listener[] listeners = this.listeners;
        for (int i = 0; i < listeners.length; i++)
            listeners[i].fireEvent(event);
    }

    private static int indexOf(Listener listener, Listener[] listeners) {
        int index = -1;
        for (int i = 0; i < listeners.length && index == -1; i++) {
            if (listeners[i].equals(listener))
                index = i;
        }
        return index;
    }

    private static Listener[] removeElementAt(int index, Listener[] listeners) {
        if (index >= listeners.length)
            throw new ArrayIndexOutOfBoundsException(index + " >= " +
                listeners.length);
        else if (index < 0)
            throw new ArrayIndexOutOfBoundsException(index);
        int result = 0;
        Listener[] newListeners;
        if (index >= 0)
            newListeners = new Listener[listeners.length - 1];
        else
            newListeners = listeners;
        result = index;
        if (result >= 0) {
            // Example: removing index 1 from [a, b, c] copies [a], then copies c into slot 1,
            // giving [a, c].
            System.arraycopy(listeners, 0, newListeners, 0, result);
            if (result < listeners.length - 1) {
                System.arraycopy(listeners, result + 1, newListeners,
                    result, listeners.length - result - 1);
            }
        }
        return newListeners;
    }
}
