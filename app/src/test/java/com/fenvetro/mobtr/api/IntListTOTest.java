/*
 * Checks that IntListTO keeps doubles, NaN included, at their positions, rejects reads past its
 * size, and that its shared EMPTY list refuses additions.
 */
package com.fenvetro.mobtr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IntListTOTest {
    @Test
    public void studyValuesKeepLeadingNaNsAndTheirDoubles() {
        // as StudiesProvider fills a plot and ChartStudyDataImpl reads it
        IntListTO values = new IntListTO();
        // Thirteen leading NaNs put the first real value at index 13, so with three more values
        // the list holds 16 entries.
        for (int i = 0; i < 13; i++)
            values.addDouble(Double.NaN);
        values.addDouble(1.23456);
        values.addDouble(-0.5);
        values.addDouble(98765.4);
        assertEquals(16, values.size());
        assertTrue(Double.isNaN(values.getDouble(12)));
        assertEquals(1.23456, values.getDouble(13), 1e-9);
        assertEquals(-0.5, values.getDouble(14), 1e-9);
        assertEquals(98765.4, values.getDouble(15), 1e-6);
        try {
            values.getDouble(16);
            fail("read past the end");
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            // Adding to the shared EMPTY list must throw IllegalStateException.
            IntListTO.EMPTY.addDouble(1);
            fail("the shared EMPTY list changed");
        } catch (IllegalStateException expected) {
        }
    }
}
