/*
 * Declares the manifest facts the tools query: package, version code and name, main activity,
 * application class, launcher icon, meta-data entries, declared services and used permissions. It
 * also defines an IOException subtype for manifest failures.
 */
package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * EN: Basic and custom meta-data that Crashlytics extracts from a manifest.
 * 
 * <p/>
 * 
 * <b>ZH</b>: AndroidManifest.xml 定义的各种资源
 * 
 */
public interface ManifestData {

	/**
	 * 声明了网络访问权限
	 */
	String PERMISSION_INTERNET = "android.permission.INTERNET";
	String METADATA_API_KEY = "com.crashlytics.ApiKey";

	public boolean declaresService(String service);

	public String getApplicationClass();

	public File getLauncherIcon();

	public String getMainActivity();

	public Hashtable<String, String> getMetaData();

	public String getPackage();

	/**
	 * Returns null when the manifest has no version code. DeobsMetadata turns that null into 0.
	 */
	public Integer getVersionCodeOrNull();

	public String getVersionName();

	public boolean usesPermission(String permission);

	@SuppressWarnings("serial")
	public class ManifestIOException extends IOException {
		public ManifestIOException(String message) {
			super(message);
		}

		public ManifestIOException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
