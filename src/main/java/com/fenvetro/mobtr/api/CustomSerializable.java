package com.fenvetro.mobtr.api;

import java.io.IOException;

/**
 * An object written to and read from the compact custom stream. The stream writes the object's
 * id (see io.CustomClassFactory) and then calls writeSelf; the reader makes the instance from the
 * id and calls readSelf, which reads the fields in the same order.
 */
public interface CustomSerializable {
    void readSelf(CustomInputStream in) throws IOException;

    void writeSelf(CustomOutputStream out) throws IOException;
}
