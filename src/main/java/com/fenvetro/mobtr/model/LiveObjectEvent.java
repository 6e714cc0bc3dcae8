/*
 * Pairs a LiveObject with a type code, and in fire calls the LiveObjectListener method that
 * matches that code.
 */
package com.fenvetro.mobtr.model;

public class LiveObjectEvent {
    public static final int INACTIVE    = 0;
    public static final int UPTODATE    = 1;
    public static final int NOTUPTODATE = 2;
    public static final int DATACHANGED = 3;

    private LiveObject lo;
    private int type;

    /**
     * The type is not checked here; a bad code fails only when fire runs.
     */
    public LiveObjectEvent(LiveObject lo, int type) {
        this.lo = lo;
        this.type = type;
    }

    /**
     * see LiveObjectListener for more details
     */
    public void fire(LiveObjectListener listener) {
        switch(type) {
            case INACTIVE:
                listener.becomeInactive(lo);
                break;
            case UPTODATE:
                listener.becomeUpToDate(lo);
                break;
            case NOTUPTODATE:
                listener.becomeNotUpToDate(lo);
                break;
            case DATACHANGED:
                listener.dataChanged(lo);
                break;
            default:
                // Codes outside 0 through 3 have no listener method, so fire throws instead of
                // silently dropping the event.
                throw new IllegalArgumentException();
        }
    }
}
