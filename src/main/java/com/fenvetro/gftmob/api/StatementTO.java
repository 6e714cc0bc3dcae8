/*
 * Describes one report that can be requested as a statement: its id, its internal and localized
 * names, and a type drawn from the five constants at the top. As a DiffableObject it supports
 * cloning through copySelf, field-by-field diff and patch through Util, and freezing.
 * getEmptyInstance returns the shared frozen EMPTY. Setters call checkReadOnly first, and the two
 * name setters also call checkIfNull. Serialization is allowed only at protocol version 49 or
 * later, and readSelf and writeSelf handle the four fields in the same order.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class StatementTO extends DiffableObject implements CustomSerializable {

    // ========== Report Types Enumeration ==========

    public static final int ACCOUNT_FROMDATE_TILLDATE = 1;

    public static final int USER_FROMDATE_TILLDATE = 2;

    public static final int ACCOUNT_DATE = 3;

    public static final int USER_FROMDATE_TILLDATE_LOGMOD = 4;

    public static final int ACCOUNT_FROMDATE_TILLDATE_WITH_CONV_ACT = 5;

    // ========== Instance Fields ==========

    private int reportId;

    /**
     * Both name fields start as null; only their setters reject null, so the getters can still
     * return null for a name that was never set.
     */
    private String reportName;

    private String localizedReportName;

    /**
     * Defaults to ACCOUNT_FROMDATE_TILLDATE (1); setReportType accepts any int, not just the five
     * declared values.
     */
    private int reportType = ACCOUNT_FROMDATE_TILLDATE;

    // ========== Empty Instance ==========

    private static final StatementTO EMPTY = new StatementTO();
    static {
        // Freezes the shared empty instance at class load.
        EMPTY.setReadOnly();
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    // ========== Public Instance Methods ==========

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        checkReadOnly();
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        checkReadOnly();
        checkIfNull(reportName);
        this.reportName = reportName;
    }

    public String getLocalizedReportName() {
        return localizedReportName;
    }

    public void setLocalizedReportName(String localizedReportName) {
        checkReadOnly();
        checkIfNull(localizedReportName);
        this.localizedReportName = localizedReportName;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        checkReadOnly();
        this.reportType = reportType;
    }

    // ========== cloning/copying ==========

    protected Object cloneInternal() {
        StatementTO result = new StatementTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(StatementTO that) {
        super.copySelf(that);
        that.reportId = this.reportId;
        that.reportName = this.reportName;
        that.localizedReportName = this.localizedReportName;
        that.reportType = this.reportType;
    }

    // ========== diffing/patching ==========

    protected void diffImpl(DiffableObject changeable) {
        // The superclass diffs its own state first; then each field is replaced by Util.diff of
        // its value against the other object's value.
        super.diffImpl(changeable);

        StatementTO that = (StatementTO) changeable;
        this.localizedReportName = (String) Util.diff(this.localizedReportName, that.localizedReportName);
        this.reportId = Util.diff(this.reportId, that.reportId);
        this.reportName = (String) Util.diff(this.reportName, that.reportName);
        this.reportType = Util.diff(this.reportType, that.reportType);
    }

    protected void patchImpl(DiffableObject changeable) {
        // Mirrors diffImpl: the superclass state goes first, then each field is set to the
        // Util.patch result.
        super.patchImpl(changeable);

        StatementTO that = (StatementTO) changeable;
        this.localizedReportName = (String) Util.patch(this.localizedReportName, that.localizedReportName);
        this.reportId = Util.patch(this.reportId, that.reportId);
        this.reportName = (String) Util.patch(this.reportName, that.reportName);
        this.reportType = Util.patch(this.reportType, that.reportType);
    }

    // ========== equals/hashCode/toString ==========

    public int hashCode() {
        // Starts from the superclass hash and folds in each field with multiplier 31, with a null
        // name counting as 0. With a super hash of 0, both names null, reportId 7 and reportType
        // 1, the running value goes 0, then 7, then 217, then 217*31+1 = 6728.
        int i = super.hashCode();
        i = i * 31 + ((localizedReportName == null) ? 0 : localizedReportName.hashCode());
        i = i * 31 + reportId;
        i = i * 31 + ((reportName == null) ? 0 : reportName.hashCode());
        i = i * 31 + reportType;
        return i;
    }

    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        // The cast runs only after super.equals has accepted obj; names are compared null-safely,
        // so two null names count as equal.
        StatementTO that = (StatementTO) obj;
        return ((this.localizedReportName != null) ? this.localizedReportName.equals(that.localizedReportName)
                : that.localizedReportName == null) && (this.reportId == that.reportId)
                && ((this.reportName != null) ? this.reportName.equals(that.reportName) : that.reportName == null)
                && (this.reportType == that.reportType);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("StatementTO{");
        sb.append("localizedReportName=").append(localizedReportName).append(", ");
        sb.append("reportId=").append(reportId).append(", ");
        sb.append("reportName=").append(reportName).append(", ");
        sb.append("reportType=").append(reportType);
        sb.append(", ");
        sb.append(super.toString());
        sb.append("}");
        return sb.toString();
    }

    // ========== CustomSerializable Support ==========

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Streams below protocol version 49 throw InvalidObjectException before anything is read;
        // writeSelf applies the same check.
        if (version < 49)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.readSelf(in);
        // The field order must match writeSelf exactly: localized name, id, name, type.
        localizedReportName = in.readString();
        reportId = in.readCompactInt();
        reportName = in.readString();
        reportType = in.readCompactInt();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 49)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.writeSelf(out);
        out.writeString(localizedReportName);
        out.writeCompactInt(reportId);
        out.writeString(reportName);
        out.writeCompactInt(reportType);
    }
}
