/*
 * Runs each task directly on the calling thread, so invokeAndWait returns only after the task has
 * finished.
 */
package com.fenvetro.mobtr.net;

/**
 * Just runs all the tasks.
 */
public final class NullSynchronizer implements UISynchronizer {
    private static final UISynchronizer instance = new NullSynchronizer();

    private NullSynchronizer() {
    }

    public static UISynchronizer getInstance() {
        return instance;
    }

    /**
     * Any exception thrown by the task propagates straight to the caller.
     */
    public void invokeAndWait(Runnable task) {
        task.run();
    }
}
