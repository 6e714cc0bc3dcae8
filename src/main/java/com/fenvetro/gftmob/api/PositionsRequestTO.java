/*
 * Carries a request to act on positions as a ChangeRequest: an action string, the position to
 * close, a submission code and an auxiliary string. The shared EMPTY instance is frozen when the
 * class loads, isEmpty compares against it, and setReadOnly also freezes the referenced position.
 * diffImpl, patchImpl, equals, hashCode and copySelf cover the same four fields. readSelf and
 * writeSelf use one shared order, with dummy present from protocol version 19 and submissionCode
 * from 32.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public final class PositionsRequestTO extends ChangeRequest implements CustomSerializable
{

    /**
     * Action value for closing at market; setAction accepts any non-null string, so nothing in
     * this class checks the action against this constant.
     */
    public static final String ACTION_CLOSE_AT_MKT = "close";
    
    public static final PositionsRequestTO EMPTY = new PositionsRequestTO();

    /**
     * The string fields start as empty strings, not null, so equals and hashCode can call methods
     * on them directly.
     */
    private String         action = "";
    private String         dummy = "";
    /**
     * Defaults to the frozen PositionTO.EMPTY; setPositionToClose rejects null.
     */
    private PositionTO     positionToClose = PositionTO.EMPTY;
    private String         submissionCode = "";
    
    static{
        EMPTY.setReadOnly();
    }

    /**
     * <div class="ru">
     * Действие с позициями
     * @return действие
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        checkReadOnly();
        if(action == null){
            throw new NullPointerException();
        }
        this.action = action;
    }

    /**
     * <div class="ru">
     * Вспомогательное поле
     * @return поле
     */
    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        this.dummy = dummy;
    }
    /**
     * <div class="ru">
     * Закрываемая позиция
     * @return позиция
     */
    public PositionTO getPositionToClose() {
        return positionToClose;
    }

    public void setPositionToClose(PositionTO positionToClose) {
        checkReadOnly();
        if(positionToClose == null){
            throw new NullPointerException();
        }
        this.positionToClose = positionToClose;
    }
    /**
     * <div class="ru">
     * Код, который будет присвоен подаваемой заявке
     * @return код заявки
     */
    public String getSubmissionCode()
    {
        return submissionCode;
    }

    public void setSubmissionCode(String submissionCode)
    {
        checkReadOnly();
        if(submissionCode == null){
            throw new NullPointerException();
        }
        this.submissionCode = submissionCode;
    }

    public boolean isEmpty(){
        // True when all four fields equal those of EMPTY, meaning empty strings and a position
        // equal to PositionTO.EMPTY.
        return equals(EMPTY);
    }

    public DiffableObject getEmptyInstance()
    {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject object)
    {
        
        // The cast assumes another PositionsRequestTO. Each field is replaced by Util.diff of its
        // current value and the other's, and the nested position goes through the same helper.
        PositionsRequestTO dno = (PositionsRequestTO) object;
        this.action = (String) Util.diff(this.action, dno.action);
        this.dummy = (String) Util.diff(this.dummy, dno.dummy);
        this.positionToClose = (PositionTO) Util.diff(this.positionToClose, dno.positionToClose);
        this.submissionCode = (String) Util.diff(this.submissionCode,dno.submissionCode);
    }

    protected void patchImpl(DiffableObject object)
    {
        // Counterpart of diffImpl: each field is replaced by Util.patch of its current value and
        // the patch's value.
        PositionsRequestTO dno = (PositionsRequestTO) object;
        this.action = (String) Util.patch(this.action, dno.action);
        this.dummy = (String) Util.patch(this.dummy, dno.dummy);
        this.positionToClose = (PositionTO) Util.patch(this.positionToClose, dno.positionToClose);
        this.submissionCode = (String) Util.patch(this.submissionCode, dno.submissionCode);
    }

    public boolean setReadOnly()
    {
        boolean changed;
        // The position to close is frozen only when the base call reports true; on the default
        // path that position is PositionTO.EMPTY, which is already frozen.
        if (super.setReadOnly()) {
            positionToClose.setReadOnly();
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

 
    public int hashCode()
    {
        // Works out to action + 29*dummy + 29^2*submissionCode + 29^3*positionToClose in wrapping
        // int arithmetic, over the same four fields that equals compares.
        return action.hashCode() + (dummy.hashCode() + (submissionCode.hashCode() + positionToClose.hashCode() * 29) * 29) * 29;
    }

    public boolean equals(Object obj)
    {
        boolean result;
        // An identity shortcut comes first; the instanceof test also makes null unequal, and then
        // the four fields are compared with their own equals.
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof PositionsRequestTO)) {
            result = false;
        } else {
            PositionsRequestTO other = (PositionsRequestTO) obj;
            result = action.equals(other.action) 
                    && positionToClose.equals(other.positionToClose)
                    && dummy.equals(other.dummy)
                    && submissionCode.equals(other.submissionCode);
        }
        return result;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Produces, for example, close{positionToClose=..., submissionCode=..., dummy=...}
        // followed by a newline, where the position's own text also ends in a newline.
        buf.append(action).append("{");

        buf.append("positionToClose=").append(positionToClose);
        buf.append(", ");
        buf.append("submissionCode=").append(submissionCode);
        buf.append(", ");
        buf.append("dummy=").append(dummy);
        buf.append("}\n");
        return buf.toString();
    }

    protected Object cloneInternal()
    {
        PositionsRequestTO clone = new PositionsRequestTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(PositionsRequestTO dest)
    {
        super.copySelf(dest);
        dest.action = this.action;
        dest.dummy = this.dummy;
        // The position is shared by reference, not cloned.
        dest.positionToClose = this.positionToClose;
        dest.submissionCode = this.submissionCode;
    }

    public void readSelf(CustomInputStream in) throws IOException
    {
        // The version is read before the fields. dummy exists only from 19 and submissionCode only
        // from 32, so on older streams those fields keep their prior values, which are empty
        // strings on a fresh instance.
        int version = in.getProtocolVersion();
        super.readSelf(in);
        this.action = in.readString();
        if (version >= 19) {
            this.dummy = in.readString();
        }
        this.positionToClose = (PositionTO) in.readCustomSerializable();
        if (version >= 32) {
            this.submissionCode = in.readString();
        }
    }

    public void writeSelf(CustomOutputStream out) throws IOException
    {
        // Must mirror readSelf exactly: action, then dummy behind the version 19 check, the
        // position, and submissionCode behind the version 32 check.
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeString(this.action);
        if (version >= 19) {
            out.writeString(this.dummy);
        }
        out.writeCustomSerializable(this.positionToClose);
        if (version >= 32) {
            out.writeString(this.submissionCode);
        }
    }

}
