package com.fenvetro.mobtr.net;

/**
 * Creates a transport that tries the transports of all delegate factories
 * in order until one of them establishes a session.
 * 
 * @see SessionTransportComposite
 */
public class SessionTransportFactoryComposite implements SessionTransportFactory {

    private final SessionTransportFactory[] delegates;

    public SessionTransportFactoryComposite(SessionTransportFactory[] delegates) {
	if (delegates.length == 0)
	    throw new IllegalArgumentException();
	this.delegates = delegates;
    }

    /**
     * Creates one transport per delegate factory, in the same order and all up front, though only
     * one stays in use once a session is established.
     */
    public SessionTransport createTransport(SessionParamProvider param) {
	SessionTransport[] sessions = new SessionTransport[delegates.length];
	for (int i = 0; i < delegates.length; ++i) {
	    sessions[i] = delegates[i].createTransport(param);
	}
	return new SessionTransportComposite(sessions);
    }
}
