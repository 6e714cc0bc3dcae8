/*
 * Holds the description of one study: a name, a full name, localized variants of both, and a list
 * of StudyParameterRangeTO entries. Setters and the parameter mutators call checkReadOnly first,
 * so once setReadOnly succeeds the instance and its parameter list are frozen. addParameter and
 * changeParameter swap the list for the result of change() before editing it. Diffing and patching
 * touch only the parameter list. readSelf and writeSelf use the same field order, gated on the
 * stream's protocol version.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Full study description includes study name, study full name,
 * and collection of parameter descriptors
 */
public class StudyDescTO
    extends DiffableObject
    implements CustomSerializable
{
    /**
     * Empty instance of this class.
     */
    public static final StudyDescTO EMPTY = new StudyDescTO();

    static {
        // Freezes the shared empty instance when the class loads, so any setter called on EMPTY
        // fails in checkReadOnly. This call also runs setReadOnly, which may fill the cached class
        // field below; that field has no initializer, so the cached value is not reset later in
        // class initialization.
        EMPTY.setReadOnly();
    }

    private String name = "";
    private String fullName = "";
    private String localizedName = "";
    private String localizedFullName = "";
    /**
     * Starts as the shared ListTO.EMPTY. The mutators reassign this field from change() before
     * writing, rather than writing into the list it held.
     */
    private ListTO parameterRanges = ListTO.EMPTY;
    /**
     * Lazily filled cache of the StudyParameterRangeTO class, set on the first setReadOnly call
     * that reaches the list.
     */
    static Class studyParameterRangeTOClass;

    public StudyDescTO() {}

    /**
     * Returns study name
     */
    public String getName() {
        return name;
    }

    /**
     * Studies name setter
     *
     * @param name must not be null
     */
    public void setName(String name) {
        // The read-only check runs before the null check, so a frozen instance reports read-only
        // even when null is passed.
        checkReadOnly();
        if (name == null)
            throw new NullPointerException();
        this.name = name;
    }
    
    /**
     * Returns studies full name
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Studies full name setter
     *
     * @param fullName must not be null
     */
    public void setFullName(String fullName) {
        checkReadOnly();
        if (fullName == null)
            throw new NullPointerException();
        this.fullName = fullName;
    }

    /**
     * Returns studys localized name
     */
    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Studys localized name setter
     *
     * @param localizedName must not be null
     */
    public void setLocalizedName(String localizedName) {
        checkReadOnly();
        if (localizedName == null)
            throw new NullPointerException();
        this.localizedName = localizedName;
    }

    /**
     * Returns studys localized full name
     */
    public String getLocalizedFullName() {
        return localizedFullName;
    }

    public void setLocalizedFullName(String localizedFullName) {
        checkReadOnly();
        if (localizedFullName == null)
            throw new NullPointerException();
        this.localizedFullName = localizedFullName;
    }

    /**
     * Return count of parameters associated with the study
     */
    public int getParametersCount() {
        return parameterRanges.size();
    }

    /**
     * Returns the study parameter range TO at the specified index
     *
     * @param idx specifies index
     */
    public StudyParameterRangeTO getParameter(int idx) {
        // The element is cast on the way out, so a list holding any other type fails here with
        // ClassCastException; an index out of range is handled by ListTO.get.
        return (StudyParameterRangeTO) parameterRanges.get(idx);
    }

    /**
     * Adds study parameter range TO to the study
     */
    public void addParameter(StudyParameterRangeTO parameter) {
        checkReadOnly();
        if (parameter == null) {
            throw new NullPointerException();
        }
        // Reassigning before add means the add goes to whatever change() returns, not directly to
        // the list previously held, which may be the shared ListTO.EMPTY.
        parameterRanges = (ListTO) parameterRanges.change();
        parameterRanges.add(parameter);
    }

    /**
     * Return modifiable StudyParameterRangeTO at the specified index.
     *
     * @param idx specifies index
     */
    public StudyParameterRangeTO changeParameter(int idx) {
        checkReadOnly();
        parameterRanges = (ListTO) parameterRanges.change();
        // Returns the element from changeAt, so callers must edit that returned object; the one
        // from getParameter is not the one this path hands out for editing.
        return (StudyParameterRangeTO) parameterRanges.changeAt(idx);
    }

    /**
     * Returns true if this instance is an empty one.
     */
    public boolean isEmpty() {
        // Only the name decides emptiness, so an instance with a full name or parameters but an
        // empty name still counts as empty.
        return name.length() == 0;
    }

    public boolean equals(Object o) {
        return this == o || o instanceof StudyDescTO && name.equals(((StudyDescTO) o).name) && fullName.equals(((StudyDescTO) o).fullName) && localizedName
            .equals(((StudyDescTO) o).localizedName) && localizedFullName.equals(((StudyDescTO) o).localizedFullName) && parameterRanges
            .equals(((StudyDescTO) o).parameterRanges);
    }

    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal descriptions hash equally.
        // Example: with every string empty, h starts at the list's hash and each step multiplies
        // by 29 and adds 0.
        int h = parameterRanges.hashCode();
        h = 29 * h + localizedFullName.hashCode();
        h = 29 * h + localizedName.hashCode();
        h = 29 * h + fullName.hashCode();
        h = 29 * h + name.hashCode();
        return h;
    }

    public String toString() {
        return "Study{" + "name=" + name + ", " + "fullName=" + fullName + ", " + "localizedName=" + localizedName + ", " + "localizedFullName=" + localizedFullName + ", " + "parameterRanges=" + parameterRanges + "}";
    }

    /**
     * Only the parameter list goes through Util.diff here; the four string fields are not changed
     * by this method.
     */
    protected void diffImpl(DiffableObject o) {
        StudyDescTO to = (StudyDescTO)o;
        parameterRanges = (ListTO)Util.diff(parameterRanges, to.parameterRanges);
    }

    protected void patchImpl(DiffableObject diff) {
        StudyDescTO to = (StudyDescTO)diff;
        parameterRanges = (ListTO)Util.patch(parameterRanges, to.parameterRanges);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            // The StudyParameterRangeTO class is loaded only the first time it is needed, then
            // reused from the static field. The list is frozen only when super.setReadOnly()
            // returned true.
            parameterRanges.setReadOnly((studyParameterRangeTOClass == null ? (
                studyParameterRangeTOClass = loadClass("com.fenvetro.gftmob.api.StudyParameterRangeTO")) : studyParameterRangeTOClass));
            return true;
        } else {
            return false;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
            // the same message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected Object cloneInternal() {
        StudyDescTO copy = new StudyDescTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(StudyDescTO copy) {
        super.copySelf(copy);
        copy.name = name;
        copy.fullName = fullName;
        copy.localizedName = localizedName;
        copy.localizedFullName = localizedFullName;
        // The copy refers to the same list object; the mutators on either instance reassign their
        // own field from change() before writing.
        copy.parameterRanges = parameterRanges;
    }

    public void readSelf(CustomInputStream in)
            throws IOException
    {
        int v = in.getProtocolVersion();
        // Protocol versions below 11 are refused in both directions with InvalidObjectException.
        if (v < 11) {
            throw new InvalidObjectException((new StringBuffer()).append("Unable to serialize/deserialize this class for protocol version ").append(v).toString());
        }
        // The read order must match writeSelf exactly: fullName, then localizedFullName and
        // localizedName when the version is 23 or more, then name and the list.
        super.readSelf(in);
        fullName = in.readString();
        // On versions 11 to 22 the localized names are not on the stream, so these fields keep
        // their current values, which are empty strings on a new instance.
        if (v >= 23) {
            localizedFullName = in.readString();
        }
        if (v >= 23) {
            localizedName = in.readString();
        }
        name = in.readString();
        parameterRanges = (ListTO)in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out)
            throws IOException
    {
        int v = out.getProtocolVersion();
        if (v < 11) {
            throw new InvalidObjectException((new StringBuffer()).append("Unable to serialize/deserialize this class for protocol version ").append(v).toString());
        }
        super.writeSelf(out);
        out.writeString(fullName);
        if (v >= 23) {
            out.writeString(localizedFullName);
        }
        if (v >= 23) {
            out.writeString(localizedName);
        }
        out.writeString(name);
        out.writeCustomSerializable(parameterRanges);
    }
}
