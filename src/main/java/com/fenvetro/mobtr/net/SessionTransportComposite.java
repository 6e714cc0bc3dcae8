/*
 * Wraps several transports and uses the first one that establishes a session without throwing. All
 * other operations go to that chosen delegate, whose position is stored in index, where -1 means
 * none has been chosen.
 */
package com.fenvetro.mobtr.net;

import com.fenvetro.mobtr.util.List;

/**
 * @see SessionTransportFactoryComposite
 */
public class SessionTransportComposite implements SessionTransport {

    private final SessionTransport[] delegates;
    private int index = -1;

    private SessionTransportListener listener;

    public SessionTransportComposite(SessionTransport[] delegates) {
	if (delegates.length == 0)
	    throw new IllegalArgumentException();
	this.delegates = delegates;
    }

    public boolean isSessionEstablished() {
	// False while index is -1, both before any attempt and after every delegate has thrown.
	return index >= 0 && delegates[index].isSessionEstablished();
    }

    /**
     * Delegates are tried in order, and the first that does not throw ends the search and its
     * result is returned. For example, if delegate 0 throws and delegate 1 returns true, index
     * becomes 1 and true is returned. If every delegate throws, index is reset to -1 and the last
     * exception is rethrown. The listener is passed on only when the delegate returns true.
     */
    public boolean establishSession() throws TransportException {
	TransportException te = null;
	for (index = 0; index < delegates.length; ++index) {
	    boolean result = false;
	    boolean exceptionCaught = false;
	    try {
		if (delegates[index].establishSession()) {
		    delegates[index].setSessionTransportListener(listener);
		    result = true;
		}
	    } catch (TransportException e) {
		te = e;
		exceptionCaught = true;
	    }
	    if (!exceptionCaught)
		return result;
	}
	index = -1;
	throw te;
    }

    public void closeSession() {
	checkEstablished();
	delegates[index].closeSession();
    }

    public void startNegotiation() throws TransportException {
	checkEstablished();
	delegates[index].startNegotiation();
    }

    public void endNegotiation() {
	checkEstablished();
	delegates[index].endNegotiation();
    }

    public void sendRequests(List pending_reqs) throws TransportException {
	checkEstablished();
	delegates[index].sendRequests(pending_reqs);
    }

    public List readResponses() throws TransportException {
	checkEstablished();
	return delegates[index].readResponses();
    }

    public void setSessionTransportListener(SessionTransportListener listener) {
	this.listener = listener;
    }

    /**
     * Every operation except isSessionEstablished and setSessionTransportListener requires a
     * delegate to have been chosen, otherwise it throws IllegalStateException.
     */
    private void checkEstablished() {
	if (index < 0)
	    throw new IllegalStateException();
    }
}
