package com.crashlytics.tools.android;

import java.io.File;

/**
 * An SDK kept in a file, whose content can be replaced by another SDK's.
 */
public interface PersistedSDK extends SDK {

    File getLocation();

    void replaceWith(SDK sdk);
}
