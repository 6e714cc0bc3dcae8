package com.crashlytics.tools.android;

/**
 * Told by an SDKManager when a newer SDK has been downloaded with its release notes.
 */
public interface SDKManagerListener {

    void onNewReleaseNotesAvailable();
}
