package com.crashlytics.tools.android.project;

import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class DefaultAndroidProject implements AndroidProject {

  private static final String DEOBS_SUBDIR = "deobs";
  static final String OBFUSCATOR_ID_PROGUARD = "proguard";
  /**
   * Matches names ending in .zip in any letter case, so the .meta files stored beside the archives
   * are left out of listings.
   */
  protected static final FilenameFilter DEOBS_FILTER = new FilenameFilter() {
    @Override
    public boolean accept(File dir, String name) {
      return name.toLowerCase().endsWith(".zip");
    }
  };

  private final File _manifestFile;
  private final ManifestData _manifestData;
  private final ResourceManager _resourceManager;
  private final File _dataPath;
  private final File _deobsPath;

  public DefaultAndroidProject(AndroidProjectStructure structure) throws IOException {
    this(structure, new ResourceFileManager(structure.getResourceDir()));
  }

  public DefaultAndroidProject(AndroidProjectStructure structure,
      ResourceManager resourceManager) throws IOException {
    this(structure, getProjectDataPath(structure), resourceManager);
  }

  public DefaultAndroidProject(AndroidProjectStructure structure, File dataPath,
      ResourceManager resourceManager) throws IOException {
    File projectDir = structure.getProjectRootDir();

    // Fails before anything is parsed. The manifest path is not checked here, and a missing
    // manifest surfaces as a ManifestIOException from the parse below.
    if (!projectDir.exists() || !projectDir.isDirectory()) {
      throw new IllegalArgumentException("Project path is not a directory: " + projectDir);
    }

    _manifestFile = structure.getManifestFile();
    _manifestData = DefaultManifestData.createManifest(_manifestFile);
    _resourceManager = resourceManager;
    _dataPath = dataPath;
    _deobsPath = new File(_dataPath, DEOBS_SUBDIR);
  }

  public static AndroidProjectStructure createDefaultStructure(File projectDir) {
    return createStructure(projectDir, ANDROID_MANIFEST_FILENAME, ANDROID_RESOURCE_DIRECTORY);
  }

  public static AndroidProjectStructure createStructure(File projectDir, String manifestName,
      String resourceDirName) {
    File manifestFile = new File(projectDir, manifestName);
    File resourceDir = new File(projectDir, resourceDirName);
    return new AndroidProjectStructure(projectDir, manifestFile, resourceDir);
  }

  /**
   * Runs before the main constructor, because the chaining constructor evaluates it as an
   * argument, so the data directory is verified even for a project that then fails the
   * root-directory check.
   */
  protected static File getProjectDataPath(AndroidProjectStructure structure) throws IOException {
    File projectDir = structure.getProjectRootDir();
    String projectId = FileUtils.getIdentifier(projectDir);
    File projectDataPath = new File(DeveloperTools.CRASHLYTICS_PROJECTS_ROOT, projectId);
    FileUtils.verifyDirectory(projectDataPath);
    return projectDataPath;
  }

  protected synchronized void createDataDir() throws IOException {
    FileUtils.verifyDirectory(_dataPath);
  }

  @Override
  public String getApiKey() {
    // Reads the meta-data entry named com.crashlytics.ApiKey from the manifest; null when the
    // manifest declares no such entry.
    return (String) getManifestData().getMetaData().get("com.crashlytics.ApiKey");
  }

  @Override
  public UUID getBuildId() throws IOException {
    return _resourceManager.getBuildId();
  }

  @Override
  public File getDataDirectory() {
    return _dataPath;
  }

  protected File getDeobfuscationDirectory() {
    return _deobsPath;
  }

  @Override
  public List<File> getDeobfuscationFiles() throws IOException {
    List<File> deobfuscationFiles;

    // A missing deobs directory gives an empty immutable list rather than null, as the interface
    // promises.
    if (!_deobsPath.exists()) {
      deobfuscationFiles = Collections.emptyList();
    } else {
      FileUtils.verifyDirectory(_deobsPath);
      deobfuscationFiles = new LinkedList<File>();
      for (String filename : _deobsPath.list(DEOBS_FILTER)) {
        deobfuscationFiles.add(new File(_deobsPath, filename));
      }
    }

    return deobfuscationFiles;
  }

  @Override
  public File getLauncherIcon() {
    return _manifestData.getLauncherIcon();
  }

  @Override
  public ManifestData getManifestData() {
    return _manifestData;
  }

  @Override
  public File getManifestFile() {
    return _manifestFile;
  }

  @Override
  public File getResourceFile() {
    return _resourceManager.getResourceFile();
  }

  @Override
  public boolean hasCachedDeobfuscationFiles() {
    return _deobsPath.exists() && _deobsPath.list(DEOBS_FILTER).length > 0;
  }

  @Override
  public void removeBuildResource() {
    _resourceManager.removeBuildResource();
  }

  @Override
  public void storeDeobfuscationFile(File obfuscationFile, String obfuscatorId,
      String obfuscatorVersion) throws IOException {

    if(!obfuscationFile.isFile()) {
      throw new IllegalArgumentException("Invalid deobfuscation file: " + obfuscationFile);
    }

    createDataDir();
    FileUtils.verifyDirectory(_deobsPath);

    UUID buildId = _resourceManager.getBuildId();
    // One archive per build ID: a second store for the same ID hits the exists check below, so the
    // build ID has to change through updateBuildId before storing again.
    File deobsDest = new File(_deobsPath, buildId.toString() + ".zip");

    if(deobsDest.exists()) {
      throw new IllegalStateException("Destination file exists: " + deobsDest);
    }

    // If the file is named "mapping.txt", just zip it.
    if (obfuscationFile.getName().equals("mapping.txt")) {
      FileUtils.zip(obfuscationFile, deobsDest, false);
    } else {
      // Create a temp copy of the file named "mapping.txt", zip it, and then delete the copy
      File tmpFile = new File(_deobsPath, "mapping.txt");
      DeveloperTools.logI("Copying deobs file (" + obfuscationFile + ") to " + tmpFile);
      FileUtils.copyFile(obfuscationFile, tmpFile);
      FileUtils.zip(tmpFile, deobsDest, false);
      // Either branch zips a file named mapping.txt; the temporary copy lives in the deobs
      // directory only until this delete.
      tmpFile.delete();
    }

    DeobsMetadata metadata = new DeobsMetadata(buildId.toString(), _manifestFile);
    metadata.setObfuscatorId(obfuscatorId);
    metadata.setObfuscatorVersion(obfuscatorVersion);
    File metadataFile = new File(_deobsPath, buildId.toString() + ".meta");
    metadata.store(metadataFile);
  }

  @Override
  public UUID updateBuildId() throws IOException {
    // Creates an empty resource file first, so the resource manager's updateBuildId works on a
    // file that exists.
    if (!_resourceManager.fileExists()) {
      _resourceManager.createEmptyResourceFile();
    }
    return _resourceManager.updateBuildId();
  }
}
