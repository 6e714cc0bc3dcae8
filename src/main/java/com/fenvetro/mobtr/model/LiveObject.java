package com.fenvetro.mobtr.model;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.UpdateResponse;

/**
 * Holds the state of one id. pending_request is the latest requested state, and sent_request is
 * the last one turned into a diff. current is the latest response whose version matches
 * pending_request. Each new request gets the previous version plus one.
 */
public abstract class LiveObject {
    /**
     * Static and shared by all instances. When true, every applyUpdate also writes the cache.
     */
    public static boolean STORE_EACH_RESPONSE = true;

    protected boolean cacheEnabled = true;//for turn on/off cache

    private boolean active = true; // pre-start state (after constructor)

    private Listeners ur_listeners = new Listeners();
    private Listeners lo_listeners = new Listeners();
    private final UpdateResponse empty_sample;
    private UpdateResponse current;
    private UpdateResponse last_update;

    private ChangeRequest pending_request;
    private ChangeRequest sent_request;
    private boolean reset_session;

    private ChangeRequestListener cr_listener;
    private int waiting_version;

    //---------- constructors and identity ----------

    protected LiveObject(String id, UpdateResponse fresh) {
        // A read-only copy kept apart from fresh, which may become current below.
        // applyResponseState falls back to it when nothing is stored.
        empty_sample = (UpdateResponse)fresh.clone();
        empty_sample.changeRequest().setId(id);
        empty_sample.setReadOnly();

        // cacheEnabled is still true here, because setCacheEnabled can only run after
        // construction. isStoredResponseValid runs before subclass fields are initialized.
        UpdateResponse update = (UpdateResponse)CacheStorerFactory.getCacheStorer().loadObject(id);
        if (cacheEnabled && update != null && isStoredResponseValid(update)) {
            update.patchEmpty();
            current = update;
        } else {
            current = fresh;
            current.changeRequest().setId(id);
            current.setReadOnly();
        }

        last_update = current;
        pending_request = current.getChangeRequest();
        sent_request = current.getChangeRequest();
        waiting_version = pending_request.getRequestVersion();
        // A restored non-empty request must be resent in full, so the session starts in reset
        // mode.
        reset_session = !pending_request.isEmpty();
    }

    public synchronized String getId() {
        return current.getChangeRequest().getId();
    }

    //---------- stateful methods ----------
    private synchronized void storeResponse(){
        // Stores a clone reduced by diffEmpty, leaving current untouched.
        UpdateResponse responseToStore = (UpdateResponse)((UpdateResponse)current.clone()).diffEmpty();
        if(cacheEnabled && isStoreResponseEnabled()){
            CacheStorerFactory.getCacheStorer().storeObject(responseToStore, current.getChangeRequest().getId());
        }
    }

    public synchronized boolean isUpToDate() {
        // Up to date means the confirmed response answers the latest requested version.
        return current.getChangeRequest().getRequestVersion() == pending_request.getRequestVersion();
    }

    public synchronized UpdateResponse getCurrent() {
        return current;
    }

    public synchronized ChangeRequest getLastRequest() {
        return pending_request;
    }

    /**
     * Returns diff between last update response and the most recent change request
     * <b>and</b> marks that diff as already seen.
     * @return diff between last update and the most recent change request
     * or null if there is no pending diff or pending diff has already been retrieved.
     */
    public synchronized ChangeRequest retrievePendingDiff() {
        ChangeRequest diff = null;
        if (hasPendingDiffImpl()) {
            // After a reset, the empty instances make the diff cover the whole pending request. If
            // nothing newer was requested, the version is bumped so the resent request gets a
            // version of its own.
            if (reset_session) {
                reset_session = false;
                last_update = (UpdateResponse)last_update.getEmptyInstance();
                sent_request = (ChangeRequest)pending_request.getEmptyInstance();
                if (isUpToDate()) {
                    pending_request = (ChangeRequest)pending_request.clone();
                    pending_request.setRequestVersion(pending_request.getRequestVersion() + 1);
                    pending_request.setReadOnly();
                }
            } else {
                // waiting_version is the version of the last diff handed out, and replies can
                // never be ahead of it. While it is ahead of last_update, a reply is outstanding
                // and null is returned.
                if (waiting_version < last_update.getChangeRequest().getRequestVersion())
                    throw new IllegalStateException("This cannot happen: " + waiting_version +
                        " < " + current.getChangeRequest().getRequestVersion());
                if (waiting_version > last_update.getChangeRequest().getRequestVersion())
                    return diff;
                if (pending_request.getRequestVersion() < waiting_version)
                    throw new IllegalStateException("This cannot happen: " + pending_request.getRequestVersion() +
                        " < " + waiting_version);
                // Equal versions mean the latest request was already sent.
                if (pending_request.getRequestVersion() == waiting_version)
                    return diff;
            }
            diff = (ChangeRequest)pending_request.clone();
            // Only the changes since the last handed-out request are sent.
            diff.diff(sent_request);
            sent_request = pending_request;
            // Later updates are checked against this version.
            waiting_version = diff.getRequestVersion();
        }
        return diff;
    }

    public synchronized boolean hasPendingDiff() {
        return hasPendingDiffImpl();
    }

    /**
     * Inactive objects never have a pending diff. Outside reset mode, a diff is pending only when
     * no reply is outstanding and the latest request is unconfirmed.
     */
    private boolean hasPendingDiffImpl() {
        boolean pending = false;
        if (isActive()) {
            if (reset_session) {
                if ((!pending_request.isActionRequest() && !pending_request.isEmpty()) || !isUpToDate())
                    pending = true;
            } else if (waiting_version == last_update.getChangeRequest().getRequestVersion() && !isUpToDate())
                pending = true;
        }
        return pending;
    }

    protected synchronized void resetSessionImpl() {
        reset_session = true;
    }

    /**
     * Not synchronized, so the change request listener is called without holding this object's
     * lock.
     */
    public void resetSession() {
        resetSessionImpl();
        fireChangeRequestedIfNeeded();
    }

    public synchronized ChangeRequest newChangeRequest() {
        return (ChangeRequest)pending_request.clone();
    }

    protected boolean compareRequests(ChangeRequest r1, ChangeRequest r2) {
        return r1.equals(r2);
    }

    /**
     * Returns <tt>false</tt> in case if the same request was already established. 
     */
    private synchronized boolean requestChangeImpl(ChangeRequest cr, boolean force_request) {
        if (!cr.isComplete())
            throw new IllegalStateException("must be complete");
        if (!getId().equals(cr.getId())) {
            throw new IllegalArgumentException("Request with wrong id: " +
                getId() + " != " + cr.getId());
        }
        // A request equal to the pending one on an active object is a no-op, unless forced.
        if ((force_request || !active || !compareRequests(cr, pending_request))) {
            // Re-adopting sent_request keeps its version. It then equals waiting_version, so no
            // new diff is produced.
            if (!force_request && cr.equals(sent_request)) {
                pending_request = sent_request;
            } else {
                // cr itself is versioned and made read-only, so callers must not modify it
                // afterwards. Example: pending version 4 gives cr version 5.
                cr.setRequestVersion(pending_request.getRequestVersion() + 1);
                pending_request = cr;
                pending_request.setReadOnly();
            }
            active = true;
            fireLiveObjectEvent(isUpToDate() ?
                LiveObjectEvent.UPTODATE : LiveObjectEvent.NOTUPTODATE);
            return true;
        }
        return false;
    }

    public void requestChange(ChangeRequest cr) {
        requestChange(cr, false);
    }

    public void requestChange(ChangeRequest cr, boolean force_request) {
        if (requestChangeImpl(cr, force_request))
            fireChangeRequestedIfNeeded();
    }

    /**
     * Hook for subclasses, invoked before the current response is replaced.
     */
    protected void processUpdate(UpdateResponse old_ur, UpdateResponse new_ur) {
    }

    private synchronized boolean applyUpdateImpl(UpdateResponse update) {
        if (!getId().equals(update.getChangeRequest().getId())) {
            throw new IllegalArgumentException("Update with wrong id: " +
                getId() + " != " + update.getChangeRequest().getId());
        }

        // Replies newer than the last sent diff are rejected. Replies to older versions are
        // accepted.
        if (waiting_version < update.getChangeRequest().getRequestVersion()) {
            throw new IllegalStateException("Update for unexpected version: " +
                waiting_version + " != " + update.getChangeRequest().getRequestVersion());
        }
        // Patched against the previous last_update before replacing it.
        update.patch(last_update);
        last_update = update;

        // Replies to older versions advance last_update but not current. Listeners only see
        // responses to the latest request.
        if (last_update.getChangeRequest().getRequestVersion() != pending_request.getRequestVersion())
            return false;

        processUpdate(current, last_update);
        current = last_update;
        return true;
    }

    public void applyUpdate(UpdateResponse update) {
        // Taken before the update so a change in up-to-date status can be reported afterwards.
        boolean uptodate = isUpToDate();
        if (applyUpdateImpl(update)) {
            fireUpdateReceived();
            fireLiveObjectEvent(LiveObjectEvent.DATACHANGED);
        }
        // Called even when current is unchanged, since any reply may free the next diff.
        fireChangeRequestedIfNeeded();
        if (STORE_EACH_RESPONSE)
            storeResponse();

        if (uptodate != isUpToDate())
            fireLiveObjectEvent(!uptodate ?
                LiveObjectEvent.UPTODATE : LiveObjectEvent.NOTUPTODATE);
    }

    //---------- events ----------

    public void addUpdateResponseListener(UpdateResponseListener ur_listener) {
        // Removal creates a new adapter, so it only works if adapters compare equal by the wrapped
        // listener. Listeners matches by equals.
        ur_listeners.add (new UpdateResponseListenerAdapter(ur_listener));
    }

    public void removeUpdateResponseListener(UpdateResponseListener ur_listener) {
        ur_listeners.remove(new UpdateResponseListenerAdapter(ur_listener));
    }

    synchronized void setChangeRequestListener(ChangeRequestListener cr_listener) {
        this.cr_listener = cr_listener;
    }

    public void addLiveObjectListener(LiveObjectListener listener) {
        lo_listeners.add(new LiveObjectListenerAdapter(listener));
    }

    public void removeLiveObjectListener(LiveObjectListener listener) {
        lo_listeners.remove(new LiveObjectListenerAdapter(listener));
    }

    void fireChangeRequestedIfNeeded() {
        // Read once. The listener is called outside this object's lock, except when reached from
        // applyResponseState.
        ChangeRequestListener cr_listener = this.cr_listener;
        if (cr_listener == null)
            return;
        if (hasPendingDiff())
            cr_listener.changeRequested(this);
    }

    private void fireUpdateReceived() {
        ur_listeners.fireEvent(this);
    }

    private void fireLiveObjectEvent(int type) {
        lo_listeners.fireEvent(new LiveObjectEvent(this, type));
    }

    /**
     * Sets cache enabled or disabled.
     *
     * @param cacheEnabled true for cache enabled, false overwise.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    // ---------- responses state report ----------

    /**
     * Invoked by {@link #applyResponseState} to determine state of this live object after applying response state.
     *
     * @return true for active object and false for inactive object.
     */
    protected boolean isActiveAfterResponseStateChanged() {
        return true;
    }

    public static void setStoreEachResponse(boolean b) {
        STORE_EACH_RESPONSE = b;
    }

    /**
     * Returns true if this live object is active
     * and false otherwise.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Reconcile the state of this object with External Response.
     * Currently, Request contained in the current Live Object's
     * state is used to find common ground between response and
     * this object. If no such request is found, the last sent or
     * the last pending request is taken.
     * @param response Response Aggregate to reconcile request with.
     * @return Request that will be reconciled with external response. 
     */
    protected ChangeRequest reconcileRequest(UpdateResponse response) {
        // Each step falls back to the next request (sent, then pending) when the candidate is
        // empty or differs from it.
        ChangeRequest request = getCurrent().getChangeRequest();
        if (request.isEmpty() || !sent_request.equals(request)) {
            request = sent_request;
        }
        if (request.isEmpty() || !pending_request.equals(request)) {
            request = pending_request;
        }

        ChangeRequest changedRequest = (ChangeRequest)request.change();
        // The version comes from the response. requestChangeImpl replaces it with the pending
        // version plus one.
        changedRequest.setRequestVersion(
            response.getChangeRequest().getRequestVersion());
        return changedRequest;
    }

    /**
     * Replaces internal response and request state from the external state response.
     * The current request is reconciled against the stored one.
     * @param storer external state response.
     */
    synchronized void applyResponseState(CacheStorer storer) {
        // Runs under this lock. requestChange and resetSession re-enter it and fire listeners
        // while it is held.
        UpdateResponse update = (UpdateResponse)storer.loadObject(getId());
        if (update != null) {
            update.patchEmpty();
        } else { // No stored response is available
            update = empty_sample;
        }

        ChangeRequest newRq = reconcileRequest(update);

        // reset all responses and requests together
        current = update;
        // All requests and waiting_version are taken from the loaded response before the new
        // request is issued. The new request is then versioned after the stored one, and no reply
        // counts as outstanding.
        last_update = current;
        pending_request = update.getChangeRequest();
        sent_request = update.getChangeRequest();
        waiting_version = pending_request.getRequestVersion();

        // issue the reconciled request
        if (newRq != null)
            requestChange(newRq);

        // declare LO activeness and reset state
        active = isActiveAfterResponseStateChanged();
        // Marks the whole request for resending.
        resetSession();

        // notify all listeners
        fireLiveObjectEvent(active ? isUpToDate() ?
            LiveObjectEvent.UPTODATE : LiveObjectEvent.NOTUPTODATE : LiveObjectEvent.INACTIVE);
    }

    // save latest object's response to cache
    synchronized void storeResponseFinal(CacheStorer storer) {
        if (!isStoreResponseEnabled())
            return;

        // Stores a clone reduced by diffEmpty. storeResponseState below stores current itself.
        storer.storeObject((UpdateResponse)((UpdateResponse)current.clone()).diffEmpty(), getId());
    }

    // save latest object's response to cache
    synchronized void storeResponseState(CacheStorer storer) {
        if (!isStoreResponseEnabled()) // Skip storing if necessary.
            return;

        storer.storeObject(current, getId());
    }

    /**
     * Checks that stored last response is valid.
     * @param response - Last response loaded from storer.
     * @return <code>true</code> : if last response is valid
     *         <code>false</code>: if last response is not valid and shouldn't be taken into account.
     */
   protected boolean isStoredResponseValid(UpdateResponse response) {
       // Called from the constructor, before subclass fields are initialized.
       return true;
   }

    /**
     * If <code>false</code> is returned skip this LiveObject
     * during response storing. Override to do it smarter
     */
    protected boolean isStoreResponseEnabled() {
        return true;
    }
}
