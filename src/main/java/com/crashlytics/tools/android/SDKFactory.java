package com.crashlytics.tools.android;

import java.io.File;
import java.io.InputStream;

/**
 * Creates SDKs from files and streams.
 */
public interface SDKFactory {

    PersistedSDK createFromFile(File file);

    SDK createFromStream(InputStream in);
}
