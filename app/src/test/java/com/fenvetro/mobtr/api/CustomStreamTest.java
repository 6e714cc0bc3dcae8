/*
 * Round-trips transfer objects through CustomOutputStream and CustomInputStream at one shared
 * version. write freezes each object and sends a clone reduced by diffEmpty, so fields equal to a
 * fresh instance's go as nulls. read reads the same count back, patches each object onto its empty
 * instance with patchEmpty, and asserts that no byte is left over. The tests cover requests,
 * responses, enum-backed fields, decimal field maps and sets, string maps and sets, and check that
 * any truncated stream raises EOFException.
 */
package com.fenvetro.mobtr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fenvetro.gftmob.api.ChartAggregationPeriodEnum;
import com.fenvetro.gftmob.api.ChartRangeEnum;
import com.fenvetro.gftmob.api.ChartRequestTO;
import com.fenvetro.gftmob.api.InstrumentTO;
import com.fenvetro.gftmob.api.OptionTypeEnum;
import com.fenvetro.gftmob.api.OrderStateEnum;
import com.fenvetro.gftmob.api.OrderTO;
import com.fenvetro.gftmob.api.OrderTypeEnum;
import com.fenvetro.gftmob.api.OrdersResponseTO;
import com.fenvetro.mobtr.api.io.CustomClassFactory;
import com.fenvetro.mobtr.api.struct.MapTO;
import com.fenvetro.mobtr.api.struct.SetTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class CustomStreamTest {
    /**
     * Writer and reader must use the same version; write and read both use this one, and
     * DiffPatchTest and SortedListTOTest reuse it.
     */
    static final int VERSION = CustomClassFactory.getHighestSupportedVersion();

    /** Writes each object as the sender keeps it: frozen, then a clone reduced by diffEmpty (see model.LiveObject). */
    static byte[] write(DiffableObject... objects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CustomOutputStream out = new CustomOutputStream(bytes, VERSION);
        for (DiffableObject o : objects) {
            // A null is written as null, without being frozen or diffed.
            if (o != null)
                o.setReadOnly();
            // The clone is reduced, not the caller's object, so the original keeps every field for
            // the assertEquals that follows.
            out.writeCustomSerializable(o == null ? null : ((DiffableObject)o.clone()).diffEmpty());
        }
        // The stream is flushed before toByteArray so that bytes it still holds are included.
        out.flush();
        return bytes.toByteArray();
    }

    /** Reads n objects and patches each onto its empty instance, as the receiver does. */
    static Object[] read(byte[] bytes, int n) throws IOException {
        CustomInputStream in = new CustomInputStream(new ByteArrayInputStream(bytes), VERSION);
        Object[] result = new Object[n];
        for (int i = 0; i < n; i++) {
            TransferObject o = (TransferObject)in.readCustomSerializable();
            if (o != null)
                o.patchEmpty();
            result[i] = o;
        }
        // A -1 here means the reader used exactly the bytes written; a byte left over fails the
        // test.
        assertEquals("all bytes read", -1, in.read());
        return result;
    }

    static InstrumentTO instrument(int id, String symbol, String description) {
        InstrumentTO instrument = new InstrumentTO();
        instrument.setId(id);
        instrument.setSymbol(symbol);
        instrument.setDescription(description);
        return instrument;
    }

    @Test
    public void requestResponseAndEnumBackedObjectsComeBackEqual() throws IOException {
        // A negative id and non-ASCII characters in the description check signed numbers and
        // multi-byte text.
        InstrumentTO eur = instrument(-7, "EUR/USD", "Euro \u2013 Dollar \u65e5\u672c");
        ChartRequestTO request = new ChartRequestTO();
        request.setInstrument(eur);
        request.setAggregationPeriod(ChartAggregationPeriodEnum.MIN2);
        request.setRange(ChartRangeEnum.YEAR4);
        request.setCandlesNumber(-300);
        request.setDynamic(true);

        OrderTO order = new OrderTO();
        order.setOrderId(Integer.MIN_VALUE);
        order.setInstrument(eur);
        order.setType(OrderTypeEnum.LIMIT);
        order.setState(OrderStateEnum.PENDING);
        order.setPrice(Decimal.compose(-1.2345));
        // A volume beyond the int range checks that a long keeps its high bits.
        order.setVolume(-5000000000L);
        order.setSell(true);
        ListTO orders = new ListTO();
        orders.add(order);
        // A second, default order checks that an all-default element in the list comes back equal.
        orders.add(new OrderTO());
        OrdersResponseTO response = new OrdersResponseTO();
        response.setOrders(orders);

        DecimalFieldMapTO fields = new DecimalFieldMapTO();
        fields.put(DecimalFieldEnum.BID, -2.5);
        fields.put(DecimalFieldEnum.UPL, 0.0001);
        DecimalFieldSetTO set = new DecimalFieldSetTO();
        // The set is a bit mask with one bit at each enum ordinal, here UPL's and MARK's.
        set.bits = 1L << DecimalFieldEnum.UPL.ordinal() | 1L << DecimalFieldEnum.MARK.ordinal();

        // fields equal to the empty instance's travel as nulls
        byte[] bytes = write(request, response, null, order, fields, set);
        // Six objects, the null among them, are read back in the order they were written.
        Object[] back = read(bytes, 6);
        assertEquals(request, back[0]);
        assertEquals(response, back[1]);
        assertNull(back[2]);
        assertEquals(order, back[3]);
        assertEquals(OrderTypeEnum.LIMIT, ((OrderTO)back[3]).getType());
        // an enum-backed type is found by its name
        assertSame(OptionTypeEnum.CALL, OptionTypeEnum.valueOf("CALL"));
        assertEquals(fields, back[4]);
        assertEquals(set, back[5]);

        // a stream cut anywhere is an error, never a (wrong) object
        for (int cut = 0; cut < bytes.length; cut++) {
            // Every prefix is tried, from empty to one byte short, and each must end in
            // EOFException; any other exception fails the test.
            byte[] head = new byte[cut];
            System.arraycopy(bytes, 0, head, 0, cut);
            try {
                read(head, 6);
                fail("read a stream cut at " + cut);
            } catch (EOFException expected) {
            }
        }
    }

    @Test
    public void aMapReadBackKeepsItsEntries() throws IOException {
        MapTO map = new MapTO();
        map.put("EUR/USD", instrument(1, "EUR/USD", "Euro"));
        map.put("USD/JPY", instrument(3, "USD/JPY", "Yen"));
        // One map is written and read back alone, and is checked by its size and by one value
        // looked up by its key.
        MapTO back = (MapTO)read(write(map), 1)[0];
        assertEquals(2, back.size());
        assertEquals("Yen", ((InstrumentTO)back.get("USD/JPY")).getDescription());
    }

    @Test
    public void aNewSetTakesElementsAndComesBackEqual() throws IOException {
        SetTO set = new SetTO();
        set.add(instrument(1, "EUR/USD", "Euro"));
        set.add(instrument(3, "USD/JPY", "Yen"));
        // Two instruments that differ in id, symbol and description count as two elements.
        assertEquals(2, set.size());
        assertEquals(set, read(write(set), 1)[0]);
    }
}
