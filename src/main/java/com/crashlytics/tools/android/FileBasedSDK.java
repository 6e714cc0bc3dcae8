/*
 * Disk-backed SDK that works entirely through one file: exists, getStream and getVersion look at
 * the stored location, with the version read from the jar manifest through JarUtils, and
 * replaceWith overwrites the file with another SDK's bytes. Errors are logged through
 * DeveloperTools instead of thrown, so callers can get null from getStream or getVersion when the
 * file cannot be read.
 */
package com.crashlytics.tools.android;

import com.crashlytics.tools.utils.FileUtils;
import com.crashlytics.tools.utils.JarUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Manifest;

public class FileBasedSDK implements PersistedSDK {

    private File _location;

    public FileBasedSDK(File location) {
        _location = location;
    }

    private void closeIfNonNull(Closeable target, String file) {
        if(target != null) {
            try {
                target.close();
            } catch (IOException ex) {
                DeveloperTools.logE("Could not close " + file, ex);
            }
        }
    }

    @Override
    public boolean exists() { return _location != null && _location.exists(); }

    @Override
    public File getLocation() { return _location; }

    @Override
    public InputStream getStream() {
        InputStream is = null;

        try {
            is = new FileInputStream(_location);
        } catch (FileNotFoundException ex) {
            DeveloperTools.logE("Crashlytics could not create a file stream for an sdk.", ex);
        }

        return is;
    }

    @Override
    public String getVersion() {
        String version = null;

        if(_location != null) {
            Manifest manifest = JarUtils.getMaybeManifest(_location);

            if(manifest != null) {
                version = JarUtils.getVersion(manifest, "com/crashlytics/android/");
            }
        }

        return version;
    }

    @Override
    public void replaceWith(SDK targetSDK) {

        if (targetSDK.exists()) {
            FileOutputStream fos = null;
            try {
                // Opening without append truncates the file first, so the copy replaces the old
                // contents.
                fos = new FileOutputStream(_location, false);
                FileUtils.redirect(targetSDK.getStream(), fos);
                fos.flush();

            } catch (Exception ex) {
                DeveloperTools.logE("An error occurred creating the default SDK at " + _location, ex);

            } finally {
                // Closing in finally runs after both success and failure; a close error is only
                // logged.
                closeIfNonNull(fos, "SDK Stream");
            }

        } else {
            DeveloperTools.logI("Crashlytics could not replace an SDK with an empty one.");
        }

    }

    @Override
    public String toString() {
        return (_location != null) ? String.format("SDK File:( %s )", _location.getAbsolutePath()) :
                String.format("SDK File:( empty )");
    }

}
