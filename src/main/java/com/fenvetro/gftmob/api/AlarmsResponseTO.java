/*
 * Carries the server's answer to an AlarmsRequestTO: the request it answers, a list of alarms, an
 * error text and a submission code. Like the request, it supports diff, patch, freezing, cloning
 * and versioned stream I/O, and it defaults to a frozen EMPTY instance. changeRequest stores the
 * result of request.change() back in the field, so the embedded request can be edited through the
 * response. setReadOnly freezes the request and the alarm list together with the response.
 */
package com.fenvetro.gftmob.api;

public class AlarmsResponseTO
	extends com.fenvetro.mobtr.api.UpdateResponse implements com.fenvetro.mobtr.api.CustomSerializable
{
	public static final AlarmsResponseTO EMPTY = new AlarmsResponseTO();

	static{
		EMPTY.setReadOnly();
	}

	private AlarmsRequestTO request = AlarmsRequestTO.EMPTY;

	/**
	 * getChangeRequest is identical to method getRequest
	 * @see #getRequest
	 * @see #changeRequest
	 */
	public com.fenvetro.mobtr.api.ChangeRequest getChangeRequest() {return request;}

	/**
	 * The result of change() is assigned back to the field before it is returned, so later
	 * getRequest calls see the same object the caller edits.
	 */
	public com.fenvetro.mobtr.api.ChangeRequest changeRequest() {return request = (AlarmsRequestTO)request.change();}

	public AlarmsRequestTO getRequest() {return request;}
	public void setRequest(AlarmsRequestTO request)
	{
		checkReadOnly();
		if (request == null) throw new NullPointerException();
		this.request = request;
	}

	/**
	 * Non-null default, so equals, hashCode and setReadOnly can call the list directly.
	 */
	private com.fenvetro.mobtr.api.ListTO alarms = com.fenvetro.mobtr.api.ListTO.EMPTY;
	public com.fenvetro.mobtr.api.ListTO getAlarms() {return alarms;}
	public void setAlarms(com.fenvetro.mobtr.api.ListTO alarms)
	{
		checkReadOnly();
		if (alarms == null) throw new NullPointerException();
		this.alarms = alarms;
	}

    private String error = "";
    /**
     * An error in string representation
     */
    public String getError() {return error;}
    public void setError(String error) {checkReadOnly(); this.error = error;}

    private String submissionCode = "";
    /**
     * Submission code of the alarm.
     */
    public String getSubmissionCode() {return submissionCode;}
    public void setSubmissionCode(String submissionCode) {
        checkReadOnly();
        if (submissionCode == null) throw new NullPointerException();
        this.submissionCode = submissionCode;
    }
    
	public com.fenvetro.mobtr.api.DiffableObject getEmptyInstance() {return EMPTY;}

	protected void diffImpl(com.fenvetro.mobtr.api.DiffableObject t)
	{
		AlarmsResponseTO s = (AlarmsResponseTO)t;
		// The request is diffed through its own diff method, while the other fields go through
		// Util.diff.
		request = (AlarmsRequestTO)request.diff(s.request);
        alarms = (com.fenvetro.mobtr.api.ListTO)com.fenvetro.mobtr.api.Util.diff(alarms, s.alarms);
        error = (String)com.fenvetro.mobtr.api.Util.diff(error, s.error);
        submissionCode = (String)com.fenvetro.mobtr.api.Util.diff(submissionCode, s.submissionCode);
	}

	protected void patchImpl(com.fenvetro.mobtr.api.DiffableObject t)
	{
		AlarmsResponseTO s = (AlarmsResponseTO)t;
		// request.patch is called on the current request object and its return value is not
		// assigned.
		request.patch(s.request);
        alarms = (com.fenvetro.mobtr.api.ListTO)com.fenvetro.mobtr.api.Util.patch(alarms, s.alarms);
        error = (String)com.fenvetro.mobtr.api.Util.patch(error, s.error);
        submissionCode = (String)com.fenvetro.mobtr.api.Util.patch(submissionCode, s.submissionCode);
	}

	public boolean setReadOnly()
	{
		// The request and the alarm list are frozen only when super.setReadOnly returns true.
		if (super.setReadOnly()){
			request.setReadOnly();
			alarms.setReadOnly();
			return true;
		}
		return false;
	}

	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof AlarmsResponseTO)) return false;
		AlarmsResponseTO tObj = (AlarmsResponseTO)obj;
		return (request.equals(tObj.request)) && (alarms.equals(tObj.alarms)) && (error.equals(tObj.error)) && (submissionCode.equals(tObj.submissionCode));
	}

	public int hashCode()
	{
		// Nested factor 29 gives request + 29*alarms + 29^2*submissionCode + 29^3*error, with int
		// overflow wrapping.
		return request.hashCode() + 29*(alarms.hashCode() + 29*(submissionCode.hashCode() + 29*(error.hashCode())));
	}

	public String toString()
	{
		// The request's text comes first, followed by this response's own fields in braces.
		return "" + request + "{" + "alarms=" + alarms + ","  + "error=" + error+","  + "submissionCode=" + submissionCode+ "}" + "\n";
	}

	protected Object cloneInternal()
	{
		AlarmsResponseTO t = new AlarmsResponseTO();
		copySelf(t);
		return t;
	}

	protected void copySelf(AlarmsResponseTO t)
	{
		super.copySelf(t);
		t.request = request;
		t.alarms = alarms;
		t.error = error;
		t.submissionCode = submissionCode;
	}

	public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws java.io.IOException
	{
        int protocolVersion = in.getProtocolVersion();
		super.readSelf(in);
		// Wire order is superclass fields, alarms, error from version 5, request, then
		// submissionCode from version 30; writeSelf keeps the same order and gates.
		alarms = (com.fenvetro.mobtr.api.ListTO)in.readCustomSerializable();
		if (protocolVersion >= 5) error = in.readString();
		request = (AlarmsRequestTO)in.readCustomSerializable();
        if (protocolVersion >= 30) submissionCode = in.readString();			
	}

	public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws java.io.IOException
	{
        int protocolVersion = out.getProtocolVersion();
		super.writeSelf(out);
		out.writeCustomSerializable(alarms);
		if (protocolVersion >= 5) out.writeString(error);
		out.writeCustomSerializable(request);
        if (protocolVersion >= 30) out.writeString(submissionCode);			
	}
}
