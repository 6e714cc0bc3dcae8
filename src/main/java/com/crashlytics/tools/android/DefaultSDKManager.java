/*
 * Manages a cache of Crashlytics jars under the app data directory, with one jar per app package
 * and a shared jar in "default" as fallback. The constructor first replaces the default jar with
 * the initial SDK when the default is missing, has no readable version, or ranks older.
 * updateCachedSDK asks the web API for a newer SDK for a package, downloads release notes first,
 * then the jar, and notifies listeners only when both steps succeed. copyCachedSDK pushes the
 * cached jar into a caller's SDK when the caller's version is unreadable or older.
 */
package com.crashlytics.tools.android;

import com.crashlytics.api.Software;
import com.crashlytics.api.WebApi;
import com.crashlytics.tools.utils.JarUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * DefaultSDKManager provides a default SDKManager implementation for use in
 * Crashlytics-Tools.
 */
public class DefaultSDKManager implements SDKManager {

    public static DefaultSDKManager create(final File appDataDir, final SDK initial, final ReleaseNotesManager relNotesManager) {
        final File defaultDir = new File(appDataDir, "default");
        defaultDir.mkdirs();

        final PersistedSDK defaultSDK = new FileBasedSDK(new File(defaultDir, "crashlytics.jar"));
        return new DefaultSDKManager(appDataDir, defaultSDK, initial, relNotesManager);
    }

    private final static Comparator<String> VERSION_STRING_COMPARATOR = JarUtils.VERSION_STRING_COMPARATOR;

    private final ReleaseNotesManager _releaseNotesManager;

    // The path where the Crashlytics Library is downloaded to.
    private final File _sdksDir;

    private final SDK _defaultSDK;

    private final List<SDKManagerListener> listeners = new ArrayList<SDKManagerListener>();

    public DefaultSDKManager(final File appDataDir, final PersistedSDK defaultSDK, final SDK initial, 
            final ReleaseNotesManager releaseNotesManager) {
        // These fields are set before the outdated check below because isNotPresentOrOutdated
        // reads _defaultSDK.
        _sdksDir = appDataDir;
        _defaultSDK = defaultSDK;
        _releaseNotesManager = releaseNotesManager;

        // Replace the existing Crashlytics Library if it is missing or the initial SDK is a later version.
        if (isNotPresentOrOutdated(initial)) {
            defaultSDK.replaceWith(initial);
        }
    }

    private void fireSdkDownloaded() {
        // Iterates over a copy, so a listener may add or remove listeners during the callback
        // without disturbing this loop.
        for (final SDKManagerListener listener : getSDKManagerListeners()) {
            listener.onNewReleaseNotesAvailable();
        }
    }

    /**
     * A package with no downloaded jar of its own resolves to the default SDK, so its version is
     * the default's version.
     */
    private SDK getCachedSdk(final String appPackage) {
        final File bundleDir = new File(_sdksDir, appPackage);
        final File sdkJar = new File(bundleDir, "crashlytics.jar");
        if (sdkJar.exists()) {
            return new FileBasedSDK(sdkJar);
        } else {
            return _defaultSDK;
        }
    }

    private boolean isNotPresentOrOutdated(final SDK sdk) {
        if (!_defaultSDK.exists()) {
            return true;
        }

        final String currentVersion = _defaultSDK.getVersion();
        if (currentVersion == null) {
            return true;
        }

        // A candidate with no readable version never displaces an existing default that has one.
        final String newVersion = sdk.getVersion();
        if (newVersion == null) {
            return false;
        }

        // Only a version the comparator ranks strictly after the current one triggers replacement;
        // equal versions keep the existing jar.
        return VERSION_STRING_COMPARATOR.compare(newVersion, currentVersion) > 0;
    }

    @Override
    public void addSDKManagerListener(final SDKManagerListener listener) {
        // Nulls are ignored, but duplicates are kept, and each removal drops only one occurrence.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean copyCachedSDK(final String packageName, final PersistedSDK sdk) throws IOException {
        final String sdkVersion = sdk.getVersion();
        final SDK cachedSDK = getCachedSdk(packageName);
        final String cachedSDKVersion = cachedSDK.getVersion();

        // Keep the existing library if it is at least as new as the cached one.
        if (sdkVersion != null && VERSION_STRING_COMPARATOR.compare(cachedSDKVersion, sdkVersion) <= 0) {
            return false;
        } else {
            DeveloperTools.logD("Updating " + sdk + " (" + sdkVersion + " -> " + cachedSDKVersion + ")");
            sdk.replaceWith(cachedSDK);
            return true;
        }
    }

    @Override
    public void dispose() {
    }

    protected List<SDKManagerListener> getSDKManagerListeners() {
        return new ArrayList<SDKManagerListener>(listeners);
    }

    @Override
    public void removeSDKManagerListener(final SDKManagerListener toRemove) {
        if (toRemove != null) {
            listeners.remove(toRemove);
        }
    }

    @Override
    public boolean updateCachedSDK(final WebApi api, final String appPackage) throws IOException {
        final SDK oldSDK = getCachedSdk(appPackage);
        String currentVersion = oldSDK.getVersion();

        // The fallback still gives the API request a version string, so an unreadable jar is
        // treated as older than any real release.
        if (currentVersion == null) {
            currentVersion = "0.0.0";
            DeveloperTools.logD("Unable to parse current SDK version, defaulting to " + currentVersion);
        }

        final Software newSDK = api.getAndroidSDK(appPackage, currentVersion);
        if (newSDK == null) {
            return false;
        }

        // Release notes are fetched before anything touches disk, so a failure here leaves the
        // package directory and jar unchanged.
        if (!_releaseNotesManager.downloadReleaseNotes()) {
            DeveloperTools.logW("Failed to download release notes during SDK update - propagating " 
                    + "failure to entire download.", null);
            return false;
        }

        final File bundleDir = new File(_sdksDir, appPackage);
        bundleDir.mkdirs();
        // A malformed download URL fails here with an IOException that propagates to the caller.
        final URL downloadUrl = new URL(newSDK.getDownloadUrl());

        final File newSDKFile = new File(bundleDir, "crashlytics.jar");
        final boolean jarUpdated = api.downloadFile(downloadUrl, newSDKFile);

        // If the newer SDK was successfully downloaded, commit new release notes to disk and notify.
        if (jarUpdated && _releaseNotesManager.commitDownloadedReleaseNotes()) {
            fireSdkDownloaded();
        }
        // The result reports only the jar download, so true can be returned even when the
        // release-notes commit failed and listeners were not notified.
        return jarUpdated;
    }
}
