/*
 * Null-object SDK that never exists and has no stream or version to give.
 */
package com.crashlytics.tools.android;

import java.io.InputStream;

public class EmptySDK implements SDK {

    @Override
    public boolean exists() { return false; }

    @Override
    public InputStream getStream() { return null; }

    @Override
    public String getVersion() { return null; }

}
