/*
 * Acts as a one-flag wake-up: signal sets the flag and wakes waiters, and await returns at once,
 * clearing the flag if it is set, or otherwise waits up to the timeout.
 */
package com.fenvetro.mobtr.net;

public class Condition {

	private boolean signal = false;

	public synchronized void signal() {
		signal = true;
		notifyAll();
	}

	public synchronized void await(long timeout) throws InterruptedException {
		if (!signal) wait(timeout);
		else signal = false;
	}
}
