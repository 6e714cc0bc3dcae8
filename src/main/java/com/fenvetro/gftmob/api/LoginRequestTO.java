/*
 * Carries a client's login name, password and client description (vendor, platform, version, app
 * name, device, session, token, region, language suffix) as an object that can be switched to
 * read-only. Every setter calls checkReadOnly before assigning. Setters for reference fields
 * either throw NullPointerException on null or pass the value to checkIfNull. EMPTY is a shared
 * read-only instance holding only the field defaults, and both isEmpty and getEmptyInstance rely
 * on it. diffImpl and patchImpl walk the fields pairwise against another instance, and copySelf
 * backs cloning. readSelf and writeSelf encode the fields in one fixed order, and which fields are
 * included depends on the stream's protocol version.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class LoginRequestTO extends ChangeRequest implements CustomSerializable {

    public static final String LOGIN_ID = "Login";
    /**
     * EMPTY is built from the field initialisers before the static block below runs. Because
     * isEmpty compares against it with equals, changing any default field value changes which
     * instances count as empty.
     */
    public static final LoginRequestTO EMPTY = new LoginRequestTO();

    static {
        // Runs once during class initialisation, so code that reaches EMPTY through this class
        // finds it already marked read-only.
        EMPTY.setReadOnly();
    }

    /**
     * Reference fields start as empty strings, and region starts as UNDEFINED, so a freshly
     * constructed instance equals EMPTY and holds no null values.
     */
    private String login = "";
    private String password = "";
    private String vendor = "";
    private String platform = "";
    private String guiVersion = "";
    private String guiAppName = "";
    private String deviceId = "";
    private boolean forceLogin;
    private int sessionId;
    private String token = "";
    private long tokenTimestamp;
    private String langSuffix = "";
    private SubscriptionRegionEnum region = SubscriptionRegionEnum.UNDEFINED;

    /**
     * Returns login (user's name).
     *
     * @return login.
     */
    public String getLogin() {
        return login;
    }

    /**
     * Sets login (user's name).
     *
     * @param login login.
     */
    public void setLogin(String login) {
        checkReadOnly();
        if (login == null)
            throw new NullPointerException();
        this.login = login;
    }

    /**
     * Returns password.
     *
     * @return password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets password.
     *
     * @param password password.
     */
    public void setPassword(String password) {
        checkReadOnly();
        if (password == null)
            throw new NullPointerException();
        this.password = password;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        checkReadOnly();
        if (vendor == null)
            throw new NullPointerException();
        this.vendor = vendor;
    }

    /**
     * Returns the force login flag.
     *
     * @return force login flag.
     */
    public boolean isForceLogin() {
        return forceLogin;
    }

    /**
     * Sets the force login flag.
     *
     * @param forceLogin force login flag.
     */
    public void setForceLogin(boolean forceLogin) {
        checkReadOnly();
        this.forceLogin = forceLogin;
    }

    /**
     * Returns session id.
     *
     * @return session id.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Sets session id.
     *
     * @param sessionId session id.
     */
    public void setSessionId(int sessionId) {
        checkReadOnly();
        this.sessionId = sessionId;
    }

    /**
     * Returns client platform identifier.
     *
     * @return client platform identifier.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Sets client platform.
     *
     * @param platform client platform identifier.
     */
    public void setPlatform(String platform) {
        checkReadOnly();
        if (platform == null)
            throw new NullPointerException();
        this.platform = platform;
    }

    /**
     * Returns client version.
     *
     * @return client version.
     */
    public String getGuiVersion() {
        return guiVersion;
    }

    /**
     * Sets client version.
     *
     * @param version client version.
     */
    public void setGuiVersion(String version) {
        checkReadOnly();
        if (version == null)
            throw new NullPointerException();
        guiVersion = version;
    }

    /**
     * Returns GUI application name.
     *
     * @return GUI application name.
     */
    public String getGuiAppName() {
        return guiAppName;
    }

    /**
     * Sets GUI application name.
     */
    public void setGuiAppName(String guiAppName) {
        checkReadOnly();
        if (guiAppName == null)
            throw new NullPointerException();
        this.guiAppName = guiAppName;
    }

    /**
     * Returns token string.
     *
     * @return token string.
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets token string.
     *
     * @param token token string.
     */
    public void setToken(String token) {
        checkReadOnly();
        // Null handling here is left to checkIfNull rather than an explicit NullPointerException
        // as in the setters above; the same applies to deviceId, region and langSuffix.
        checkIfNull(token);
        this.token = token;
    }

    /**
     * Returns timestamp of token belonging to this logins' session.
     *
     * @return timestamp of token belonging to this logins' session.
     */
    public long getTokenTimestamp() {
        return tokenTimestamp;
    }

    /**
     * Sets timestamp of token belonging to this login's session.
     *
     * @param tokenTimestamp timestamp of token belonging to this login's session.
     */
    public void setTokenTimestamp(long tokenTimestamp) {
        checkReadOnly();
        this.tokenTimestamp = tokenTimestamp;
    }

    /**
     * Returns device identifier.
     *
     * @return device identifier.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Sets device identifier.
     *
     * @param deviceId device identifier.
     */
    public void setDeviceId(String deviceId) {
        checkReadOnly();
        checkIfNull(deviceId);
        this.deviceId = deviceId;
    }

    public SubscriptionRegionEnum getRegion() {
        return region;
    }

    public void setRegion(SubscriptionRegionEnum region) {
        checkReadOnly();
        checkIfNull(region);
        this.region = region;        
    }

    public String getLangSuffix() {
        return langSuffix;
    }

    public void setLangSuffix(String langSuffix) {
        checkReadOnly();
        checkIfNull(langSuffix);
        this.langSuffix = langSuffix;        
    }

    @Override
    public boolean isEmpty() {
        // Uses the full equals, superclass comparison included, so an instance is empty only when
        // every compared field matches the defaults held by EMPTY.
        return equals(EMPTY);
    }

    @Override
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    @Override
    protected void diffImpl(DiffableObject emptyInstance) {
        // The cast assumes the argument is a LoginRequestTO; any other DiffableObject throws
        // ClassCastException. Each listed field is replaced by Util.diff of itself and its
        // counterpart. forceLogin is not among them, so diffing leaves it as it is.
        LoginRequestTO other = (LoginRequestTO)emptyInstance;
        login = (String)Util.diff(login, other.login);
        password = (String)Util.diff(password, other.password);
        vendor = (String)Util.diff(vendor, other.vendor);
        sessionId = Util.diff(sessionId, other.sessionId);
        platform = (String)Util.diff(platform, other.platform);
        guiVersion = (String)Util.diff(guiVersion, other.guiVersion);
        guiAppName = (String)Util.diff(guiAppName, other.guiAppName);
        token = (String)Util.diff(token, other.token);
        tokenTimestamp = Util.diff(tokenTimestamp, other.tokenTimestamp);
        deviceId = (String)Util.diff(deviceId, other.deviceId);
        region = (SubscriptionRegionEnum)Util.diff(region, other.region);
        langSuffix = (String)Util.diff(langSuffix, other.langSuffix);
    }

    @Override
    protected void patchImpl(DiffableObject diffObject) {
        // Mirrors diffImpl field for field, replacing each with Util.patch of itself and the
        // counterpart in the diff object. When a field is added, both lists need it in step.
        LoginRequestTO other = (LoginRequestTO)diffObject;
        login = (String)Util.patch(login, other.login);
        password = (String)Util.patch(password, other.password);
        vendor = (String)Util.patch(vendor, other.vendor);
        sessionId = Util.patch(sessionId, other.sessionId);
        platform = (String)Util.patch(platform, other.platform);
        guiVersion = (String)Util.patch(guiVersion, other.guiVersion);
        guiAppName = (String)Util.patch(guiAppName, other.guiAppName);
        token = (String)Util.patch(token, other.token);
        tokenTimestamp = Util.patch(tokenTimestamp, other.tokenTimestamp);
        deviceId = (String)Util.patch(deviceId, other.deviceId);
        region = (SubscriptionRegionEnum)Util.patch(region, other.region);
        langSuffix = (String)Util.patch(langSuffix, other.langSuffix);
    }

    @Override
    public String toString() {
        // Password and token are written as a fixed <HIDDEN> marker, so neither value appears in
        // the text. Every other field appears as name=value after the login, which opens the
        // string.
        return new StringBuffer()
            .append(login)
            .append("{")
            .append("password=<HIDDEN>")
            .append(", ")
            .append("platform=")
            .append(platform)
            .append(", ")
            .append("version=")
            .append(guiVersion)
            .append(", ")
            .append("appName=")
            .append(guiAppName)
            .append(", ")
            .append("vendor=")
            .append(vendor)
            .append(", ")
            .append("sessionId=")
            .append(sessionId)
            .append(", ")
            .append("token=<HIDDEN>")
            .append(", ")
            .append("tokenTimestamp=")
            .append(tokenTimestamp)
            .append(", ")
            .append("deviceId=")
            .append(deviceId)
            .append(", ")
            .append("region=")
            .append(region)
            .append(", ")
            .append("langSuffix=")
            .append(langSuffix)
            .append(", ")
            .append("forceLogin=")
            .append(forceLogin)
            .append("}\n")
            .toString();
    }

    protected Object cloneInternal() {
        // Creates a default instance and lets copySelf overwrite its state, so the clone matches
        // this object field for field.
        LoginRequestTO newObj = new LoginRequestTO();
        copySelf(newObj);
        return newObj;
    }

    protected void copySelf(LoginRequestTO to) {
        // Superclass state is copied first. The assignments then copy references, which is enough
        // here because the strings are immutable and region holds an enum constant.
        super.copySelf(to);
        to.login = login;
        to.password = password;
        to.vendor = vendor;
        to.platform = platform;
        to.guiVersion = guiVersion;
        to.guiAppName = guiAppName;
        to.deviceId = deviceId;
        to.forceLogin = forceLogin;
        to.sessionId = sessionId;
        to.token = token;
        to.tokenTimestamp = tokenTimestamp;
        to.langSuffix = langSuffix;
        to.region = region;
    }

    public boolean equals(Object o) {
        // The cast below is reached only after super.equals has accepted o. Each reference field
        // then uses null-tolerant equality, so two null fields count as equal.
        if (!super.equals(o)) { return false; }
        LoginRequestTO other = (LoginRequestTO)o;
        return (deviceId == null ? other.deviceId == null : deviceId.equals(other.deviceId)) &&
               forceLogin == other.forceLogin &&
               (guiAppName == null ? other.guiAppName == null : guiAppName.equals(other.guiAppName)) &&
               (guiVersion == null ? other.guiVersion == null : guiVersion.equals(other.guiVersion)) &&
               (langSuffix == null ? other.langSuffix == null : langSuffix.equals(other.langSuffix)) &&
               (login == null ? other.login == null : login.equals(other.login)) &&
               (password == null ? other.password == null : password.equals(other.password)) &&
               (platform == null ? other.platform == null : platform.equals(other.platform)) &&
               (region == null ? other.region == null : region.equals(other.region)) &&
               sessionId == other.sessionId &&
               (token == null ? other.token == null : token.equals(other.token)) &&
               tokenTimestamp == other.tokenTimestamp &&
               (vendor == null ? other.vendor == null : vendor.equals(other.vendor));
    }

    public int hashCode() {
        // A 31-multiplier fold over the same fields equals compares, with int overflow wrapping
        // silently. The tokenTimestamp term keeps only the low 32 bits: 4294967301L (2^32 + 5)
        // contributes 5, the same as a timestamp of 5. Equal hashes do not have to mean equal
        // objects, so this is allowed.
        int result = super.hashCode();
        result = 31 * result + (deviceId == null ? 0 : deviceId.hashCode());
        result = 31 * result + (forceLogin ? 1 : 0);
        result = 31 * result + (guiAppName == null ? 0 : guiAppName.hashCode());
        result = 31 * result + (guiVersion == null ? 0 : guiVersion.hashCode());
        result = 31 * result + (langSuffix == null ? 0 : langSuffix.hashCode());
        result = 31 * result + (login == null ? 0 : login.hashCode());
        result = 31 * result + (password == null ? 0 : password.hashCode());
        result = 31 * result + (platform == null ? 0 : platform.hashCode());
        result = 31 * result + (region == null ? 0 : region.hashCode());
        result = 31 * result + sessionId;
        result = 31 * result + (token == null ? 0 : token.hashCode());
        result = 31 * result + (int)tokenTimestamp;
        result = 31 * result + (vendor == null ? 0 : vendor.hashCode());
        return result;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // The protocol version is fetched before super.readSelf. Fields are then read in exactly
        // the order writeSelf writes them, each under the same version threshold. A field first
        // sent at a later version is skipped for older streams and keeps its current value. For
        // example, at version 45 token and tokenTimestamp are read, but deviceId (48), langSuffix
        // and region (50) are not.
        int version = in.getProtocolVersion();
        super.readSelf(in);
        if (version >= 48) { deviceId = in.readString(); }
        forceLogin = in.readBoolean();
        if (version >= 18) { guiAppName = in.readString(); }
        if (version >= 14) { guiVersion = in.readString(); }
        if (version >= 50) { langSuffix = in.readString(); }
        login = in.readString();
        password = in.readString();
        if (version >= 14) { platform = in.readString(); }
        if (version >= 50) { region = (SubscriptionRegionEnum)in.readCustomSerializable(); }
        if (version >= 13) { sessionId = in.readCompactInt(); }
        if (version >= 45) { token = in.readString(); }
        if (version >= 45) { tokenTimestamp = in.readCompactLong(); }
        vendor = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // Must stay the exact mirror of readSelf, with the same fields, order and version
        // thresholds; any mismatch shifts every later field in the stream. At version 12, for
        // instance, only the superclass data, forceLogin, login, password and vendor are written.
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        if (version >= 48) { out.writeString(deviceId); }
        out.writeBoolean(forceLogin);
        if (version >= 18) { out.writeString(guiAppName); }
        if (version >= 14) { out.writeString(guiVersion); }
        if (version >= 50) { out.writeString(langSuffix); }
        out.writeString(login);
        out.writeString(password);
        if (version >= 14) { out.writeString(platform); }
        if (version >= 50) { out.writeCustomSerializable(region); }
        if (version >= 13) { out.writeCompactInt(sessionId); }
        if (version >= 45) { out.writeString(token); }
        if (version >= 45) { out.writeCompactLong(tokenTimestamp); }
        out.writeString(vendor);
    }
}
