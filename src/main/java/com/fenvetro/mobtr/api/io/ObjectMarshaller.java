package com.fenvetro.mobtr.api.io;

import com.fenvetro.mobtr.api.MarshallerParams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java standard serialization
 */
public class ObjectMarshaller extends FlyweightMarshaller {
    public ObjectMarshaller(MarshallerParams params, FlyweightInputStream finput, FlyweightOutputStream foutput) {
        super(params, finput, foutput);
    }

    protected void write(Object object, FlyweightOutputStream output) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(output.getOutputStream());
        oos.writeObject(object);
    }

    protected Object read(FlyweightInputStream input) throws IOException {
        try {
            ObjectInputStream ois = new ObjectInputStream(input.getInputStream());
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }
}
