/*
 * Checks that a diff of a changed object against its frozen base, sent through the custom streams
 * and patched onto that base, rebuilds the changed object. sendDiff does both halves in one place:
 * it diffs a clone, writes and reads the diff at CustomStreamTest's version, then patches the
 * received object onto the same base. Other tests check that a read-only object refuses setters,
 * that change gives an editable copy whose edits leave the original alone, and that the changeX
 * accessors return parts that keep edits.
 */
package com.fenvetro.mobtr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvetro.gftmob.api.ChartResponseTO;
import com.fenvetro.gftmob.api.InstrumentTO;
import com.fenvetro.gftmob.api.LogoutRequestTO;
import com.fenvetro.gftmob.api.NewsConfigurationResponseTO;
import com.fenvetro.gftmob.api.StudiesResponseTO;
import com.fenvetro.gftmob.api.StudyDescTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class DiffPatchTest {
    static TransferObject sendDiff(DiffableObject value, DiffableObject base) throws IOException {
        // A clone is diffed so that value itself stays whole for the comparison with the patched
        // result.
        DiffableObject diff = (DiffableObject)((DiffableObject)value.clone()).diff(base);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new CustomOutputStream(bytes, CustomStreamTest.VERSION).writeCustomSerializable(diff);
        DiffableObject received = (DiffableObject)new CustomInputStream(new ByteArrayInputStream(bytes.toByteArray()),
                CustomStreamTest.VERSION).readCustomSerializable();
        // The patch goes onto the same base the diff was taken against, and the received object,
        // not base, is returned.
        received.patch(base);
        return received;
    }

    static IntListTO ints(int... values) {
        IntListTO list = new IntListTO();
        for (int v : values)
            list.addInt(v);
        return list;
    }

    @Test
    public void aChangedObjectsDiffPatchedOntoTheOldGivesTheNew() throws IOException {
        ChartResponseTO old = new ChartResponseTO();
        old.setInstrument(CustomStreamTest.instrument(3, "USD/JPY", "Dollar - Yen"));
        old.setClosePrices(ints(10, -20, 30));
        old.addStudyValues(ints(1, 2));
        // From here on, setters on old must throw IllegalStateException.
        old.setReadOnly();
        try {
            old.setError("refused");
            fail("a read-only object changed");
        } catch (IllegalStateException expected) {
        }

        // change returns a distinct, writable copy; the list and instrument are edited through
        // changeClosePrices and changeInstrument, and the next two asserts check that old's own
        // parts are untouched.
        ChartResponseTO changed = (ChartResponseTO)old.change();
        assertNotSame(old, changed);
        assertFalse(changed.isReadOnly());
        changed.changeClosePrices().addInt(-40);
        changed.changeInstrument().setDescription("Dollar / Yen");
        changed.setError("late");
        assertEquals(3, old.getClosePrices().size());
        assertEquals("Dollar - Yen", old.getInstrument().getDescription());

        TransferObject patched = sendDiff(changed, old);
        assertEquals(changed, patched);
        // The patched object comes back read-only.
        assertTrue(patched.isReadOnly());
        // an unchanged object's diff gives the old one back
        assertEquals(old, sendDiff(old, old));
    }

    @Test
    public void aFieldLeftUnchangedKeepsItsValueThroughDiffAndPatch() throws IOException {
        LogoutRequestTO old = new LogoutRequestTO();
        old.setDummy("bye");
        old.setReadOnly();
        // A clone equal to old has nothing changed, and its dummy must still read "bye" after
        // patch.
        assertEquals("bye", ((LogoutRequestTO)sendDiff((LogoutRequestTO)old.clone(), old)).getDummy());
    }

    @Test
    public void aStudyOfAChangedCopyCanBeEdited() {
        StudiesResponseTO old = new StudiesResponseTO();
        old.addStudy(new StudyDescTO());
        old.setReadOnly();
        StudiesResponseTO changed = (StudiesResponseTO)old.change();
        // changeStudy(0) gives an editable study in the copy, while old's study keeps its empty
        // name.
        changed.changeStudy(0).setName("MACD");
        assertEquals("MACD", changed.getStudy(0).getName());
        assertEquals("", old.getStudy(0).getName());
    }

    @Test
    public void anEditThroughChangeRequestIsKept() {
        NewsConfigurationResponseTO response = new NewsConfigurationResponseTO();
        // On a fresh, writable response the edit must show through getChangeRequest.
        response.changeRequest().setId("news");
        assertEquals("news", response.getChangeRequest().getId());
    }
}
