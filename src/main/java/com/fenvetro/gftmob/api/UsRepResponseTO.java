package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class UsRepResponseTO extends UpdateResponse implements CustomSerializable {
	public static final UsRepResponseTO EMPTY = new UsRepResponseTO();
	
	static {
		EMPTY.setReadOnly();
	}
	
	public UsRepResponseTO() {
	}
	
	public DiffableObject getEmptyInstance() {
		return EMPTY;
	}
	
	public ChangeRequest getChangeRequest() {
		return request;
	}
	
	/**
	 * Method is used as wrapper for changeRequest field.
	 * 
	 * @return request change request for this update response.
	 * @see ChangeRequest#change()
	 */   
	public ChangeRequest changeRequest() {
		// Replaces the held request with the result of change() and returns it. The cast requires
		// change() to yield a UsRepRequestTO. Unlike getChangeRequest, this reassigns the field.
		request = (UsRepRequestTO) request.change();
		return request;
	}
	
	/**
	 * Defaults point at shared EMPTY instances rather than null. setReadOnly dereferences request,
	 * statements and analytics, so they must stay non-null.
	 */
	private UsRepRequestTO request = UsRepRequestTO.EMPTY;
	
	/**
	 * Sets request for current UsRepResponse.
	 * 
	 * @param request request to be set.
	 */
	public void setRequest(UsRepRequestTO request) {
		// Every setter calls checkReadOnly before checkIfNull, then stores the given reference as
		// it is.
		checkReadOnly();
		checkIfNull(request);
		this.request = request;
	}
	
	
	private ListTO statements = ListTO.EMPTY;
	
	/**
	 * Returns statements of this UsRepResponse object.
	 * 
	 * @return statements of this UsRepResponse object.
	 */
	public ListTO getStatements() {
		return this.statements;
	}
	
	/**
	 * Sets statements for current UsRepResponse.
	 * 
	 * @param statements list of statements.
	 */
	public void setStatements(ListTO statements) {
		checkReadOnly();
		checkIfNull(statements);
		this.statements = statements;
	}
	
	
	private String reportsURL = "";
	
	/**
	 * Returns reportsURL of this UsRepResponse object.
	 * 
	 * @return reportsURL of this UsRepResponse object.
	 */
	public String getReportsURL() {
		return this.reportsURL;
	}
	
	/**
	 * Sets reportsURL for current UsRepResponse.
	 * 
	 * @param reportsURL URL to reports.
	 */
	public void setReportsURL(String reportsURL) {
		checkReadOnly();
		checkIfNull(reportsURL);
		this.reportsURL = reportsURL;
	}
	
	
	private ListTO analytics = ListTO.EMPTY;
	
	/**
	 * Returns analytics of this UsRepResponse object.
	 * 
	 * @return analytics of this UsRepResponse object.
	 */
	public ListTO getAnalytics() {
		return this.analytics;
	}
	
	/**
	 * Sets analytics for current UsRepResponse.
	 * 
	 * @param analytics list of analytics.
	 */
	public void setAnalytics(ListTO analytics) {
		checkReadOnly();
		checkIfNull(analytics);
		this.analytics = analytics;
	}
	
	
	private String analyticsToken = "";
	
	/**
	 * Returns analyticsToken of this UsRepResponse object.
	 * 
	 * @return analyticsToken of this UsRepResponse object.
	 */
	public String getAnalyticsToken() {
		return this.analyticsToken;
	}
	
	/**
	 * Sets analyticsToken for current UsRepResponse.
	 * 
	 * @param analyticsToken AnalyticsToken for current UsRepResponse
	 */
	public void setAnalyticsToken(String analyticsToken) {
		checkReadOnly();
		checkIfNull(analyticsToken);
		this.analyticsToken = analyticsToken;
	}
	
	
	/**
	 * Overrides {@link DiffableObject#cloneInternal()}.
	 * 
	 * @return A clone of the target object.
	 * @see DiffableObject#clone()
	 * @see #copySelf(UsRepResponseTO)
	 */
	protected Object cloneInternal() {
		UsRepResponseTO clone = new UsRepResponseTO();
		copySelf(clone);
		return clone;
	}
	
	/**
	 * Copies all the fields of the current object to the given object.
	 * 
	 * @param clone object to copy-to.
	 */
	protected void copySelf(UsRepResponseTO clone) {
		super.copySelf(clone);
		// Shallow copy: the clone shares the same request and ListTO objects, so a change made
		// through one is visible through the other.
		clone.request = this.request;
		clone.statements = this.statements;
		clone.reportsURL = this.reportsURL;
		clone.analytics = this.analytics;
		clone.analyticsToken = this.analyticsToken;
	}
	
	/**
	 * Overrides {@link UpdateResponse#diffImpl(DiffableObject)}.
	 * 
	 * @param dobj the target object for difference.
	 * @see DiffableObject#diff(DiffableObject)
	 */
	protected void diffImpl(DiffableObject dobj) {
		super.diffImpl(dobj);
		UsRepResponseTO obj = (UsRepResponseTO) dobj;
		// diffImpl and patchImpl walk the same five fields as equals, hashCode and copySelf. A new
		// field must be added to all of them and to readSelf and writeSelf.
		this.analytics = (ListTO)Util.diff(this.analytics, obj.analytics);
		this.analyticsToken = (String)Util.diff(this.analyticsToken, obj.analyticsToken);
		this.reportsURL = (String)Util.diff(this.reportsURL, obj.reportsURL);
		this.request = (UsRepRequestTO)Util.diff(this.request, obj.request);
		this.statements = (ListTO)Util.diff(this.statements, obj.statements);
	}

	/**
	 * Overrides {@link Object#equals(Object)}.
	 * 
	 * @param obj object to check equality.
	 * @return <tt>true</tt> if and only if this object is semantically equal to the argument
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (super.equals(obj)) {
			// The cast assumes super.equals rejects objects of other classes.
			UsRepResponseTO other = (UsRepResponseTO)obj;
			result = (this.analytics != null ? this.analytics.equals(other.analytics) : other.analytics == null)
					 && (this.analyticsToken != null ? this.analyticsToken.equals(other.analyticsToken) : other.analyticsToken == null)
					 && (this.reportsURL != null ? this.reportsURL.equals(other.reportsURL) : other.reportsURL == null)
					 && (this.request != null ? this.request.equals(other.request) : other.request == null)
					 && (this.statements != null ? this.statements.equals(other.statements) : other.statements == null);
		}
		return result;
	}
	
	/**
	 * Overrides {@link UpdateResponse#hashCode()}.
	 * 
	 * @return hash code of the current object
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this.analytics != null ? this.analytics.hashCode() : 0);
		result = 31 * result + (this.analyticsToken != null ? this.analyticsToken.hashCode() : 0);
		result = 31 * result + (this.reportsURL != null ? this.reportsURL.hashCode() : 0);
		result = 31 * result + (this.request != null ? this.request.hashCode() : 0);
		result = 31 * result + (this.statements != null ? this.statements.hashCode() : 0);
		return result;
	}
	
	/**
	 * Overrides {@link UpdateResponse#patchImpl(DiffableObject)}.
	 * 
	 * @param dobj diff object for patch.
	 */
	protected void patchImpl(DiffableObject dobj) {
		super.patchImpl(dobj);
		UsRepResponseTO obj = (UsRepResponseTO) dobj;
		this.analytics = (ListTO)Util.patch(this.analytics, obj.analytics);
		this.analyticsToken = (String)Util.patch(this.analyticsToken, obj.analyticsToken);
		this.reportsURL = (String)Util.patch(this.reportsURL, obj.reportsURL);
		this.request = (UsRepRequestTO)Util.patch(this.request, obj.request);
		this.statements = (ListTO)Util.patch(this.statements, obj.statements);
	}
	
	/**
	 * Overrides {@link UpdateResponse#readSelf(CustomInputStream)}.
	 * 
	 * @param cis custom input stream to read object from.
	 * @throws IOException if any I/O error is occurred.
	 * @see CustomInputStream
	 */
	public void readSelf(CustomInputStream cis) throws IOException {
		int version = cis.getProtocolVersion();
		// Versions below 49 are rejected on both read and write.
		if (version < 49) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
		}
		// Fields are read in alphabetical order, not declaration order: analytics, analyticsToken,
		// reportsURL, request, statements. writeSelf must emit exactly this sequence after the
		// superclass fields.
		super.readSelf(cis);
		this.analytics = (ListTO)cis.readCustomSerializable();
		this.analyticsToken = cis.readString();
		this.reportsURL = cis.readString();
		// The stream must hold a UsRepRequestTO at this position, otherwise the cast throws
		// ClassCastException.
		this.request = (UsRepRequestTO)cis.readCustomSerializable();
		this.statements = (ListTO)cis.readCustomSerializable();
	}
	
	/**
	 * Overrides {@link UpdateResponse#setReadOnly()}.
	 * 
	 * @return <tt>true</tt> if and only if this object and all inner objects are set read-only.
	 * @see DiffableObject#setReadOnly()
	 */
	public boolean setReadOnly() {
		// Inner objects are frozen only when super.setReadOnly returned true. The String fields
		// are immutable and need nothing. Because the defaults are shared EMPTY instances,
		// freezing EMPTY here also calls setReadOnly on UsRepRequestTO.EMPTY and ListTO.EMPTY.
		boolean result = super.setReadOnly();
		if (result) {
			this.analytics.setReadOnly();
			this.request.setReadOnly();
			this.statements.setReadOnly();
		}
		return result;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("UsRepResponseTO{");
		buf.append("analytics=").append(analytics).append(", ");
		buf.append("analyticsToken=").append(analyticsToken).append(", ");
		buf.append("reportsURL=").append(reportsURL).append(", ");
		buf.append("request=").append(request).append(", ");
		buf.append("statements=").append(statements).append(", ");
		buf.append(super.toString());
		buf.append("}");
		return buf.toString();
	}

	public void writeSelf(CustomOutputStream cos) throws IOException {
		int version = cos.getProtocolVersion();
		if (version < 49) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
		}
		// Superclass data precedes this class's fields, mirroring readSelf.
		super.writeSelf(cos);
		cos.writeCustomSerializable(this.analytics);
		cos.writeString(this.analyticsToken);
		cos.writeString(this.reportsURL);
		cos.writeCustomSerializable(this.request);
		cos.writeCustomSerializable(this.statements);
	}
	
}
