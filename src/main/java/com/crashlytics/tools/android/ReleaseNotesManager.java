/*
 * Keeps a local copy of release notes in a .release_notes folder under the given root and updates
 * it in two steps: downloadReleaseNotes fetches the remote file through the shared WebApi into a
 * temporary .dl file, and commitDownloadedReleaseNotes compares it with the current copy by SHA-1
 * hash, moves it into place and records through the subclass whether the notes changed. Subclasses
 * supply the source URL, the built-in notes path and storage for the update flag. A commit with no
 * temporary file present throws ReleaseNotesCommitException, so a download has to succeed first.
 */
package com.crashlytics.tools.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

public abstract class ReleaseNotesManager {

    public static final String HAS_UPDATED_RELEASE_NOTES_KEY = "com.crashlytics.tools.ide.Ide" + ".HAS_UPDATED_RELEASE_NOTES";
    public static final String HAS_UPDATED_RELEASE_NOTES_DEFAULT = "false";

    private static final String RELEASE_NOTES_FILE_NAME = "release_notes.html";
    private static final String RELEASE_NOTES_FILE_NAME_TMP = "release_notes.html.dl";

    private File _releaseNotesDir;

    public ReleaseNotesManager(File rootDir) {
        // Created once at construction; the file accessors below only build paths inside it.
        _releaseNotesDir = new File(rootDir, ".release_notes");

        if (!_releaseNotesDir.exists()) {
            _releaseNotesDir.mkdirs();
        }
    }

    /**
     * Checks to see if the temporary release notes file is different from the main
     * release notes file and applies the information to the model.
     *
     * @return true if the release notes are new
     */
    public boolean commitDownloadedReleaseNotes() throws ReleaseNotesCommitException {
        File newReleaseNotes = getReleaseNotesFile();
        File tempReleaseNotes = getReleaseNotesFileTemp();
        String currentReleaseNotesHash = null;
        String newReleaseNotesHash = null;
        boolean hasRemoteUpdate = false;

        boolean success = false;

        // Hashes are computed only when both files exist; a read error prints a stack trace and
        // leaves the hashes null.
        if (newReleaseNotes.exists() && tempReleaseNotes.exists()) {
            try {
                byte[] currentBytes = FileUtils.readFileToByteArray(newReleaseNotes);
                byte[] newBytes = FileUtils.readFileToByteArray(tempReleaseNotes);

                currentReleaseNotesHash = DigestUtils.shaHex(currentBytes);
                newReleaseNotesHash = DigestUtils.shaHex(newBytes);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Without both hashes the notes are treated as updated
        hasRemoteUpdate = hasReleaseNotesUpdate() || currentReleaseNotesHash == null || newReleaseNotesHash == null
                || !currentReleaseNotesHash.equals(newReleaseNotesHash);

        if (tempReleaseNotes.exists()) {
            /*
             * Move the downloaded release notes over the current ones.
             */
            success = true;
            // The old file is deleted first because File.renameTo may fail on some platforms when
            // the target exists; a failed delete is accepted only when the file is gone anyway.
            if (newReleaseNotes.exists()) {
                success &= newReleaseNotes.delete() || !newReleaseNotes.exists();
            }
            // If the rename fails after the delete, the current notes are gone and the exception
            // below is thrown.
            success &= tempReleaseNotes.renameTo(newReleaseNotes);
        }

        // The stored flag is written only after a successful move; because it is ORed into
        // hasRemoteUpdate, a flag already true stays true even when old and new hashes match.
        if (success) {

            setHasReleaseNotesUpdate(hasRemoteUpdate);

        } else {

            // The exception is unchecked, so the throws clause is only informative; the stored
            // flag is left unchanged on this path.
            throw new ReleaseNotesCommitException();

        }

        return hasRemoteUpdate;
    }

    /**
     * Attempts to download release notes from an Internet-accessible destination to an on-disk cache.
     *
     * @return true if download was successful, false otherwise
     */
    public boolean downloadReleaseNotes() {
        boolean success = false;

        String releaseNotesUrl = getReleaseNotesUrl();
        File temp = getReleaseNotesFileTemp();

        DeveloperTools.logD("Downloading release notes from " + releaseNotesUrl + " to " + temp.getAbsolutePath());
        try {
            // new URL throws MalformedURLException, which is an IOException, so a bad URL is
            // handled like a failed download.
            success = DeveloperTools.getWebApi().downloadFile(new URL(releaseNotesUrl), temp);

            if (!success) {
                DeveloperTools.logW("Failed to download release notes.", null);
                // The temporary file is removed on failure so a later commit does not install what
                // the failed attempt left behind.
                temp.delete();
            }

        } catch (IOException ex) {
            DeveloperTools.logW("Failed to download release notes.", ex);
            temp.delete();
        }

        return success;
    }

    public abstract String getBuiltInReleaseNotesPath();

    protected File getReleaseNotesDir() {
        return _releaseNotesDir;
    }

    public File getReleaseNotesFile() {
        return new File(_releaseNotesDir, RELEASE_NOTES_FILE_NAME);
    }

    public File getReleaseNotesFileTemp() {
        return new File(_releaseNotesDir, RELEASE_NOTES_FILE_NAME_TMP);
    }

    /**
     * The caller must close the stream; before the first successful commit the file can be missing
     * and FileNotFoundException is thrown.
     */
    public InputStream getReleaseNotesInput() throws IOException {
        return new FileInputStream(getReleaseNotesFile());
    }

    public abstract String getReleaseNotesUrl();

    /**
     * The subclass stores the update flag; commitDownloadedReleaseNotes reads it before writing
     * the new value.
     */
    public abstract boolean hasReleaseNotesUpdate();

    public abstract void setHasReleaseNotesUpdate(boolean isUpdate);


    public static class ReleaseNotesCommitException extends RuntimeException {
        private static final long serialVersionUID = 8368676710690552969L;
    }
}
