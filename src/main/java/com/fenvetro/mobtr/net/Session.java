package com.fenvetro.mobtr.net;

/**
 * Session is an interface for the object which establishes connection to
 * server side and manages it.
 */
public interface Session {

    public void start();

    public void stop();

    /** Set the listener that will receive session events */
    public void setListener(SessionListener listener);

    public void setUISynchronizer(UISynchronizer ui_sync);

}
