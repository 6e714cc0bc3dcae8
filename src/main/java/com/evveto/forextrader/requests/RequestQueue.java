package com.evveto.forextrader.requests;

import android.util.Log;

import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class RequestQueue implements Runnable, Comparator<BaseRequest> {

	private static RequestQueue instance = null;

	/**
	 * This is synchronized so only one instance, and one worker thread, is ever created. The
	 * thread starts on the first call.
	 */
	public static synchronized RequestQueue instance() {
		if (instance == null) {
			instance = new RequestQueue();
			instance.queueThread.start();
		}
		return instance;
	}

	private TreeSet<BaseRequest> queue;
	private Thread queueThread;
	private Object queueMonitor;
	private final IdentityHashMap<BaseRequest, Long> sequence = new IdentityHashMap<BaseRequest, Long>();
	private long nextSequence = 0;

	private RequestQueue() {
		super();

		queue = new TreeSet<BaseRequest>(this);
		queueMonitor = new Object();
		queueThread = new Thread(this);
	}

	public void schedule(BaseRequest request) {
		synchronized (queue) {
			// Only one rates blotter request of a type is kept in the queue at a time
			boolean skipAddingToQueue = false;
			// A new blotter request is dropped while one of its type is still queued (a login's
			// own request, which the login waits for, is not). Once the worker has taken it off
			// the queue, another can be added.
			if (GetRatesBlotterRequest.class.isInstance(request)) {
				Iterator<BaseRequest> it = queue.iterator();
				while (it.hasNext()) {
					BaseRequest queued = it.next();
					if (GetRatesBlotterRequest.class.isInstance(queued) && queued.type == request.type) {
						skipAddingToQueue = true;
						break;
					}
				}
			}
			if (!skipAddingToQueue) {
				if (!sequence.containsKey(request)) {
					sequence.put(request, nextSequence++);
				}
				queue.add(request);
			}

			try {
				StringBuffer buf = new StringBuffer();
				buf.append("Requests: ");
				for (BaseRequest req : queue) {
					buf.append(req.toString());
				}
			} catch (Throwable th) {
				Log.e("RequestQueue", "exception while logging");
			}
		}

		synchronized (queueMonitor) {
			queueMonitor.notify();
		}
	}

	@Override
	public void run() {
		// Requests run one at a time on this thread. The next one is taken only after run()
		// returns.
		while (!queueThread.isInterrupted()) {
			BaseRequest baseRequest = null;
			synchronized (queue) {
				if (!queue.isEmpty()) {
					baseRequest = queue.first();
					queue.remove(baseRequest);
					sequence.remove(baseRequest);
				}
			}
			if (baseRequest != null) {
				baseRequest.run();
			} else {
				try {
					synchronized (queueMonitor) {
						synchronized (queue) {
							if (!queue.isEmpty()) {
								continue;
							}
						}
						queueMonitor.wait();
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	// Higher priority first; equal priorities are told apart by identity so both stay in the set
	@Override
	public int compare(BaseRequest lhs, BaseRequest rhs) {
		int leftPriority = lhs.getQueuePriority();
		int rightPriority = rhs.getQueuePriority();

		// Priorities 5 for lhs and 2 for rhs give 2 - 5 = -3, so lhs sorts first.
		int result = rightPriority - leftPriority;

		if (result == 0) {
			int l = System.identityHashCode(lhs);
			int r = System.identityHashCode(rhs);
			result = r > l ? 1 : (r < l ? -1 : 0);
		}
		if (result == 0 && lhs != rhs) {
			result = sequence.get(lhs) < sequence.get(rhs) ? -1 : 1;
		}

		return result;
	}

}
