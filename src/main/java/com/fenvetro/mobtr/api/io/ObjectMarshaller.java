/*
 * Marshals objects with standard Java serialization. Each object gets its own object stream, with
 * its own header, on both sides. Reading accepts only a limited set of class names.
 */
package com.fenvetro.mobtr.api.io;

import com.fenvetro.mobtr.api.MarshallerParams;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Java standard serialization
 */
public class ObjectMarshaller extends FlyweightMarshaller {
    public ObjectMarshaller(MarshallerParams params, FlyweightInputStream finput, FlyweightOutputStream foutput) {
        super(params, finput, foutput);
    }

    protected void write(Object object, FlyweightOutputStream output) throws IOException {
        // A new stream per object means each object is written with its own header, which matches
        // the per-object ObjectInputStream in read.
        ObjectOutputStream oos = new ObjectOutputStream(output.getOutputStream());
        oos.writeObject(object);
    }

    protected Object read(FlyweightInputStream input) throws IOException {
        try {
            ObjectInputStream ois = new ObjectInputStream(input.getInputStream()) {
                // Only the transfer objects and the java.lang types and arrays that they hold are read.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Leading array brackets and an L are stripped. For example,
                    // "[Ljava.lang.String;" becomes "java.lang.String;" and passes, "[[I" becomes
                    // "I" and passes by its length, and "java.util.ArrayList" is refused.
                    String name = desc.getName().replaceFirst("^\\[+L?", "");
                    if (name.length() > 1 && !name.startsWith("com.fenvetro.") && !name.startsWith("java.lang."))
                        throw new InvalidClassException(desc.getName(), "not a transfer object class");
                    return super.resolveClass(desc);
                }
            };
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }
}
