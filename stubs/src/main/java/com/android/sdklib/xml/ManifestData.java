/*
 * Stand-in for the Android SDK tools' manifest data (com.android.sdklib.xml), which no package
 * registry serves: the package, version code and launcher activity of an AndroidManifest.xml, as
 * AndroidManifestParser reads them.
 */
package com.android.sdklib.xml;

public class ManifestData {

	/**
	 * An activity declared in the manifest, with its fully qualified class name.
	 */
	public static class Activity {

		private final String _name;

		Activity(String name) {
			_name = name;
		}

		public String getName() {
			return _name;
		}
	}

	private final String _package;
	private final Integer _versionCode;
	private final Activity _launcherActivity;

	ManifestData(String packageName, Integer versionCode, Activity launcherActivity) {
		_package = packageName;
		_versionCode = versionCode;
		_launcherActivity = launcherActivity;
	}

	/** @return the launcher activity, or null if the manifest declares none */
	public Activity getLauncherActivity() {
		return _launcherActivity;
	}

	public String getPackage() {
		return _package;
	}

	/** @return the version code, or null if the manifest declares none */
	public Integer getVersionCode() {
		return _versionCode;
	}
}
