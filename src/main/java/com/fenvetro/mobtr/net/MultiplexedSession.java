package com.fenvetro.mobtr.net;

import com.fenvetro.mobtr.model.CacheStorer;
import com.fenvetro.mobtr.model.ChangeRequestListener;
import com.fenvetro.mobtr.model.LiveObject;
import com.fenvetro.mobtr.model.LiveObjectRegistry;
import com.fenvetro.mobtr.model.MemoryCacheStorer;

import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * MultiplexedSession class is a facade for multiple sessions, each of them identified by string key.
 * It supports multiple registries' states.
 *
 * Multiplexed session contains multiple independent session. Only one such session can be active at a time.
 * After construction the session is not started.
 *
 * New session can be created by calling createNewSession method. To change active session setActiveSession
 * should be called. As soon as session is activated it starts to pass ChangeRequestListener and SessionListener events
 * to external object. When passivated, session stops generating events, however its registry state is stored.
 *
 * MultiplexedSession can be started and stopped. It activates active session and stops it.
 */
public class MultiplexedSession implements Session, ChangeRequestListener {
    static Class cachedClass;
    /**
     * The class is loaded by name; a missing class becomes NoClassDefFoundError during class
     * initialisation.
     */
    private static final Category logger = Category.getInstance(cachedClass == null ? (cachedClass = loadClass ("com.fenvetro.mobtr.net.MultiplexedSession")) : cachedClass);
    private final Hashtable sessions = new Hashtable();
    private final Hashtable registryStates = new Hashtable();
    private UISynchronizer uiSync = null;
    private SessionListener sessionListener = null;
    private boolean started;
    private final ISessionFactory sessionFactory;
    private String activeKey;

    static Class loadClass (java.lang.String param1) {
        try {
            return java.lang.Class.forName (param1);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError (e.getMessage());
        }
    }

    public MultiplexedSession(ISessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Throws IllegalStateException when no key has been chosen or no session is stored under it.
     */
    private Session getCheckedActiveSession() {
        if (activeKey == null)
            throw new IllegalStateException("Active session key is null");
        Session active = (Session)sessions.get(activeKey);
        if (active == null)
            throw new IllegalStateException("No session for key: " + activeKey);
        return active;
    }

    public void createNewSession(String key, SessionParamProvider sessionParams) {
        // Every session shares the single registry instance; each session's registry state is
        // swapped in and out by activateSession and passivateSession.
        Session session = sessionFactory.createSession(LiveObjectRegistry.getInstance(), sessionParams);
        // New sessions start muted, with events logged and UI tasks dropped, until they are
        // activated.
        session.setListener(NullSessionListener.getInstance());
        session.setUISynchronizer(KillTaskSynchronizer.getInstance());
        if (sessions.get(key) != null)
            throw new IllegalStateException("Session for key " + key + " has already been created");
        sessions.put(key, session);

        logger.debug("New session added: " + key);
        // The first session created becomes the active one.
        if (activeKey == null)
            activeKey = key;
    }

    public void setActiveSession(String key) {
        logger.debug("Changing active session to " + key + ", current session is " + activeKey);
        if (key == null)
            throw new NullPointerException("Can't set active session to null");
        if (key.equals(activeKey))
            return;
        // Sessions are passivated and activated only while started; when stopped, only the key
        // changes and start() activates it later.
        if (sessions.get(key) == null)
            throw new IllegalStateException("No session for key: " + key);
        if (started) {
            Session old = getCheckedActiveSession();
            logger.debug("Passivating session " + activeKey);
            passivateSession(old);
        }
        activeKey = key;
        // The key was checked above, so the session for it exists here.
        Session newSession = getCheckedActiveSession();
        if (started) {
            logger.debug("Activating session " + activeKey);
            activateSession(newSession);
        }
    }

    /**
     * Stops the session and mutes it, then stores the shared registry state under the session
     * object so activation can restore it.
     */
    private void passivateSession(Session session) {
        logger.debug("Passivating " + session);
        session.stop();
        session.setListener(NullSessionListener.getInstance());
        session.setUISynchronizer(KillTaskSynchronizer.getInstance());
        CacheStorer state = LiveObjectRegistry.getInstance().getState();
        registryStates.put(session, state);
    }

    /**
     * setUISynchronizer and setListener must be called before start() or before switching sessions
     * while started.
     */
    private void activateSession(Session session) {
        logger.debug("Activating " + session);
        if (uiSync == null)
            throw new IllegalStateException("UISynchronizer is not set");
        if (sessionListener == null)
            throw new IllegalStateException("SessionListener is not set");
        // A session that was never passivated gets a fresh empty MemoryCacheStorer.
        CacheStorer state = (CacheStorer)registryStates.get(session);
        if (state == null)
            state = new MemoryCacheStorer();
        LiveObjectRegistry.getInstance().setState(state);
        session.setListener(sessionListener);
        session.setUISynchronizer(uiSync);
        session.start();
        LiveObjectRegistry.getInstance().resetSession();
    }
    
    public void setUISynchronizer(UISynchronizer uiSync) {
        this.uiSync = uiSync;
    }

    public void setListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void start() {
        if (started)
            throw new IllegalStateException("Already started");
        Session active = getCheckedActiveSession();
        activateSession(active);
        // started is set only after activation succeeds, so a failed activation leaves the facade
        // stopped.
        started = true;
    }

    public void stop() {
        if (!started)
            throw new IllegalStateException("Already stopped");
        // started is cleared before passivation, so a failing passivation still leaves it stopped.
        started = false;
        Session active = getCheckedActiveSession();
        passivateSession(active);
    }

    /**
     * Forwards to the session active at call time; throws if none is active or it is not a
     * ChangeRequestListener.
     */
    public void changeRequested(LiveObject liveObject) {
        Session active = getCheckedActiveSession();
        if (!(active instanceof ChangeRequestListener))
            throw new IllegalStateException("MultiplexedSession contains incorrect session instance (ChangeRequestListener not implemented)");
        ((ChangeRequestListener)active).changeRequested(liveObject);
    }
}
