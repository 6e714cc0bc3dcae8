/*
 * Signals transport failures and keeps the underlying cause in its own field, read back through
 * getParentException.
 */
package com.fenvetro.mobtr.net;

/**
 * Connection related exception for response readers
 */
public class TransportException extends Exception {

    /**
     * Kept apart from Exception's own cause, so getCause does not return it; it stays null with
     * the message-only constructor.
     */
    private Throwable transportCause;

    public TransportException(String mes) {
	super(mes);
    }

    public TransportException(String mes, Throwable cause) {
        super(mes);
	this.transportCause = cause;
    }

    public Throwable getParentException() {
        return transportCause;
    }
}
