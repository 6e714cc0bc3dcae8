/*
 * Describes a single instrument: its identifiers, display strings, tree path, type, tradability
 * and numeric precision settings, all held in mutable fields guarded by checkReadOnly. Cloning
 * copies all twelve fields, equals and hashCode cover the same twelve, and setReadOnly also
 * freezes the nested type. readSelf and writeSelf stream the fields in alphabetical order after
 * the base state. Newer fields are gated on the protocol version, so a peer on an older version
 * neither sends nor expects them. Unlike the request and response classes, this class rejects no
 * protocol version itself.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;

public final class InstrumentTO extends TransferObject implements CustomSerializable {

    /**
     * Default instance, used by ConversionRatesRequestTO as its starting instrument; it holds the
     * field defaults (zero, false, empty strings, InstrumentTypeTO.EMPTY) and is frozen in the
     * static block.
     */
    public static final InstrumentTO EMPTY = new InstrumentTO();

    static {
        EMPTY.setReadOnly();
    }

    private int id;

    /**
     * The string fields start as empty strings, and each string setter throws NullPointerException
     * for null, unlike the int and boolean setters, which accept any value.
     */
    private String symbol = "";

    private String description = "";

    private String localizedSymbol = "";

    private String localizedDescription = "";

    private String path = "";

    private InstrumentTypeTO type = InstrumentTypeTO.EMPTY;

    private boolean isTradable;

    private int pointPrecision;

    /**
     * fracCount and tickFactor travel only from protocol version 43 onward; on older streams
     * readSelf leaves them at their current values, which are 0 on a new instance.
     */
    private int fracCount;

    private int tickFactor;

    private boolean foresightAvailable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        checkReadOnly();
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        checkReadOnly();
        if (symbol == null) throw new NullPointerException();
        this.symbol = symbol;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        checkReadOnly();
        if (description == null) throw new NullPointerException();
        this.description = description;
    }

    public String getLocalizedSymbol() {
        return localizedSymbol;
    }

    public void setLocalizedSymbol(String localizedSymbol) {
        checkReadOnly();
        if (localizedSymbol == null) throw new NullPointerException();
        this.localizedSymbol = localizedSymbol;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public void setLocalizedDescription(String localizedDescription) {
        checkReadOnly();
        if (localizedDescription == null) throw new NullPointerException();
        this.localizedDescription = localizedDescription;
    }

    public InstrumentTypeTO getType() {
        return type;
    }

    public void setType(InstrumentTypeTO type) {
        checkReadOnly();
        if (type == null) throw new NullPointerException();
        this.type = type;
    }

    public boolean isTradable() {
        return isTradable;
    }

    public void setTradable(boolean tradable) {
        checkReadOnly();
        isTradable = tradable;
    }

    public int getPointPrecision() {
        return pointPrecision;
    }

    public void setPointPrecision(int pointPrecision) {
        checkReadOnly();
        this.pointPrecision = pointPrecision;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        checkReadOnly();
        if (path == null) throw new NullPointerException();
        this.path = path;
    }

    public int getFracCount() {
        return fracCount;
    }

    public void setFracCount(int fracCount) {
        checkReadOnly();
        this.fracCount = fracCount;
    }

    public int getTickFactor() {
        return tickFactor;
    }

    public void setTickFactor(int tickFactor) {
        checkReadOnly();
        this.tickFactor = tickFactor;
    }

    public boolean isForesightAvailable() {
        return foresightAvailable;
    }

    public void setForesightAvailable(boolean foresightAvailable) {
        checkReadOnly();
        this.foresightAvailable = foresightAvailable;
    }

    public String toString() {
        // The fields are printed in a fixed order unrelated to the stream order; tickFactor goes
        // through Decimal.toString instead of being printed as a raw int, and the result ends with
        // a newline.
        return symbol + "{" + id + "," + description + "," + type + "," + pointPrecision + "," + fracCount + ", " + Decimal.toString(tickFactor) + ", " + isTradable + "," + localizedSymbol + "," + localizedDescription + "," + foresightAvailable + "," + path + "}\n";
    }

    protected Object cloneInternal() {
        InstrumentTO to = new InstrumentTO();
        copySelf(to);
        return to;
    }

    /**
     * Strings and the type are copied by reference, so the clone shares the same InstrumentTypeTO
     * object.
     */
    protected void copySelf(InstrumentTO to) {
        super.copySelf(to);
        to.id = id;
        to.symbol = symbol;
        to.description = description;
        to.localizedSymbol = localizedSymbol;
        to.localizedDescription = localizedDescription;
        to.path = path;
        to.type = type;
        to.isTradable = isTradable;
        to.pointPrecision = pointPrecision;
        to.fracCount = fracCount;
        to.tickFactor = tickFactor;
        to.foresightAvailable = foresightAvailable;
    }

    public boolean equals(Object o) {
        // The cast assumes super.equals has already returned false for anything that is not an
        // InstrumentTO.
        if (!super.equals(o)) return false;
        InstrumentTO a = (InstrumentTO) o;
        if (description != null ? !description.equals(a.description) : a.description != null) return false;
        if (foresightAvailable != a.foresightAvailable) return false;
        if (fracCount != a.fracCount) return false;
        if (id != a.id) return false;
        if (isTradable != a.isTradable) return false;
        if (localizedDescription != null ? !localizedDescription.equals(a.localizedDescription) : a.localizedDescription != null) return false;
        if (localizedSymbol != null ? !localizedSymbol.equals(a.localizedSymbol) : a.localizedSymbol != null) return false;
        if (path != null ? !path.equals(a.path) : a.path != null) return false;
        if (pointPrecision != a.pointPrecision) return false;
        if (symbol != null ? !symbol.equals(a.symbol) : a.symbol != null) return false;
        if (tickFactor != a.tickFactor) return false;
        if (type != null ? !type.equals(a.type) : a.type != null) return false;
        return true;
    }

    public int hashCode() {
        // This combines the same fields as equals, in the same alphabetical order, multiplying by
        // 31 at each step; booleans add 1 or 0 and null references add 0, so equal objects hash
        // alike.
        int result = super.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (foresightAvailable ? 1 : 0);
        result = 31 * result + fracCount;
        result = 31 * result + id;
        result = 31 * result + (isTradable ? 1 : 0);
        result = 31 * result + (localizedDescription != null ? localizedDescription.hashCode() : 0);
        result = 31 * result + (localizedSymbol != null ? localizedSymbol.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + pointPrecision;
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        result = 31 * result + tickFactor;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // The version read from the stream decides which optional fields are present, and the read
        // sequence must match writeSelf step for step, or every later field is misread.
        int version = in.getProtocolVersion();
        super.readSelf(in);
        description = in.readString();
        // With protocol version 30, for example, readSelf takes description, id, isTradable, both
        // localized strings, pointPrecision, symbol and type. It skips foresightAvailable (needs
        // 51), fracCount and tickFactor (need 43) and path (needs 35), which keep their current
        // values.
        if (version >= 51) {
            foresightAvailable = in.readBoolean();
        }
        if (version >= 43) {
            fracCount = in.readCompactInt();
        }
        id = in.readCompactInt();
        isTradable = in.readBoolean();
        // The two localized strings share the threshold 26 but are checked separately, in the same
        // description-then-symbol order that writeSelf uses.
        if (version >= 26) {
            localizedDescription = in.readString();
        }
        if (version >= 26) {
            localizedSymbol = in.readString();
        }
        if (version >= 35) {
            path = in.readString();
        }
        if (version >= 22) {
            pointPrecision = in.readCompactInt();
        }
        symbol = in.readString();
        if (version >= 43) {
            tickFactor = in.readCompactInt();
        }
        // The cast assumes an InstrumentTypeTO in this slot; any other type throws
        // ClassCastException.
        type = (InstrumentTypeTO) in.readCustomSerializable();
    }

    public boolean setReadOnly() {
        if (!super.setReadOnly())
            return false;
        // The nested type is frozen only when the base call returns true.
        type.setReadOnly();
        return true;
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // This must emit exactly what readSelf consumes at the same version, so a new field has to
        // be gated by the same version check at the same position in both methods.
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeString(description);
        if (version >= 51) {
            out.writeBoolean(foresightAvailable);
        }
        if (version >= 43) {
            out.writeCompactInt(fracCount);
        }
        out.writeCompactInt(id);
        out.writeBoolean(isTradable);
        if (version >= 26) {
            out.writeString(localizedDescription);
        }
        if (version >= 26) {
            out.writeString(localizedSymbol);
        }
        if (version >= 35) {
            out.writeString(path);
        }
        if (version >= 22) {
            out.writeCompactInt(pointPrecision);
        }
        out.writeString(symbol);
        if (version >= 43) {
            out.writeCompactInt(tickFactor);
        }
        out.writeCustomSerializable(type);
    }
}
