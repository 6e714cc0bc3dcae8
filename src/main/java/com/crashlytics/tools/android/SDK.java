package com.crashlytics.tools.android;

import java.io.InputStream;

/**
 * A Crashlytics SDK jar, wherever its bytes come from.
 */
public interface SDK {

    boolean exists();

    InputStream getStream();

    /**
     * @return the version from the jar manifest, or null if unknown
     */
    String getVersion();
}
