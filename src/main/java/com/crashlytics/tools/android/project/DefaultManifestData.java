/*
 * Reads an Android manifest into a value object that answers questions about package, version,
 * services, permissions, meta-data, application class, launcher activity and icon. createManifest
 * parses the manifest twice, from two separate streams taken from a ManifestProvider. The Android
 * SDK parser supplies the package, version code and launcher activity. A DOM parse, with external
 * entities and DTD loading turned off, supplies the version name, icon, application class,
 * services, meta-data and permissions. A provider therefore has to return a fresh stream on every
 * getManifestStream call, and any parse failure becomes a ManifestIOException.
 */
package com.crashlytics.tools.android.project;

import com.android.sdklib.xml.AndroidManifestParser;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides the data from an Android project's "AndroidManifest.xml".
 */
public class DefaultManifestData implements ManifestData {
  private static final String PNG_EXTENSION = ".png";
  private static final String XMLTAG_ICON = "android:icon", XMLTAG_VERSION_NAME = "android:versionName";
  /**
   * Accepts drawable, drawable-hdpi and any other entry whose name starts with drawable, but only
   * if it is a directory.
   */
  private static final FilenameFilter DRAWABLE_FOLDER_FILTER = new FilenameFilter() {
    @Override
    public boolean accept(File dir, String name) {
      return name.startsWith("drawable") && new File(dir, name).isDirectory();
    }
  };
  private static final FilenameFilter PNG_FILE_FILTER = new FilenameFilter() {
    @Override
    public boolean accept(File dir, String name) {
      return name.toLowerCase().endsWith(PNG_EXTENSION);
    }
  };
  private final File _resDir;
  private final String _versionName;
  private final Set<String> _services;
  private final Set<String> _usesPermissions;
  private final Hashtable<String, String> _metaData;
  private String _iconName, _applicationClass;
  private final String _packageName;
  private final Integer _versionCodeOrNull;
  private final String _launcherActivityName;

  /**
   * Protected, so only subclasses and this package can build an instance with every field null; on
   * such an instance declaresService and usesPermission throw NullPointerException and
   * getLauncherIcon returns null.
   */
  protected DefaultManifestData() {
    _resDir = null;
    _versionName = null;
    _services = null;
    _usesPermissions = null;
    _metaData = null;
    _iconName = null;
    _applicationClass = null;
    _packageName = null;
    _versionCodeOrNull = null;
    _launcherActivityName = null;
  }

  public DefaultManifestData(File resDir, String versionName, Set<String> services, Set<String> usesPermissions,
      Hashtable<String, String> metaData, String iconName, String applicationClass,
      String packageName, Integer versionCodeOrNull, String mainActivityName) {
    _iconName = null;
    _applicationClass = null;
    _resDir = resDir;
    _versionName = versionName;
    _services = services;
    _usesPermissions = usesPermissions;
    _metaData = metaData;
    _iconName = iconName;
    _applicationClass = applicationClass;
    _packageName = packageName;
    _versionCodeOrNull = versionCodeOrNull;
    _launcherActivityName = mainActivityName;
  }

  /**
   * Looks for resources in a res directory beside the manifest, e.g. /p/AndroidManifest.xml gives
   * /p/res, and uses the manifest's absolute path only in error messages.
   */
  public static DefaultManifestData createManifest(ManifestProvider manifestProvider)
      throws ManifestIOException {
    File manifestFile = manifestProvider.getManifestFile();
    File resDir = new File(manifestFile.getParentFile(), AndroidProject.ANDROID_RESOURCE_DIRECTORY);
    String manifestPath = manifestFile.getAbsolutePath();
    return createManifest(manifestProvider, manifestPath, resDir);
  }

  /**
   * Parses the Android manifest at the location manifestProvider provides and provides the
   * values from the manifest.
   *
   * @param manifestPath the path to the Android manifest for this application
   * @param resourceDir the resources directory where we'll check for icons
   *
   * @throws ManifestIOException if we couldn't pull the data from the manifest
   */
  public static DefaultManifestData createManifest(ManifestProvider manifestProvider,
      String manifestPath, File resourceDir)
          throws ManifestIOException {
    String versionName;
    Set<String> services = new HashSet<String>();
    Set<String> usesPermissions = new HashSet<String>();
    Hashtable<String, String> metaData = new Hashtable<String, String>();
    String iconFile = null;
    String applicationClass = null;

    com.android.sdklib.xml.ManifestData manifestData = null;

    // First pass: the SDK parser reads from this stream, and either its failure or a failure to
    // close the stream aborts with ManifestIOException.
    InputStream is = manifestProvider.getManifestStream();
    try {
      manifestData = AndroidManifestParser.parse(is);
    } catch (Exception e) {
      throw new ManifestIOException(
          "Crashlytics could not parse " + manifestPath + " as an Android manifest.", e);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        throw new ManifestIOException("Crashlytics could not close the manifest input stream.");
      }
    }

    is = manifestProvider.getManifestStream();
    // Second pass over a new stream from the provider, since the first one is closed; manifestData
    // from the first pass is needed here to resolve relative application class names.
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Don't resolve external entities or DTDs from the manifest
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = factory.newDocumentBuilder().parse(is);
      Element docElement = doc.getDocumentElement();
      // getAttribute gives an empty string, not null, when the root element has no versionName.
      versionName = docElement.getAttribute(XMLTAG_VERSION_NAME);
      services.clear();
      NodeList appList = docElement.getElementsByTagName("application");
      // Only the first application element is read, and permissions are collected inside this
      // branch, so a manifest without an application element yields empty services, meta-data and
      // permissions even if it declares uses-permission.
      if (appList.getLength() != 0) {
        Element appElement = (Element) appList.item(0);

        if (appElement.hasAttribute(XMLTAG_ICON)) {
          // Strips only the drawable prefix: @drawable/ic_launcher becomes ic_launcher, while a
          // reference such as @mipmap/ic_launcher is kept whole and matches no file in
          // getLauncherIcon.
          iconFile = appElement.getAttribute(XMLTAG_ICON).replaceFirst("@drawable/", "");
        }

        if (appElement.hasAttribute("android:name")) {
          applicationClass = appElement.getAttribute("android:name");
          // A leading dot means a name relative to the package, e.g. .App with package a.b becomes
          // a.b.App.
          if (applicationClass.startsWith(".")) {
            applicationClass = manifestData.getPackage() + applicationClass;
          }
        }

        // Get all declared services
        NodeList serviceElements = appElement.getElementsByTagName("service");

        for (int i = 0; i < serviceElements.getLength(); ++i) {
          String serviceName = ((Element) serviceElements.item(i)).getAttribute("android:name");

          if (serviceName != null) {
            services.add(serviceName);
          }
        }

        NodeList metaDataElements = appElement.getElementsByTagName("meta-data");

        for (int i = 0; i < metaDataElements.getLength(); ++i) {
          Element e = (Element) metaDataElements.item(i);
          // A repeated meta-data name keeps the value of the last element, since put replaces the
          // earlier entry.
          metaData.put(e.getAttribute("android:name"), e.getAttribute("android:value"));
        }

        // Get all requested permissions
        NodeList permissionElements = docElement.getElementsByTagName("uses-permission");

        // Collected from the whole document, not just the application element, and duplicates
        // collapse in the set.
        for (int i = 0; i < permissionElements.getLength(); ++i) {
          String permissionName = ((Element) permissionElements.item(i)).getAttribute("android:name");
          usesPermissions.add(permissionName);
        }
      }
    } catch (Exception e) {
      throw new ManifestIOException("Crashlytics could not parse the manifest found at " + manifestPath, e);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        throw new ManifestIOException("Crashlytics could not close the manifest input stream.");
      }
    }

    // A missing package is only logged at debug level; construction continues with a null package
    // name.
    if (manifestData.getPackage() == null) {
      DeveloperTools.logD("Crashlytics could not find a package name. This will likely cause issues during upload deobs files.");
    }

    String packageName = manifestData.getPackage();
    Integer versionCode = manifestData.getVersionCode();
    com.android.sdklib.xml.ManifestData.Activity launcherActivity = manifestData.getLauncherActivity();
    // Null when the SDK parser reports no launcher activity.
    String mainActivityName = (launcherActivity == null) ? null : launcherActivity.getName();

    return new DefaultManifestData(resourceDir, versionName, services, usesPermissions,
        metaData, iconFile, applicationClass, packageName, versionCode, mainActivityName);
  }

  public static DefaultManifestData createManifest(final File manifestFile) throws ManifestIOException {
    // Provider over a file: each getManifestStream call opens a new FileInputStream, which suits
    // the two-pass parse, and a missing file becomes ManifestIOException.
    return createManifest(new ManifestProvider() {
      @Override
      public File getManifestFile() {
        return manifestFile;
      }
      @Override
      public InputStream getManifestStream() throws ManifestIOException {
        try {
          return new FileInputStream(manifestFile);
        } catch (FileNotFoundException e) {
          throw new ManifestIOException("Crashlytics could not find the manifest. Not found at " +
              manifestFile.getAbsolutePath());
        }
      }
    });
  }

  @Override
  public boolean declaresService(String serviceName) {
    // Exact string match on the android:name values as written in the manifest, so a relative name
    // like .MyService is stored with its leading dot.
    return _services.contains(serviceName);
  }

  @Override
  public String getApplicationClass() {
    return _applicationClass;
  }

  @Override
  public File getLauncherIcon() {
    File icon = null;

    if (_iconName != null && _resDir.exists()) {
      // Icon name length plus .png, e.g. ic_launcher gives 11 + 4 = 15; with startsWith this
      // accepts ic_launcher.png, with the extension in any case, and rejects
      // ic_launcher_round.png, whose length is 21.
      final int filenameLength = _iconName.length() + PNG_EXTENSION.length();

      // Returns the first match found; the order of drawable folders comes from listFiles and is
      // not sorted, so when the icon exists in several densities, which copy is returned is not
      // fixed.
      for (File drawableDir : _resDir.listFiles(DRAWABLE_FOLDER_FILTER)) {
        for (String iconFileName : drawableDir.list(PNG_FILE_FILTER)) {
          if (iconFileName.length() == filenameLength && iconFileName.startsWith(_iconName)) {
            return new File(drawableDir.getAbsoluteFile(), iconFileName);
          }
        }
      }
    }

    return icon;
  }

  @Override
  public String getMainActivity() {
    return _launcherActivityName;
  }

  @Override
  public Hashtable<String, String> getMetaData() {
    return _metaData;
  }

  @Override
  public String getPackage() {
    return _packageName;
  }

  @Override
  public Integer getVersionCodeOrNull() {
    return _versionCodeOrNull;
  }

  @Override
  public String getVersionName() {
    return _versionName;
  }

  @Override
  public boolean usesPermission(String permissionName) {
    return _usesPermissions.contains(permissionName);
  }

  public interface ManifestProvider {

    public File getManifestFile()
        throws ManifestData.ManifestIOException;

    public InputStream getManifestStream()
        throws ManifestData.ManifestIOException;

  }

}
