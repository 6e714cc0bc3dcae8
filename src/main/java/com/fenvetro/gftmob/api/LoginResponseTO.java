/*
 * Carries the result of a login: a LoginRequestTO, a success flag, error text, an info code with
 * message, force-login and change-password flags, a session id, a token with its timestamp,
 * auto-update info and user properties. Setters call checkReadOnly first, and setReadOnly also
 * marks the three nested objects read-only. diffImpl and patchImpl delegate to the superclass
 * first and then walk a listed set of fields. readSelf and writeSelf encode the fields in a fixed,
 * version-gated order. EMPTY is built from the nested types' EMPTY instances and is the default
 * returned by getEmptyInstance.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class LoginResponseTO extends UpdateResponse implements CustomSerializable {

    /**
     * EMPTY's nested fields are initialised from LoginRequestTO.EMPTY, AutoUpdateInfoTO.EMPTY and
     * UserPropertiesTO.EMPTY, so constructing it initialises those classes first.
     */
    public static final LoginResponseTO EMPTY = new LoginResponseTO();

    /**
     * Values for infoCode. The field's default of 0 equals INFO_CODE_DEFAULT_GENERIC, so a
     * response whose code was never set reads as the generic case.
     */
    public static final int INFO_CODE_DEFAULT_GENERIC = 0;
    public static final int INFO_CODE_DEFAULT_FXO = 1;
    public static final int INFO_CODE_DEFAULT_BINARIES = 2;
    public static final int INFO_CODE_TOKEN_EXPIRED = 3;

    static {
        // Through the setReadOnly override below, this call also reaches the three nested default
        // instances whenever the superclass call returns true.
        EMPTY.setReadOnly();
    }

    /**
     * The nested fields start as the shared EMPTY instances, so every fresh response shares them.
     * changeRequest replaces request with the result of request.change() instead of editing the
     * shared object.
     */
    private LoginRequestTO request = LoginRequestTO.EMPTY;
    private String error = "";
    private int infoCode = 0;
    private String infoMessage = "";
    private boolean successful;
    private boolean needForceLogin;
    private boolean needChangePassword;
    private int sessionId;
    private AutoUpdateInfoTO autoUpdateInfo = AutoUpdateInfoTO.EMPTY;
    private UserPropertiesTO userProperties = UserPropertiesTO.EMPTY;
    private String token = "";
    private long tokenTimestamp;

    public ChangeRequest getChangeRequest() {
        return request;
    }

    /**
     * checkReadOnly runs on this response first. The object returned by request.change() is cast
     * to LoginRequestTO, stored and returned, so getChangeRequest and getRequest then yield that
     * same object.
     */
    public ChangeRequest changeRequest() {
        checkReadOnly();
        request = (LoginRequestTO)request.change();
        return request;
    }

    public LoginRequestTO getRequest() { return request; }

    public void setRequest(LoginRequestTO request) {
        checkReadOnly();
        if (request == null) { throw new NullPointerException(); }
        this.request = request;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        checkReadOnly();
        if (error == null) { throw new NullPointerException(); }
        this.error = error;
    }

    public int getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(int infoCode) {
        checkReadOnly();
        this.infoCode = infoCode;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        checkReadOnly();
        if (infoMessage == null) { throw new NullPointerException(); }
        this.infoMessage = infoMessage;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        checkReadOnly();
        this.successful = successful;
    }

    public boolean isNeedForceLogin() {
        return needForceLogin;
    }

    public void setNeedForceLogin(boolean needForceLogin) {
        checkReadOnly();
        this.needForceLogin = needForceLogin;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        checkReadOnly();
        this.sessionId = sessionId;
    }

    public AutoUpdateInfoTO getAutoUpdateInfo() {
        return autoUpdateInfo;
    }

    public void setAutoUpdateInfo(AutoUpdateInfoTO autoUpdateInfo) {
        checkReadOnly();
        if (autoUpdateInfo == null) { throw new NullPointerException(); }
        this.autoUpdateInfo = autoUpdateInfo;
    }

    public UserPropertiesTO getUserProperties() {
        return userProperties;
    }

    public void setUserProperties(UserPropertiesTO userProperties) {
        checkReadOnly();
        if (userProperties == null) {
            throw new NullPointerException();
        }
        this.userProperties = userProperties;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        checkReadOnly();
        checkIfNull(token);
        this.token = token;
    }

    public long getTokenTimestamp() {
        return tokenTimestamp;
    }

    public void setTokenTimestamp(long tokenTimestamp) {
        checkReadOnly();
        this.tokenTimestamp = tokenTimestamp;
    }

    public boolean isNeedChangePassword() {
        return needChangePassword;
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        checkReadOnly();
        this.needChangePassword = needChangePassword;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public String toString() {
        // The request's own toString opens the text, so its password and token stay masked. This
        // response's token is masked the same way.
        return new StringBuffer()
            .append(request)
            .append("{")
            .append("error=")
            .append(error)
            .append("infoCode=")
            .append(infoCode)
            .append("info=")
            .append(infoMessage)
            .append("successful=")
            .append(successful)
            .append(", ")
            .append("sessionId=")
            .append(sessionId)
            .append(", ")
            .append("token=<HIDDEN>")
            .append(", ")
            .append("tokenTimestamp=")
            .append(tokenTimestamp)
            .append(", ")
            .append("userProperties=")
            .append(userProperties)
            .append(", ")
            .append("needChangePassword=")
            .append(needChangePassword)
            .append(", ")
            .append("autoUpdateInfo=")
            .append(autoUpdateInfo)
            .append("}\n")
            .toString();
    }

    protected Object cloneInternal() {
        // Creates a default instance and lets copySelf overwrite its state.
        LoginResponseTO newObj = new LoginResponseTO();
        copySelf(newObj);
        return newObj;
    }

    protected void copySelf(LoginResponseTO to) {
        // Nested objects are shared by reference, not copied, so the clone and the original point
        // at the same request, auto-update info and user properties.
        super.copySelf(to);
        to.request = request;
        to.error = error;
        to.infoCode = infoCode;
        to.infoMessage = infoMessage;
        to.successful = successful;
        to.needForceLogin = needForceLogin;
        to.needChangePassword = needChangePassword;
        to.sessionId = sessionId;
        to.autoUpdateInfo = autoUpdateInfo;
        to.userProperties = userProperties;
        to.token = token;
        to.tokenTimestamp = tokenTimestamp;
    }

    protected void diffImpl(DiffableObject emptyInstance) {
        // Superclass state is diffed first, unlike in LoginRequestTO. The flags successful,
        // needForceLogin and needChangePassword are not among the fields handled here, so diffing
        // leaves them untouched.
        super.diffImpl(emptyInstance);
        LoginResponseTO other = (LoginResponseTO)emptyInstance;
        autoUpdateInfo = (AutoUpdateInfoTO)Util.diff(autoUpdateInfo, other.autoUpdateInfo);
        error = (String)Util.diff(error, other.error);
        infoCode = Util.diff(infoCode, other.infoCode);
        infoMessage = (String)Util.diff(infoMessage, other.infoMessage);
        request = (LoginRequestTO)Util.diff(request, other.request);
        sessionId = Util.diff(sessionId, other.sessionId);
        token = (String)Util.diff(token, other.token);
        tokenTimestamp = Util.diff(tokenTimestamp, other.tokenTimestamp);
        userProperties = (UserPropertiesTO)Util.diff(userProperties, other.userProperties);
    }

    public boolean equals(Object o) {
        // The cast is reached only after super.equals has accepted o. Reference fields use
        // null-tolerant equality, so two nulls match.
        if (!super.equals(o)) { return false; }
        LoginResponseTO other = (LoginResponseTO)o;
        return (autoUpdateInfo == null ? other.autoUpdateInfo == null : autoUpdateInfo.equals(other.autoUpdateInfo)) &&
               (error == null ? other.error == null : error.equals(other.error)) &&
               infoCode == other.infoCode &&
               (infoMessage == null ? other.infoMessage == null : infoMessage.equals(other.infoMessage)) &&
               needChangePassword == other.needChangePassword &&
               needForceLogin == other.needForceLogin &&
               (request == null ? other.request == null : request.equals(other.request)) &&
               sessionId == other.sessionId &&
               successful == other.successful &&
               (token == null ? other.token == null : token.equals(other.token)) &&
               tokenTimestamp == other.tokenTimestamp &&
               (userProperties == null ? other.userProperties == null : userProperties.equals(other.userProperties));
    }

    public int hashCode() {
        // Same 31-multiplier fold as in LoginRequestTO, covering every field equals compares. Only
        // the low 32 bits of tokenTimestamp contribute.
        int result = super.hashCode();
        result = 31 * result + (autoUpdateInfo == null ? 0 : autoUpdateInfo.hashCode());
        result = 31 * result + (error == null ? 0 : error.hashCode());
        result = 31 * result + infoCode;
        result = 31 * result + (infoMessage == null ? 0 : infoMessage.hashCode());
        result = 31 * result + (needChangePassword ? 1 : 0);
        result = 31 * result + (needForceLogin ? 1 : 0);
        result = 31 * result + (request == null ? 0 : request.hashCode());
        result = 31 * result + sessionId;
        result = 31 * result + (successful ? 1 : 0);
        result = 31 * result + (token == null ? 0 : token.hashCode());
        result = 31 * result + (int)tokenTimestamp;
        result = 31 * result + (userProperties == null ? 0 : userProperties.hashCode());
        return result;
    }

    protected void patchImpl(DiffableObject diffObject) {
        // Mirrors diffImpl: superclass first, then the same fields in the same order through
        // Util.patch.
        super.patchImpl(diffObject);
        LoginResponseTO other = (LoginResponseTO)diffObject;
        autoUpdateInfo = (AutoUpdateInfoTO)Util.patch(autoUpdateInfo, other.autoUpdateInfo);
        error = (String)Util.patch(error, other.error);
        infoCode = Util.patch(infoCode, other.infoCode);
        infoMessage = (String)Util.patch(infoMessage, other.infoMessage);
        request = (LoginRequestTO)Util.patch(request, other.request);
        sessionId = Util.patch(sessionId, other.sessionId);
        token = (String)Util.patch(token, other.token);
        tokenTimestamp = Util.patch(tokenTimestamp, other.tokenTimestamp);
        userProperties = (UserPropertiesTO)Util.patch(userProperties, other.userProperties);
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // Reads in exactly writeSelf's order, with the same version thresholds. At version 40, for
        // example, autoUpdateInfo, error, infoCode (33), infoMessage (21), needForceLogin,
        // request, sessionId and successful are read. needChangePassword (51), token and
        // tokenTimestamp (45) and userProperties (43) are skipped and keep their current values.
        int version = in.getProtocolVersion();
        super.readSelf(in);
        if (version >= 40) { autoUpdateInfo = (AutoUpdateInfoTO)in.readCustomSerializable(); }
        error = in.readString();
        if (version >= 33) { infoCode = in.readCompactInt(); }
        if (version >= 21) { infoMessage = in.readString(); }
        if (version >= 51) { needChangePassword = in.readBoolean(); }
        needForceLogin = in.readBoolean();
        request = (LoginRequestTO)in.readCustomSerializable();
        if (version >= 13) { sessionId = in.readCompactInt(); }
        successful = in.readBoolean();
        if (version >= 45) { token = in.readString(); }
        if (version >= 45) { tokenTimestamp = in.readCompactLong(); }
        if (version >= 43) { userProperties = (UserPropertiesTO)in.readCustomSerializable(); }
    }

    public boolean setReadOnly() {
        // The nested objects are marked only when super.setReadOnly returns true, and that same
        // boolean is returned to the caller.
        if (super.setReadOnly()) {
            autoUpdateInfo.setReadOnly();
            request.setReadOnly();
            userProperties.setReadOnly();
            return true;
        }
        return false;
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // Must mirror readSelf field for field and threshold for threshold. The request is always
        // written, whatever the version, because readSelf always reads it.
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        if (version >= 40) { out.writeCustomSerializable(autoUpdateInfo); }
        out.writeString(error);
        if (version >= 33) { out.writeCompactInt(infoCode); }
        if (version >= 21) { out.writeString(infoMessage); }
        if (version >= 51) { out.writeBoolean(needChangePassword); }
        out.writeBoolean(needForceLogin);
        out.writeCustomSerializable(request);
        if (version >= 13) { out.writeCompactInt(sessionId); }
        out.writeBoolean(successful);
        if (version >= 45) { out.writeString(token); }
        if (version >= 45) { out.writeCompactLong(tokenTimestamp); }
        if (version >= 43) { out.writeCustomSerializable(userProperties); }
    }
}
