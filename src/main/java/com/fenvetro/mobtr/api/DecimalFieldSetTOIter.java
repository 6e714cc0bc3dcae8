package com.fenvetro.mobtr.api;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the keys whose bits are set in a DecimalFieldSetTO, reading its bits field directly. i is
 * the next ordinal to test, and remove acts on the key just returned, at ordinal i - 1.
 */
class DecimalFieldSetTOIter implements Iterator {
    private int i;
    private DecimalFieldSetTO decimalFieldSetTO;

    public DecimalFieldSetTOIter(DecimalFieldSetTO decimalFieldSetTO){
        this.decimalFieldSetTO = decimalFieldSetTO;
    }

    @Override
    public void remove() {
        if (i > 1 && decimalFieldSetTO.remove(DecimalFieldEnum.valueOf(i - 1)))
            return;
        throw new IllegalStateException();
    }

    @Override
    public boolean hasNext() {
        for (;;) {
            boolean has = i <= DecimalFieldEnum.count();
            // Stops at the first set bit at or after i without moving past it, so calling hasNext
            // repeatedly returns the same answer.
            if (!has || (decimalFieldSetTO.bits & (1L << i)) != 0)
                return has;
            i++;
        }
    }

    @Override
    public Object next() {
        boolean has = hasNext();
        if (!has)
            throw new NoSuchElementException();
        return DecimalFieldEnum.valueOf(i++);
    }
}
