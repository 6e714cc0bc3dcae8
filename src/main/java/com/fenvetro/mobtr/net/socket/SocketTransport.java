/*
 * Exchanges requests and responses with a server over a TCP socket. Requests are written directly
 * by the calling thread. A ReadingThread reads each batch of responses and hands it over through
 * the responses field, coordinated by two Condition objects: sendRequests signals
 * readResponsesMonitor after each write, while establishSession and readResponses signal
 * updateReponsesMonitor to let the next batch be published. An exception in the reading thread is
 * stored and rethrown by the next readResponses call.
 */
package com.fenvetro.mobtr.net.socket;

import com.fenvetro.mobtr.api.IterativeInputStream;
import com.fenvetro.mobtr.api.IterativeOutputStream;
import com.fenvetro.mobtr.api.Marshaller;
import com.fenvetro.mobtr.api.MarshallerParams;
import com.fenvetro.mobtr.api.MarshallerParamsStorer;
import com.fenvetro.mobtr.net.Condition;
import com.fenvetro.mobtr.net.SessionParamProvider;
import com.fenvetro.mobtr.net.SessionTransport;
import com.fenvetro.mobtr.net.SessionTransportListener;
import com.fenvetro.mobtr.net.TransportException;
import com.fenvetro.mobtr.util.ArrayList;
import com.fenvetro.mobtr.util.List;

import java.io.IOException;
import java.net.Socket;

public class SocketTransport implements SessionTransport {

    private final Condition readResponsesMonitor = new Condition();
    private final Condition updateReponsesMonitor = new Condition();

    private IterativeInputStream input;
    private IterativeOutputStream output;
    private Marshaller marshaller;
    private String host;
    private int port;
    private Socket socket;
    private final SessionParamProvider param;

    private SessionTransportListener listener;
    private ReadingThread rthread;
    private boolean isWaitingForResponse;

    private List responses;
    private Exception readingException;

    /**
     * The address is split at the first colon, so "srv:9000" gives host "srv" and port 9000. A
     * missing colon throws IllegalArgumentException, and a port that is not numeric throws
     * NumberFormatException.
     */
    public SocketTransport(SessionParamProvider param) {
	this.param = param;
	String socketAddress = param.getSocketAddress();
	int colon = socketAddress.indexOf(":");
	if (colon == -1)
	    throw new IllegalArgumentException();
	host = socketAddress.substring(0, colon);
	port = Integer.parseInt(socketAddress.substring(colon + 1));
    }

    public boolean isSessionEstablished() {
	return socket != null && socket.isConnected();
    }

    public boolean establishSession() throws TransportException {
	// A transport can be connected only once until closeSession clears socket.
	if (socket != null)
	    throw new IllegalStateException();
	Exception ex = null;
	try {
	    socket = new Socket(host, port);
            output = new IterativeOutputStream(socket.getOutputStream());
            input = new IterativeInputStream(socket.getInputStream());
            marshaller = param.getMarshaller();
	    // The marshaller parameters are written ahead of any request.
	    MarshallerParams params = marshaller.getParams();
	    MarshallerParamsStorer.writeParams(output, params);
	    output.next();

	    responses = null;
	    // The published batch is cleared and the update monitor signalled before the reader
	    // starts, so its first batch can be handed over.
	    updateReponsesMonitor.signal();
	    rthread = new ReadingThread(this);
	    rthread.start();
	} catch (IOException e) {
	    ex = e;
	    // closeSession releases whatever was opened before the failure; the exception is then
	    // wrapped in a TransportException.
	    closeSession();
	}
	if (ex != null)
	    throw new TransportException("Connection failed", ex);
	readingException = null;
	// On success this always returns true; failure is reported only by an exception.
	return true;
    }

    public void closeSession() {
	try {
	    if (socket != null) {
		try {
		    // Input and output are shut down first, and close runs even if shutting them down
		    // throws; any IOException is printed and swallowed.
		    socket.shutdownInput();
		    socket.shutdownOutput();
		} finally {
		    socket.close();
		}
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
	socket = null;
	readingException = null;
	marshaller = null;
	if (rthread != null) {
	    // Calls the ReadingThread override, which also sets its own flag that the read loop
	    // checks.
	    rthread.interrupt(); // try interrupt
	    rthread = null;
	}
    }

    public void startNegotiation() throws TransportException {
    }

    public void endNegotiation() {
    }

    public void sendRequests(List pending_reqs) throws TransportException {
	// An empty heartbeat is skipped while an earlier request still awaits its response.
	if (pending_reqs.size() == 0 && isWaitingForResponse)
	    return;
        try {
            isWaitingForResponse = true;
            marshaller.writeObjects(pending_reqs, output);
            output.next();
            // Wakes the reading thread, which waits on this monitor before each read.
            readResponsesMonitor.signal();
        } catch (IOException e) {
            closeSession();
            throw new TransportException("Failed to send requests", e);
        }
    }

    public List readResponses() throws TransportException {
        // A failure recorded by the reading thread is reported here, before any batch is taken.
        if (readingException != null)
            throw new TransportException("Cannot read responses", readingException);
	synchronized (updateReponsesMonitor) {
	    List result = responses;
	    // Returns null when no batch is ready; isWaitingForResponse is cleared only when a batch
	    // is taken.
	    if (responses != null) {
		responses = null;
		isWaitingForResponse = false;
	    }
	    updateReponsesMonitor.signal();
	    return result;
	}
    }

    public void setSessionTransportListener(SessionTransportListener listener) {
	this.listener = listener;
    }

    private static class ReadingThread extends Thread {

	private final SocketTransport owner;

	/**
	 * This flag backs the overridden isInterrupted, which the loop uses in place of Thread's own
	 * interrupt status.
	 */
	private boolean isInterrupted;
	private ArrayList newResponses;

	private ReadingThread(SocketTransport transport) {
	    this.owner = transport;
	    isInterrupted = false;
	    newResponses = new ArrayList();
	}

	public boolean isInterrupted() {
	    return isInterrupted;
	}

	public void interrupt() {
	    isInterrupted = true;
	    super.interrupt();
	}

	public void run() {
	    try {
		while (!isInterrupted()) {
		    // Waits on readResponsesMonitor, which sendRequests signals after each write, then
		    // checks the flag again in case closeSession interrupted it.
		    owner.readResponsesMonitor.await(0); // indefinite
		    if (isInterrupted())
			throw new InterruptedException("Reading thread interrupted");
                        owner.input.next();
                        owner.marshaller.readObjects(newResponses, owner.input);

                        // Publishes the batch as owner.responses after waiting on
                        // updateReponsesMonitor, which readResponses signals after taking the
                        // previous batch, then notifies the listener if one is set.
                        synchronized (owner.updateReponsesMonitor) {
                            owner.updateReponsesMonitor.await(0); // indefinite
                            owner.responses = newResponses.removeAll();
			    if (owner.listener != null)
				owner.listener.onResponseAvailable();
			}
		    }
                } catch (Exception e) {
                    // stored here and rethrown by readResponses()
		    owner.readingException = e;
		}
	    }
	}
}
