package com.fenvetro.mobtr.api;

import com.fenvetro.mobtr.api.io.CustomClassFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes CustomSerializable objects for one protocol version. Each object starts with its compact
 * id from CustomClassFactory: 0 is null, a negative id is a registered enum constant and stands
 * alone, a positive id is a class and is followed by the object's writeSelf.
 */
public class CustomOutputStream extends CompactOutputStream {
    private final int protocolVersion;
    private final CustomClassFactory factory;

    public CustomOutputStream(OutputStream out, int protocolVersion) {
        super(out);
        this.protocolVersion = protocolVersion;
        factory = new CustomClassFactory(protocolVersion);
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void writeCustomSerializable(CustomSerializable object) throws IOException {
        if (object == null) {
            writeCompactInt(0);
            return;
        }
        int id = factory.getIdByInstance(object);
        writeCompactInt(id);
        if (id > 0)
            object.writeSelf(this);
    }

    public void writeObjectUnsafe(Object object) throws IOException {
        writeCustomSerializable((CustomSerializable)object);
    }
}
