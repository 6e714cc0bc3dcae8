/*
 * Holds the three locations of an Android project: its root directory, its manifest file and its
 * resource directory, none of them checked when the object is built.
 */
package com.crashlytics.tools.android.project;

import java.io.File;

public class AndroidProjectStructure {
  public static String EXISTS = "Exists", DOES_NOT_EXIST = "Doesn't Exist";
  private final File _projectRootDir;
  private final File _manifestFile;
  private final File _resDir;

  public AndroidProjectStructure(File projectRootDir, File manifestFile, File resDir) {
    _projectRootDir = projectRootDir;
    _manifestFile = manifestFile;
    _resDir = resDir;
  }

  /**
   * True only if all three paths exist on disk; it does not check that each is a directory or a
   * file of the right kind.
   */
  public boolean allExists() {
    return _projectRootDir.exists() && _manifestFile.exists() && _resDir.exists();
  }

  public String existsString(boolean exists) {
    return exists ? EXISTS : DOES_NOT_EXIST;
  }

  public File getManifestFile() {
    return _manifestFile;
  }

  public File getProjectRootDir() {
    return _projectRootDir;
  }

  public File getResourceDir() {
    return _resDir;
  }

  @Override
  public String toString() {
    // Checks each path's existence at call time, so the text reflects the disk now, not at
    // construction.
    return String.format("Root: %s (%s), Manifest: %s (%s), Res: %s (%s)",
        _projectRootDir, existsString(_projectRootDir.exists()),
        _manifestFile, existsString(_manifestFile.exists()),
        _resDir, existsString(_resDir.exists()));
  }
}
