/*
 * Sends the pending change requests of registered live objects through a SessionTransport and
 * applies the returned responses to those objects. dispatchRequests drives each round: it
 * establishes the session if needed, gathers the pending diffs, starts a watchdog timer, sends the
 * diffs and reads the responses. When responses arrive they are applied on the UI thread and the
 * watchdog is cancelled. Listener events go through the shared SessionListenerNotifier, which runs
 * them via the configured UISynchronizer; the timer task uses its own notifier instance.
 */
package com.fenvetro.mobtr.net;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.model.LiveObject;
import com.fenvetro.mobtr.model.LiveObjectRegistry;
import com.fenvetro.mobtr.util.ArrayList;
import com.fenvetro.mobtr.util.List;
import com.fenvetro.mobtr.util.UnmodifiableList;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * Sends pending change requests of live objects through the transport and
 * distributes the responses back to the live objects on the UI thread.
 * <p/>
 * Session events are reported to the {@link SessionListener} through the
 * configured {@link UISynchronizer}.
 */
class RequestDispatcher {

    private static Category log =
	    Category.getInstance(RequestDispatcher.class);

    /** 
     * Transport used to exchange requests and responses with the server.
     */
    private final SessionTransport transport;

    /**
     * Supplies the live objects and their pending diffs, and is told to reset its session whenever
     * the transport is dropped after a failure.
     */
    private final LiveObjectRegistry registry;

    /**
     * The recipient of the events
     */
    private SessionListener session_listener;

    private final boolean debug = false;

    /**
     * Held while responses are applied in ResponseDistributor.run; nothing else in this class
     * locks it.
     */
    private final Object mutex = new Object();

    /**
     * The shared notifier is created here, so session_notifier is never null once construction
     * ends.
     */
    public RequestDispatcher(SessionTransport transport, LiveObjectRegistry registry) {
	this.transport = transport;
	this.registry = registry;
	session_notifier = new SessionListenerNotifier();
    }

    public void setSessionListener(SessionListener listener) {
	this.session_listener = listener;
    }

    public void setUISynchronizer(UISynchronizer ui_sync) {
	this.ui_sync = ui_sync;
    }

    /**
     * Defaults to NullSynchronizer.getInstance() until setUISynchronizer replaces it; both event
     * delivery and response distribution go through it.
     */
    private UISynchronizer ui_sync = NullSynchronizer.getInstance();

    /**
     * One instance is shared by the dispatching thread; the watchdog timer uses its own. Each call
     * overwrites event_type and argument before running, so run() handles the values of the most
     * recent call. Events are dropped while no listener is set.
     */
    class SessionListenerNotifier implements Runnable {
        /**
         * These codes select the listener call made in run(); the argument each one needs is
         * listed there.
         */
        public static final int SESSION_RESET = 0;
        public static final int SESSION_ESTABLISHMENT_FAILED = 1;
        public static final int SESSION_ESTABLISHED = 2;
        public static final int SESSION_NOT_RESPONDING = 3;
        public static final int SESSION_RESPONDS_TIMELY = 4;
        public static final int NEG_STARTED = 5;
	public static final int NEG_COMPLETE = 6;

        private int event_type;
        private Object argument;

        private SessionListenerNotifier() {
        }

        /**
         * Runs the listener on the calling thread, skipping ui_sync; distributeResponses uses this
         * because it is already executing inside ui_sync.invokeAndWait.
         */
        public void notifySync(int event_type, Object argument) {
            this.event_type = event_type;
            this.argument = argument;
	    if (session_listener != null)
		run();
	}

        public void notify(int event_type, Object argument) {
            this.event_type = event_type;
            this.argument = argument;
	    if (session_listener != null) {
		ui_sync.invokeAndWait(this);
	    }
	}

        /**
         * SESSION_RESET and SESSION_ESTABLISHMENT_FAILED cast the argument to TransportException,
         * and the NEG_ events cast it to List; an unknown code does nothing.
         */
        public void run() {
            switch (event_type) {
            case SESSION_RESET:
                session_listener.sessionReset((TransportException)argument);
                break;
            case SESSION_RESPONDS_TIMELY:
                session_listener.setSessionNotResponding(false);
                break;
            case SESSION_NOT_RESPONDING:
                session_listener.setSessionNotResponding(true);
                break;
            case SESSION_ESTABLISHED:
                session_listener.establismentSucceded();
                break;
            case SESSION_ESTABLISHMENT_FAILED:
                session_listener.establismentFailed((TransportException)argument);
		break;
	    case NEG_STARTED:
		session_listener.negotiationStarted((List)argument);
		break;
	    case NEG_COMPLETE:
		session_listener.negotiationComplete((List)argument);
		break;
	    }
	}
    }

    final SessionListenerNotifier session_notifier;

    // === session management ===

    private boolean isEstablished() {
	return transport.isSessionEstablished();
    }

    /**
     * Establishes the session if needed, sends pending requests and
     * distributes the responses.
     */
    public void dispatchRequests() {
	// The check is only whether the registry holds any live objects: with none, no session is
	// opened and nothing is sent.
	if (!hasUnsentRequests())
	    return;
	try {
            if (!isEstablished()) {
                transport.establishSession();
                session_notifier.notify(SessionListenerNotifier.SESSION_ESTABLISHED, null);
            }
	} catch (TransportException te) {
	    // Logs the wrapped cause from getParentException, not the TransportException itself.
	    log.error("Unable to establish session", te.getParentException());
	    session_notifier.notify(SessionListenerNotifier.SESSION_ESTABLISHMENT_FAILED, te);
	    return;
	}
	final List unsent_reqs = gatherUnsentRequests();
	// An empty list still goes through the send below and so serves as a heartbeat.
	if (unsent_reqs.size() == 0) {
	    // if there are no requests send heartbeat
	    log.debug("Sending heartbeat request");
	}
	// The watchdog is started before negotiation so that a send or read that hangs still reports
	// SESSION_NOT_RESPONDING after the listener's delay.
	startTaskOfWaitingOfResponse();
	try {
            transport.startNegotiation();
            session_notifier.notify(SessionListenerNotifier.NEG_STARTED, unsent_reqs);
            transport.sendRequests(unsent_reqs);
	    List responses = transport.readResponses();
	    // A null result means no responses are ready yet; the watchdog is then left running and
	    // NEG_COMPLETE is not sent.
	    if (responses != null) {
		session_notifier.notify(SessionListenerNotifier.NEG_COMPLETE, responses);
                new ResponseDistributor().distribute(responses);
                endTaskOfWaitingOfResponse(responses);
            }
	} catch (TransportException te) {
            log.info("Resetting session due to", te.getParentException());
            // The registry session and the transport are reset before the listener hears
            // SESSION_RESET.
            reset();
	    session_notifier.notify(SessionListenerNotifier.SESSION_RESET, te);
	} finally {
            // Runs on every path after startNegotiation, including a TransportException.
            transport.endNegotiation();
	}
    }

    /**
     * Clearing currentTaskActive lets the next dispatch schedule a fresh deadline;
     * SESSION_RESPONDS_TIMELY is sent even when the task has already fired.
     */
    private void endTaskOfWaitingOfResponse(List responses) {
	if (currentTask != null) {
	    currentTask.cancel();
	    currentTaskActive = false;
	}
	session_notifier.notify(SessionListenerNotifier.SESSION_RESPONDS_TIMELY, null);
    }

    /**
     * Set up a task which will fire if no responses arrive within the
     * listener's delay and report that the session is not responding.
     * If responses arrive then {@link #currentTask} is cancelled.
     */
    private void startTaskOfWaitingOfResponse() {
	// While a task is still active, for example after a round that returned null responses, it is
	// kept, so the deadline counts from the first unanswered dispatch.
	if (currentTaskActive)
	    return;
	if (currentTask != null)
	    currentTask.cancel();
	// The task builds its own notifier so it does not overwrite the event_type and argument of the
	// instance the dispatching thread is using.
	currentTask = new TimerTask() {
		public void run() {
		    new SessionListenerNotifier().notify(SessionListenerNotifier.SESSION_NOT_RESPONDING, null);
		}
	};
	// The Timer is created lazily and created again after stopTimer has discarded it.
	if (timer == null)
	    timer = new Timer();
	// Timer.schedule takes the delay in milliseconds; session_listener must be set by now because
	// its delay is read here.
	timer.schedule(currentTask, session_listener.getDelay());
	currentTaskActive = true;
    }

    /**
     * True from scheduling until endTaskOfWaitingOfResponse or stopTimer; firing the task does not
     * clear it.
     */
    boolean currentTaskActive = false;

    private TimerTask currentTask;
    private Timer timer;

    private void saveResponses(List responses) {
    }

    private void reset() {
        getRegistry().resetSession();
        dropTransport();
    }

    void dropTransport() {
        transport.closeSession();
    }

    /**
     * Stop TimerTask thread
     */
    void stopTimer() {
	// Timer.cancel discards all scheduled tasks; nulling the field makes the next start create a
	// new Timer.
	if (timer != null)
	    timer.cancel();
	timer = null;
	currentTaskActive = false;
    }

    /**
     * Applies responses to their live objects on the UI thread.
     */
    private class ResponseDistributor implements Runnable {

        private List responses;

        public void distribute(List responses) {
            if (responses == null)
                return;
	    this.responses = responses;
            // An empty list is stored but causes no hop to the UI thread.
            if (responses.size() == 0)
		return;
	    ui_sync.invokeAndWait(this);
	}

        public void run() {
            synchronized (mutex) {
		try {
		    distributeResponses(responses);
		} catch (Error t) {
		    log.error("Distribute failed", t);
		    throw t;

		} catch (RuntimeException t) {
		    log.error("Distribute failed", t);
		    throw t;

                } catch (Throwable t) {
                    log.error("Distribute failed", t);
                    throw new RuntimeException(t.toString() + " " + t.getClass().toString());
                }
            }
        }
    }

    private LiveObjectRegistry getRegistry() {
        return registry;
	}

	/**
	 * Each response is matched to its live object through the id of its change request. Unknown
	 * ids are logged and skipped. If applyUpdate throws IllegalStateException, the session is
	 * reset and the loop still goes on through the remaining responses.
	 */
	private void distributeResponses(List responses) {
        for (int i = 0; i < responses.size(); i++) {
            UpdateResponse response = (UpdateResponse)responses.getElement(i);
            LiveObject live_object = getRegistry().getLiveObject(response.getChangeRequest().getId());
            if (live_object == null) {
		log.error("Got response for unknown live object id -- " + response);
            } else {
                try {
                    live_object.applyUpdate(response);
                    if (log.isDebugEnabled())
                        log.debug("applied update " + live_object.getCurrent() + "; diff=" + response);
                } catch (IllegalStateException e) {
                    log.error("Error while applying update", e);
                    log.info("Resetting session due to ", e);
                    reset();
                    // notifySync is used because this runs inside ui_sync.invokeAndWait already.
                    session_notifier.notifySync(SessionListenerNotifier.SESSION_RESET, new TransportException("Error while applying update", e));
		    }
		}
	    }
	}

    /**
     * Extracts {@link ChangeRequest ChangeRequest}s from {@link LiveObject}s
     * of {@link LiveObjectRegistry}.
     * Return an empty list if no requests are present.
     */
	private List gatherUnsentRequests() {
		// The list is allocated only when the first diff is found, so a round with no diffs
		// returns the shared UnmodifiableList.EMPTY.
		List res = null;
		ArrayList temp = null;
        for (Enumeration it = getRegistry().getLiveObjects().elements(); it.hasMoreElements();) {
            LiveObject live_object = (LiveObject) it.nextElement();
            ChangeRequest cr = live_object.retrievePendingDiff();
            if (cr != null) {
                if (res == null) {
                    temp = new ArrayList();
                    res = temp;
                }
                temp.add(cr);
                String log_str = "Sending request " + live_object.getLastRequest() + "; diff=" + cr;
                // Action requests are logged at info level and all other requests at debug level.
                if (live_object.getLastRequest().isActionRequest())
                    log.info(log_str);
                else
                    log.debug(log_str);
            }
        }
		return (res == null) ? UnmodifiableList.EMPTY : res;
	}

	private boolean hasUnsentRequests() {
		return !getRegistry().isEmpty();
	}

}
