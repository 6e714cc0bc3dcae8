/*
 * Defines a fixed set of named decimal field keys as shared singleton objects. When the class
 * initializes, each public constant's constructor takes the next ordinal from a shared counter. It
 * then registers itself in a name table and an ordinal list, so lookups by name or ordinal return
 * the same instance. Deserialized copies are mapped back to those instances by name. This matters
 * because the ordinal is not written, and equality is the identity inherited from Object.
 */
package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public final class DecimalFieldEnum implements Serializable, CustomSerializable {
    private static final long serialVersionUID = -3978940438573540761L;

    /**
     * Filled by the constructor; valueOf(String) and readResolve both look keys up here.
     */
    private static final Hashtable<String, DecimalFieldEnum> MAP_BY_NAME = new Hashtable<String, DecimalFieldEnum>();
    /**
     * The slot index equals the ordinal. The list must be declared and seeded before the constants
     * below, because static initializers run in textual order. Each constructor inserts at index
     * ordinal, which at that moment equals the list's size: MARK, ordinal 1, lands right after the
     * null at index 0.
     */
    private static final Vector<DecimalFieldEnum> LIST_BY_ORDINAL = new Vector<DecimalFieldEnum>();
    /**
     * Ordinals 1..63 fit bits 1..63 of a long, which the set type tests with 1L << ordinal, as its
     * iterator shows.
     */
    private static final int MAX_COUNT = 63; // max count of defined enums
    
    /**
     * Number of registered constants, which is also the highest ordinal; with the 56 constants
     * below it ends at 56. The public no-argument constructor leaves it unchanged.
     */
    private static int count;

    static {
        // Without this placeholder, valueOf(0) would return a real constant instead of throwing.
        LIST_BY_ORDINAL.addElement(null); // Ordinal zero is reserved for array placeholders
    }

    /**
     * Ordinals follow declaration order starting at 1 (MARK 1, BID 2, ASK 3, and so on). Inserting
     * a constant above others renumbers every later one and shifts every array slot and bit that
     * depends on it.
     */
    public static final DecimalFieldEnum MARK = new DecimalFieldEnum("MARK");
    public static final DecimalFieldEnum BID = new DecimalFieldEnum("BID");
    public static final DecimalFieldEnum ASK = new DecimalFieldEnum("ASK");
    public static final DecimalFieldEnum LAST = new DecimalFieldEnum("LAST");
    public static final DecimalFieldEnum NET = new DecimalFieldEnum("NET");
    public static final DecimalFieldEnum HIGH = new DecimalFieldEnum("HIGH");
    public static final DecimalFieldEnum LOW = new DecimalFieldEnum("LOW");
    public static final DecimalFieldEnum OPEN = new DecimalFieldEnum("OPEN");
    public static final DecimalFieldEnum CLOSE = new DecimalFieldEnum("CLOSE");
    public static final DecimalFieldEnum HIGH52 = new DecimalFieldEnum("HIGH52");
    public static final DecimalFieldEnum LOW52 = new DecimalFieldEnum("LOW52");
    public static final DecimalFieldEnum YIELD = new DecimalFieldEnum("YIELD");
    public static final DecimalFieldEnum PE = new DecimalFieldEnum("PE");
    public static final DecimalFieldEnum EPS = new DecimalFieldEnum("EPS");

    public static final DecimalFieldEnum BID_SIZE = new DecimalFieldEnum("BID_SIZE");
    public static final DecimalFieldEnum ASK_SIZE = new DecimalFieldEnum("ASK_SIZE");
    public static final DecimalFieldEnum LAST_SIZE = new DecimalFieldEnum("LAST_SIZE");
    public static final DecimalFieldEnum VOLUME = new DecimalFieldEnum("VOLUME");
    public static final DecimalFieldEnum SHARES = new DecimalFieldEnum("SHARES");
    public static final DecimalFieldEnum OPEN_INT = new DecimalFieldEnum("OPEN_INT");

    public static final DecimalFieldEnum VOLATILITY_INDEX = new DecimalFieldEnum("VOLATILITY_INDEX"); 
    public static final DecimalFieldEnum FRONT_VOLATILITY = new DecimalFieldEnum("FRONT_VOLATILITY"); 
    public static final DecimalFieldEnum BACK_VOLATILITY = new DecimalFieldEnum("BACK_VOLATILITY"); 
    public static final DecimalFieldEnum VOLATILITY_DIFFERENCE = new DecimalFieldEnum("VOLATILITY_DIFFERENCE");
    
    public static final DecimalFieldEnum PUT_CALL_RATIO = new DecimalFieldEnum("PUT_CALL_RATIO"); 
    public static final DecimalFieldEnum PUT_VOLUME_INDEX = new DecimalFieldEnum("PUT_VOLUME_INDEX"); 
    public static final DecimalFieldEnum CALL_VOLUME_INDEX = new DecimalFieldEnum("CALL_VOLUME_INDEX"); 
    public static final DecimalFieldEnum OPTION_VOLUME_INDEX = new DecimalFieldEnum("OPTION_VOLUME_INDEX"); 
    
    public static final DecimalFieldEnum QUANTITY = new DecimalFieldEnum("QUANTITY");
    public static final DecimalFieldEnum OPEN_PRICE = new DecimalFieldEnum("OPEN_PRICE");
    public static final DecimalFieldEnum PLANNED_BUY = new DecimalFieldEnum("PLANNED_BUY");
    public static final DecimalFieldEnum PLANNED_SELL = new DecimalFieldEnum("PLANNED_SELL");

    public static final DecimalFieldEnum CASH = new DecimalFieldEnum("CASH");
    public static final DecimalFieldEnum EQUITY = new DecimalFieldEnum("EQUITY");
    public static final DecimalFieldEnum NET_LIQ = new DecimalFieldEnum("NET_LIQ");
    public static final DecimalFieldEnum DOLLARS_TO_LIQ = new DecimalFieldEnum("DOLLARS_TO_LIQ");

    public static final DecimalFieldEnum STOCK_BP = new DecimalFieldEnum("STOCK_BP");
    public static final DecimalFieldEnum OPTION_BP = new DecimalFieldEnum("OPTION_BP");
    public static final DecimalFieldEnum DTBP = new DecimalFieldEnum("DTBP");

    public static final DecimalFieldEnum PL_OPEN = new DecimalFieldEnum("PL_OPEN");
    public static final DecimalFieldEnum PL_DAY = new DecimalFieldEnum("PL_DAY");
    public static final DecimalFieldEnum PL_YTD = new DecimalFieldEnum("PL_YTD");

    public static final DecimalFieldEnum MARGIN = new DecimalFieldEnum("MARGIN");

    public static final DecimalFieldEnum BETA = new DecimalFieldEnum("BETA");
    
    public static final DecimalFieldEnum DELTA = new DecimalFieldEnum("DELTA");
    public static final DecimalFieldEnum GAMMA = new DecimalFieldEnum("GAMMA");
    public static final DecimalFieldEnum THETA = new DecimalFieldEnum("THETA");
    public static final DecimalFieldEnum RHO   = new DecimalFieldEnum("RHO");
    public static final DecimalFieldEnum VEGA  = new DecimalFieldEnum("VEGA");
    
    public static final DecimalFieldEnum MARKET_CAP = new DecimalFieldEnum("MARKET_CAP");
    public static final DecimalFieldEnum VWAP = new DecimalFieldEnum("VWAP");
    
    public static final DecimalFieldEnum BP_EFFECT = new DecimalFieldEnum("BP_EFFECT");
    
    public static final DecimalFieldEnum NET_CHANGE_PERCENT = new DecimalFieldEnum("NET_CHANGE_PERCENT");
    
    public static final DecimalFieldEnum ITM = new DecimalFieldEnum("ITM");

    public static final DecimalFieldEnum FPL = new DecimalFieldEnum("FPL");	
    public static final DecimalFieldEnum UPL = new DecimalFieldEnum("UPL");

    /**
     * The map and set types use this to size their arrays and to bound loops over ordinals
     * 1..count().
     */
    public static int count() {
        return count;
    }

    /**
     * Throws IllegalArgumentException for an unknown name instead of returning null; a null name
     * makes Hashtable.get throw NullPointerException.
     */
    public static final DecimalFieldEnum valueOf(String name) {
        DecimalFieldEnum de = (DecimalFieldEnum) MAP_BY_NAME.get(name);
        if (de == null)
            throw new IllegalArgumentException(name);
        return de;
    }

    /**
     * Same lookup, but an unknown name yields de_default.
     */
    public static final DecimalFieldEnum valueOf(String name, DecimalFieldEnum de_default) {
        DecimalFieldEnum de = (DecimalFieldEnum) MAP_BY_NAME.get(name);
        return de != null ? de : de_default;
    }

    /**
     * Ordinal 0 reaches the null placeholder and throws IllegalArgumentException; an ordinal above
     * count() makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
     */
    public static final DecimalFieldEnum valueOf(int ordinal) {
        DecimalFieldEnum de = (DecimalFieldEnum) LIST_BY_ORDINAL.elementAt(ordinal);
        if (de == null)
            throw new IllegalArgumentException("Ordinal: " + ordinal);
        return de;
    }

    /**
     * Transient, so an instance read by Java serialization has 0 here until readResolve swaps it
     * for the registered constant.
     */
    private transient int ordinal;
    private String name;

    private DecimalFieldEnum(String name) {
        // Pre-increment makes the first constant 1, keeping 0 free for the placeholder.
        ordinal = ++count;
        // Throwing here fails class initialization, so a 64th constant makes the whole class
        // unusable.
        if (ordinal > MAX_COUNT)
            throw new IllegalStateException(
                "Only " + MAX_COUNT +
                " decimal fields can be defined. " +
                "Please, update DecimalFieldSetTO class to support more.");
        this.name = name;
        MAP_BY_NAME.put(name, this);
        LIST_BY_ORDINAL.insertElementAt(this, ordinal);
    }

    public int ordinal() {
        return ordinal;
    }

    public String name() {
        return name;
    }

    /**
     * Called by Java serialization and directly by the map's readers. An unknown name keeps this
     * copy with ordinal 0, which the map's putDecimal ignores.
     */
    Object readResolve() {
        DecimalFieldEnum de = (DecimalFieldEnum) MAP_BY_NAME.get(name);
        return de != null ? de : this;
    }

    /**
     * Hashes by ordinal, which fits identity equality because each registered ordinal belongs to
     * exactly one constant.
     */
    public int hashCode() {
        return ordinal;
    }

    public String toString() {
        return "DecimalField{" + name + "}";
    }
    
    /** This constructor is provided for custom serialization only.
     @see CustomSerializable */
    public DecimalFieldEnum() {}
    
    /**
     * Only the name travels on the custom stream, so the caller must call readResolve afterwards
     * to get a usable ordinal, as the map's readSelfCustom does.
     */
    public void readSelf(CustomInputStream stream) throws IOException {
        name = stream.readString();
    }
    public void writeSelf(CustomOutputStream stream) throws IOException {
        stream.writeString(name);
    }
}
