/*
 * Runs a background dispatch loop that pushes pending requests through a RequestDispatcher.
 * Registry change notifications, transport responses and timeout changes all signal one Condition.
 * The "disp" thread waits on it for up to TIMEOUT ms, then sleeps 50 ms so that changes arriving
 * close together are handled in one pass, then calls dispatchRequests. The listener and UI
 * synchronizer are handed to the dispatcher and also kept here, so that a RuntimeException ending
 * the loop can be reported. stop interrupts the thread, then drops the transport and stops the
 * dispatcher timer.
 */
package com.fenvetro.mobtr.net;

import com.fenvetro.mobtr.model.ChangeRequestListener;
import com.fenvetro.mobtr.model.LiveObject;
import com.fenvetro.mobtr.model.LiveObjectRegistry;

import org.apache.log4j.Category;

public class DefaultSession implements Session, ChangeRequestListener, SessionTransportListener {
	private static final long AGGREGATION_TIMEOUT = 50;

    private static final Category log = Category.getInstance(DefaultSession.class);

    /**
     * Static, so a signal from any instance wakes the dispatch threads of every instance.
     */
    private static final Condition monitor = new Condition();
	private DispatchThread dthread;
	private static long TIMEOUT = 3000;

	private final RequestDispatcher dispatcher;
	SessionListener listener;
	private UISynchronizer ui_synch;

    public DefaultSession(SessionTransport transport) {
        this(LiveObjectRegistry.getInstance(), transport, true);
    }
    
	public DefaultSession(LiveObjectRegistry registry, SessionTransport transport, boolean initLORegistry) {
        transport.setSessionTransportListener(this);
		dispatcher = new RequestDispatcher(transport, registry);
        if (initLORegistry)
            registry.setChangeRequestListener(this);
	}

	public void setUISynchronizer(UISynchronizer ui_synch) {
		dispatcher.setUISynchronizer(ui_synch);
		this.ui_synch = ui_synch;
	}

	public void setListener(SessionListener listener) {
		dispatcher.setSessionListener(listener);
		this.listener = listener;
	}

	public void start() {
		// A new thread is created only if none exists or the last one was told to stop, so calling
		// start on a running session does nothing.
		if (dthread == null || !dthread.keepRunning()) {
			dthread = new DispatchThread(this);
			log.debug("Starting dispatch thread");
			dthread.start();
		}
	}

	//-------------- Changes detection & dispatching --------------

	public void stop() {
		// Needs a prior start, because dthread is null until then.
		dthread.stopRunning();
		dispatcher.dropTransport();
		dispatcher.stopTimer();
	}

	public void changeRequested(LiveObject live_object) {
		monitor.signal();
		log.debug("Change received for " + live_object.getId());
	}

	static class DispatchThread extends Thread {
		final DefaultSession session;
		private boolean keepRunning;

		public DispatchThread(DefaultSession session) {
			super("disp");
			this.session = session;
			keepRunning = true;
		}

		public void run() {
			try {
				while (keepRunning()) {
                    log.debug("Waiting for change...");
					monitor.await(DefaultSession.TIMEOUT);
					// Aggregation window: for example, three changes signalled within these 50 ms
					// are all sent by a single dispatchRequests call.
					Thread.sleep(AGGREGATION_TIMEOUT);
					log.debug("Start dispatching");
                    session.dispatcher.dispatchRequests();
					log.debug("Finish dispatching");
				}
			} catch (InterruptedException e) {
				// stopRunning's interrupt ends up here, whether the thread was waiting in await or
				// sleeping.
				log.info("Stopping request dispatching thread due to interrupt");
			} catch (final RuntimeException e) {
				// The error is reported only when both the listener and the synchronizer are set;
				// otherwise the thread ends with only its own exit. invokeAndWait blocks this
				// thread until the callback has been handled.
				if (session.listener != null && session.ui_synch != null)
					session.ui_synch.invokeAndWait(new Runnable() {
						public void run() {
							session.listener.unrecoverableError(e);
						}
					});
			}
		}

        public boolean keepRunning() {
            synchronized (this) {
                return keepRunning;
            }
        }
        
        public void stopRunning() {
            synchronized (this) {
                keepRunning = false;
                interrupt();
            }
        }
	}

	public static synchronized long getTIMEOUT() {
		return TIMEOUT;
	}

	/**
	 * The signal wakes a waiting dispatch thread, so the next wait already uses the new value.
	 */
	public static synchronized void setTIMEOUT(long timeout) {
		TIMEOUT = timeout;
		monitor.signal();
	}

	public void onResponseAvailable() {
		monitor.signal();
	}
}
