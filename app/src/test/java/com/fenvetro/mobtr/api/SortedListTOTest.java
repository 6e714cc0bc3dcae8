/*
 * Checks that a SortedListTO ordered by order id comes through DiffPatchTest.sendDiff with the
 * same elements in the same order. It checks this both when the edits were made on a copy from
 * change and when the new list was built separately, including an empty one.
 */
package com.fenvetro.mobtr.api;

import static org.junit.Assert.assertArrayEquals;

import com.fenvetro.gftmob.api.OrderTO;
import com.fenvetro.mobtr.util.Comparator;

import java.io.IOException;

import org.junit.Test;

public class SortedListTOTest {
    static final Comparator BY_ID = new Comparator() {
        public int compare(Object a, Object b) {
            // Orders sort by ascending id; the ids used here run from 0 to 6.
            return ((OrderTO)a).getOrderId() - ((OrderTO)b).getOrderId();
        }
    };

    static OrderTO order(int id, int price) {
        OrderTO order = new OrderTO();
        order.setOrderId(id);
        order.setPrice(price);
        order.setReadOnly();
        return order;
    }

    static SortedListTO list(OrderTO... elements) {
        SortedListTO list = new SortedListTO(BY_ID);
        for (OrderTO e : elements)
            list.addTransferObject(e);
        return list;
    }

    static TransferObject[] sent(SortedListTO value, SortedListTO base) throws IOException {
        return ((SortedListTO)DiffPatchTest.sendDiff(value, base)).toTransferArray();
    }

    @Test
    public void recordedAndComputedDiffsPatchOntoTheOldList() throws IOException {
        OrderTO a1 = order(1, 10), a2 = order(2, 20), a3 = order(3, 30), a5 = order(5, 50);
        // The orders are added out of order, and the comparator sorts them to ids 1, 2, 3, 5.
        SortedListTO old = list(a5, a3, a1, a2);
        old.setReadOnly();

        // changes recorded as they are made
        SortedListTO edited = (SortedListTO)old.change();
        edited.removeTransferObject(a1);
        edited.addTransferObject(order(4, 40));
        edited.removeTransferObject(a5);
        edited.addTransferObject(order(0, -1));
        // After the edits the list holds ids 0, 2, 3, 4, and the patched list must match it
        // element for element.
        assertArrayEquals(edited.toTransferArray(), sent(edited, old));

        // a list built apart is compared element by element: a changed one, removals, inserts
        SortedListTO rebuilt = list(a2, order(3, -33), order(6, 60), a5);
        // Against old (ids 1, 2, 3, 5), this drops 1, changes the price of 3, and adds 6.
        assertArrayEquals(rebuilt.toTransferArray(), sent(rebuilt, old));
        // An empty list patched onto old must remove every element.
        assertArrayEquals(new TransferObject[0], sent(list(), old));
    }
}
