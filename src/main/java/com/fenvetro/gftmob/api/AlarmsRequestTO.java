/*
 * Carries a client request about one alarm: an action string, the alarm itself, a submission code
 * and a dummy string. It can be diffed against and patched from another instance, frozen, cloned,
 * and written to or read from a versioned custom stream. A shared read-only EMPTY instance is the
 * default and the baseline for isEmpty. Every setter calls checkReadOnly first, so a frozen
 * instance rejects changes. writeSelf and readSelf must keep the same field order, and fields
 * added in later protocol versions are only sent at that version or higher.
 */
package com.fenvetro.gftmob.api;

public class AlarmsRequestTO
	extends com.fenvetro.mobtr.api.ChangeRequest implements com.fenvetro.mobtr.api.CustomSerializable
{
	/**
	 * Shared default instance, frozen in the static block below so no holder can change it;
	 * isEmpty and getEmptyInstance compare against it.
	 */
	public static final AlarmsRequestTO EMPTY = new AlarmsRequestTO();

	static{
		EMPTY.setReadOnly();
	}

	private String dummy = "";
	public String getDummy() {return dummy;}
	public void setDummy(String dummy){
		checkReadOnly();
		// Rejecting null lets equals, hashCode and the stream writer call methods on this field
		// without checks.
		if (dummy == null) throw new NullPointerException();
		this.dummy = dummy;
	}

	/**
	 * Starts as AlarmTO.EMPTY rather than null, so equals, hashCode and setReadOnly can call it
	 * directly.
	 */
	private AlarmTO newAlarm = AlarmTO.EMPTY;
	public AlarmTO getNewAlarm() {return newAlarm;}
	public void setNewAlarm(AlarmTO newAlarm){
		checkReadOnly();
		if (newAlarm == null) throw new NullPointerException();
		this.newAlarm = newAlarm;
	}
	
    private String action = "";
    /**
     * Action to be performed, e.g. {@value #NEW_ACTION}, {@value #REMOVE_ACTION} or {@value #GET_SUBMISSION_CODE}
     */
    public String getAction() {return action;} 
    public void setAction(String action) {checkReadOnly(); this.action = action;}
    
    /**
     * Indicates that we want to create new alarm
     */
    public static final String NEW_ACTION = "create";
    /**
     * Indicates that we want to remove an existing alarm
	 */
    public static final String REMOVE_ACTION = "remove";
	
    /**
     * Indicates that we want to get the submission code of an alarm
     */
    public static final String GET_SUBMISSION_CODE = "get_code";   
    
	private String submissionCode = "";
    /**
     * Submission code of the {@link #getNewAlarm()}
     */
	public String getSubmissionCode() {return submissionCode;}
	public void setSubmissionCode(String submissionCode) {
        checkReadOnly();
        if (submissionCode == null) throw new NullPointerException();
        this.submissionCode = submissionCode;
    }
	
	/**
	 * Compares by value with EMPTY, so this is true whenever all four fields equal their defaults,
	 * not only for the EMPTY object itself.
	 */
	public boolean isEmpty() {return equals(EMPTY);}

	public com.fenvetro.mobtr.api.DiffableObject getEmptyInstance() {return EMPTY;}

	/**
	 * Each field is replaced by what Util.diff returns for it and the matching field of the other
	 * instance, so after the call this object holds those results rather than its former values.
	 */
	protected void diffImpl(com.fenvetro.mobtr.api.DiffableObject t)
	{
		AlarmsRequestTO s = (AlarmsRequestTO)t;
        newAlarm = (AlarmTO)com.fenvetro.mobtr.api.Util.diff(newAlarm, s.newAlarm);
        dummy = (String)com.fenvetro.mobtr.api.Util.diff(dummy, s.dummy);
        action = (String)com.fenvetro.mobtr.api.Util.diff(action, s.action);
        submissionCode = (String)com.fenvetro.mobtr.api.Util.diff(submissionCode, s.submissionCode);
	}

	/**
	 * Counterpart of diffImpl: each field becomes what Util.patch returns for its current value
	 * and the other instance's field.
	 */
	protected void patchImpl(com.fenvetro.mobtr.api.DiffableObject t)
	{
		AlarmsRequestTO s = (AlarmsRequestTO)t;
        newAlarm = (AlarmTO)com.fenvetro.mobtr.api.Util.patch(newAlarm, s.newAlarm);
        dummy = (String)com.fenvetro.mobtr.api.Util.patch(dummy, s.dummy);
        action = (String)com.fenvetro.mobtr.api.Util.patch(action, s.action);
        submissionCode = (String)com.fenvetro.mobtr.api.Util.patch(submissionCode, s.submissionCode);
	}

	public boolean setReadOnly()
	{
		// The nested alarm is frozen only when super.setReadOnly returns true.
		if (super.setReadOnly()){
			newAlarm.setReadOnly();
			return true;
		}
		return false;
	}

	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof AlarmsRequestTO)) return false;
		AlarmsRequestTO tObj = (AlarmsRequestTO)obj;
		return (newAlarm.equals(tObj.newAlarm)) &&
            (dummy.equals(tObj.dummy)) &&
            (action.equals(tObj.action)) &&
            (submissionCode.equals(tObj.submissionCode));
	}

	public int hashCode()
	{
		// Nested factor 29 gives newAlarm + 29*dummy + 29^2*submissionCode + 29^3*action, with int
		// overflow wrapping silently.
		return newAlarm.hashCode() + 29*(dummy.hashCode() + 29*(submissionCode.hashCode() + 29*(action.hashCode())));
	}

	public String toString()
	{
		return "AlarmsRequestTO{" + "newAlarm=" + newAlarm + ", " + "action=" + action
		    + ", " + "submissionCode=" + submissionCode 
		    + ", " + "dummy=" + dummy + "}" + "\n";
	}

	protected Object cloneInternal()
	{
		AlarmsRequestTO t = new AlarmsRequestTO();
		// copySelf assigns references, so the clone shares the same newAlarm object as this one.
		copySelf(t);
		return t;
	}

	protected void copySelf(AlarmsRequestTO t)
	{
		super.copySelf(t);
		t.dummy = dummy;
		t.action = action;
		t.submissionCode = submissionCode;
		t.newAlarm = newAlarm;
	}

	public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws java.io.IOException
	{
        int protocolVersion = in.getProtocolVersion();
		super.readSelf(in);
		// action is on the wire only from version 5 and submissionCode only from version 30; at
		// lower versions they keep their defaults. At version 4, for example, the order is
		// superclass fields, dummy, newAlarm.
		if (protocolVersion >= 5) action = in.readString();
		dummy = in.readString();
		newAlarm = (AlarmTO)in.readCustomSerializable();
		if (protocolVersion >= 30) submissionCode = in.readString();			
	}

	public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws java.io.IOException
	{
        int protocolVersion = out.getProtocolVersion();
		super.writeSelf(out);
		// Must mirror readSelf exactly, with the same order and the same version gates, or the
		// reader would take one field's bytes for another.
		if (protocolVersion >= 5) out.writeString(action);
		out.writeString(dummy);
		out.writeCustomSerializable(newAlarm);
		if (protocolVersion >= 30) out.writeString(submissionCode);			
	}
}
