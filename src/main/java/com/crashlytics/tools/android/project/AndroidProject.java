package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Provides access to an Android project.
 */
public interface AndroidProject {
  /**
   * File names are relative to the project root. GRADLE_PREFIX is the extra path used by the
   * Gradle source layout.
   */
  static final String ANDROID_MANIFEST_FILENAME = "AndroidManifest.xml";
  static final String ANDROID_RESOURCE_DIRECTORY = "res";
  static final String GRADLE_PREFIX = "src/main/";

  String getApiKey();

  UUID getBuildId() throws IOException;

  /**
   * @return the data directory where this project's data is stored (e.g., deobfuscation files)
   */
  File getDataDirectory();

  /** @return a list of files that contain deobfuscation data. Never null. */
  List<File> getDeobfuscationFiles() throws IOException;

  File getLauncherIcon() throws IOException;

  ManifestData getManifestData();

  File getManifestFile();

  File getResourceFile();

  boolean hasCachedDeobfuscationFiles();

  void removeBuildResource();

  /**
   * @param obfuscationZip the deobfuscation file to store
   */
  void storeDeobfuscationFile(File obfuscationZip, String obfuscatorId, String obfuscatorVersion) throws IOException;

  /**
   * @return the updated buildId stored in the project's resource file.
   */
  UUID updateBuildId() throws IOException;
}
