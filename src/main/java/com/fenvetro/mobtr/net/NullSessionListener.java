/*
 * Implements every SessionListener callback by logging a warning with its arguments and doing
 * nothing else, apart from getDelay. A single package-private shared instance is returned by
 * getInstance, and its logger category comes from a by-name class lookup cached in cachedClass.
 */
package com.fenvetro.mobtr.net;

import com.fenvetro.mobtr.util.List;

import org.apache.log4j.Category;

class NullSessionListener implements SessionListener {
    static Class cachedClass;
    private static final Category log = Category.getInstance(cachedClass == null ? (cachedClass = loadClass ("com.fenvetro.mobtr.net.NullSessionListener")) : cachedClass);
    private static NullSessionListener INSTANCE = new NullSessionListener();

    static Class loadClass (java.lang.String param1) {
        try {
            return java.lang.Class.forName (param1);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError (e.getMessage());
        }
    }

    static NullSessionListener getInstance() {
        return INSTANCE;
    }

    public void establismentFailed(TransportException te) {
        log.warn("SessionListener.establismentFailed() event ignored: ", te);
    }

    /**
     * The exception is only logged; it is neither rethrown nor passed on.
     */
    public void unrecoverableError(RuntimeException e) {
        log.warn("SessionListener.unrecoverableError() event ignored: ", e);
    }

    public void establismentSucceded() {
        log.warn("SessionListener.establismentSucceded() event ignored");
    }

    public void sessionReset(TransportException te) {
        log.warn("SessionListener.sessionReset() event ignored: ", te);
    }

    public void setSessionNotResponding(boolean notResponding) {
        log.warn("SessionListener.setSessionNotResponding(" + notResponding + ") event ignored");
    }

    /**
     * String concatenation uses the list's toString, and a null list is printed as "null".
     */
    public void negotiationStarted(List requestDiffs) {
        log.warn("SessionListener.negotiationStarted(" + requestDiffs + ") ignored");
    }

    public void negotiationComplete(List responseDiffs) {
        log.warn("SessionListener.negotiationComplete(" + responseDiffs + ") ignored");
    }

    /**
     * Unlike the other callbacks, this one returns 0 without logging anything.
     */
    public int getDelay() {
        return 0;
    }
}
