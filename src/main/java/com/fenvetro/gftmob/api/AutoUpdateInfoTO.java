/*
 * Holds the server's verdict on whether the client's current version is still supported, together
 * with an update URL. It is a plain transfer object with a frozen EMPTY default, value equality,
 * field copying for clone, and stream I/O that refuses protocol versions below 40.
 */
package com.fenvetro.gftmob.api;

public class AutoUpdateInfoTO
	extends com.fenvetro.mobtr.api.TransferObject implements com.fenvetro.mobtr.api.CustomSerializable
{
	public static final AutoUpdateInfoTO EMPTY = new AutoUpdateInfoTO();

	static {
		EMPTY.setReadOnly();
	}

    private String updateURL = "";
    public String getUpdateURL()
    {
        return updateURL;
    }

    public void setUpdateURL(String updateURL)
    {
        checkReadOnly();
        if (updateURL == null)
            throw new NullPointerException();
        this.updateURL = updateURL;
    }

    /**
     * Defaults to false.
     */
    private boolean currentVersionSupported;
    public boolean isCurrentVersionSupported()
    {
        return currentVersionSupported;
    }

    public void setCurrentVersionSupported(boolean currentVersionSupported)
    {
        checkReadOnly();
        this.currentVersionSupported = currentVersionSupported;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing with getClass means an instance of a subclass never equals an
        // AutoUpdateInfoTO, unlike the instanceof checks in the alarm classes.
        if (o == null || getClass() != o.getClass())
            return false;

        AutoUpdateInfoTO that = (AutoUpdateInfoTO)o;

        return currentVersionSupported == that.currentVersionSupported && updateURL.equals(that.updateURL);
    }

    public int hashCode() {
        int result = updateURL.hashCode();
        // Uses a multiplier of 31: for an updateURL hash h and a supported flag of true, the
        // result is 31*h + 1.
        result = 31 * result + (currentVersionSupported ? 1 : 0);
        return result;
    }

	public String toString()
	{
		return "AutoupdateInfoTO{" + "updateURL=" + updateURL +
            " currentVersionSupported=" + currentVersionSupported + "}";
	}

	protected Object cloneInternal() {
		AutoUpdateInfoTO t = new AutoUpdateInfoTO();
		copySelf(t);
		return t;
	}

	protected void copySelf(AutoUpdateInfoTO t) {
		super.copySelf(t);
		t.updateURL = updateURL;
        t.currentVersionSupported = currentVersionSupported;
	}

	public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws java.io.IOException
	{
		int protocolVersion = in.getProtocolVersion();
		// Versions below 40 are rejected before anything is read, so nothing is taken from the
		// stream; writeSelf applies the same gate.
		if (protocolVersion < 40)
			throw new java.io.InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
		super.readSelf(in);
        // The boolean comes before the URL on the wire, matching writeSelf.
        currentVersionSupported = in.readBoolean();
        updateURL = in.readString();
	}

	public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws java.io.IOException
	{
		int protocolVersion = out.getProtocolVersion();
		if (protocolVersion < 40)
			throw new java.io.InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
		super.writeSelf(out);
		out.writeBoolean(currentVersionSupported);
		out.writeString(updateURL);
	}
}
