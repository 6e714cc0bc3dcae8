package com.fenvetro.mobtr.api;

/**
 * A response that answers a change request; each response holds the request it answers.
 */
public abstract class UpdateResponse extends DiffableObject implements CustomSerializable {
    private static final long serialVersionUID = 1L;

    public abstract ChangeRequest getChangeRequest();

    /**
     * The request in a writable form, to be changed and sent again.
     */
    public abstract ChangeRequest changeRequest();
}
