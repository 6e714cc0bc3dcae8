/*
 * Factory whose SDKs wrap the usual file- or stream-backed ones and pass every call through to
 * them except getVersion, which is fixed at 0.0.0 whatever the wrapped content holds. Two wrappers
 * are needed because the persisted form must also forward getLocation and replaceWith.
 */
package com.crashlytics.tools.android;

import java.io.File;
import java.io.InputStream;

public class OldSDKFactory implements SDKFactory {

    private static class ForcedOldPersistedSDK implements PersistedSDK {

        private PersistedSDK _parentSDK;

        public ForcedOldPersistedSDK(PersistedSDK parentSDK) { _parentSDK = parentSDK; }

        @Override
        public String getVersion() { return "0.0.0"; }

        @Override
        public boolean exists() { return _parentSDK.exists(); }

        @Override
        public File getLocation() { return _parentSDK.getLocation(); }

        @Override
        public InputStream getStream() { return _parentSDK.getStream(); }

        @Override
        public void replaceWith(SDK targetSDK) { _parentSDK.replaceWith(targetSDK); }

        @Override
        public String toString() {
            return String.format("Old: %s", _parentSDK.toString());
        }

    }

    private static class ForcedOldSDK implements SDK {

        private SDK _parentSDK;

        public ForcedOldSDK(SDK parentSDK) {
            _parentSDK = parentSDK;
        }

        @Override
        public String getVersion() {
            return "0.0.0";
        }

        @Override
        public boolean exists() {
            return _parentSDK.exists();
        }

        @Override
        public InputStream getStream() {
            return _parentSDK.getStream();
        }

        @Override
        public String toString() {
            return String.format("Old: %s", _parentSDK.toString());
        }

    }

    @Override
    public PersistedSDK createFromFile(File file) {
        // The file is wrapped in FileBasedSDK first, so existence, streaming and replacement keep
        // that behaviour and only the version differs.
        return new ForcedOldPersistedSDK(new FileBasedSDK(file));
    }

    @Override
    public SDK createFromStream(InputStream is) {
        return new ForcedOldSDK(new StreamBasedSDK(is));
    }

}
