/*
 * Creates SDK objects from a file or a stream by returning a new FileBasedSDK or StreamBasedSDK
 * that wraps the given source.
 */
package com.crashlytics.tools.android;

import java.io.File;
import java.io.InputStream;

/**
 * The DefaultSDKFactory provides SDKs for use in Crashlytics-Tools. 
 */
public class DefaultSDKFactory implements SDKFactory {
    @Override
    public PersistedSDK createFromFile(final File file) {
        return new FileBasedSDK(file);
    }

    @Override
    public SDK createFromStream(final InputStream in) {
        return new StreamBasedSDK(in);
    }
}
