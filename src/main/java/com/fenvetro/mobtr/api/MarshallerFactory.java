package com.fenvetro.mobtr.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * <code>MarshallerFactory</code> is an abstract base class
 * for all different marshallers used by Mobile TR.
 */
public abstract class MarshallerFactory {
    // ========== static methods ==========
    private static final String DEFAULT_FACTORY = "com.fenvetro.mobtr.api.io.DefaultMarshallerFactory";

    static Class marshallerFactoryClass;
    /**
     * Returns registered marshaller factory or default marshaller factory
     * if no other factory was registered.
     * @return registered (or default if none registered) <code>MarshallerFactory</code> object.
     */
    public static MarshallerFactory getInstance() {
        // The factory class name comes from the system property first, then from the first line of
        // the services resource, and finally from DEFAULT_FACTORY.
        String class_name = System.getProperty("com.fenvetro.mobtr.api.MobileSessionMarshallerFactory");

        if (class_name == null) {
            Class c = marshallerFactoryClass;
            if (c == null) {
                // The Class object for MarshallerFactory is cached in a static field and serves
                // only as the anchor for the resource lookup below.
                c = loadClass("com.fenvetro.mobtr.api.MarshallerFactory");
                marshallerFactoryClass = c;
            }
            
            Class class_loader = marshallerFactoryClass;
            InputStream in = class_loader.getResourceAsStream("/META-INF/services/com.fenvetro.mobtr.api.MobileSessionMarshallerFactory");
            if (in != null) {
                try {
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                        // Only the first line is used, exactly as read. An empty resource yields
                        // null and falls through to the default, while an empty first line fails
                        // in Class.forName.
                        class_name = br.readLine();
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // Read failures surface as an Error, the same way as the instantiation
                    // failures below.
                    throw new ExceptionInInitializerError(e.toString());
                }
            }
        }
        if (class_name == null)
            class_name = DEFAULT_FACTORY;
        try {
            // A new instance is created on every call. The class needs an accessible no-argument
            // constructor, and a class that is not a MarshallerFactory fails with an uncaught
            // ClassCastException.
            return (MarshallerFactory)Class.forName(class_name).newInstance();
        } catch (InstantiationException e) {
            throw new ExceptionInInitializerError(e.toString());
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e.toString());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e.toString());
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // ========== instance methods ==========

    /**
     * Creates <code>Marshaller</code> for specified serialization and encryption parameters.
     * @param param serialization and encryption parameters for desired marshaller.
     * @return Marshaller for specified parameters.
     * @throws com.fenvetro.mobtr.api.UnsupportedMarshallerParamsException
     * if the marshaller cannot be created with the specified parameters.
     */
    public abstract Marshaller createMarshaller(MarshallerParams param) throws UnsupportedMarshallerParamsException;
    
    /**
     * @deprecated Use {@link #createMarshaller(MarshallerParams)}
     */
    public Marshaller createMarshaller() throws UnsupportedMarshallerParamsException {
        // This method always throws, so subclasses must implement the parameterized overload.
        throw new UnsupportedMarshallerParamsException("createMarshaller() is no longer supported. Use createMarshaller(MarshallerParams) instead");
    }
}
