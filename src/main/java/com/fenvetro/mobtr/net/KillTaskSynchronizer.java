/*
 * Handles each task given to invokeAndWait by logging a warning that includes the task's class and
 * string form, and never runs it, so the caller returns at once. A single shared instance is
 * served by getInstance.
 */
package com.fenvetro.mobtr.net;

import org.apache.log4j.Category;

/**
 * Class does simply ignore any events it receives.
 */

class KillTaskSynchronizer implements UISynchronizer {
    static Class cachedClass;
    /**
     * The class is loaded by name once and cached in cachedClass; if the lookup fails during
     * static initialization, it surfaces as NoClassDefFoundError.
     */
    private static final Category logger = Category.getInstance(cachedClass == null ? (cachedClass = loadClass ("com.fenvetro.mobtr.net.KillTaskSynchronizer")) : cachedClass);

    static Class loadClass (java.lang.String param1) {
        try {
            return Class.forName (param1);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError (e.getMessage());
        }
    }

    private static KillTaskSynchronizer INSTANCE = new KillTaskSynchronizer();

    public static KillTaskSynchronizer getInstance() {
        return INSTANCE;
    }

    public void invokeAndWait(Runnable task) {
        logger.warn("UI Synchronized task ignored: " + task.getClass() + ": " + task);
    }
}
