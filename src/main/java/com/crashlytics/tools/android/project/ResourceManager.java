package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Contract for the generated values resource that carries the build id as a string resource named
 * BUILD_ID_NAME.
 */
public interface ResourceManager {

	/**
	 * Matched exactly against the name attribute by ResourceHelper.getBuildIdElement.
	 */
	public static final String BUILD_ID_NAME = "com.crashlytics.android.build_id";
	public static final String RESOURCE_FILENAME = "com_crashlytics_export_strings.xml";
	/**
	 * Subdirectory of the resource directory that holds RESOURCE_FILENAME.
	 */
	public static final String VALUES_DIRECTORY = "values";

	public static final String XML_NAME_ATTRIBUTE = "name";
	public static final String XML_STRING_TAG = "string";

	/**
	 * 创建一个空的配置文件, 配置文件
	 * <code>/values/com_crashlytics_export_strings.xml</code>
	 */
	public abstract void createEmptyResourceFile() throws IOException;

	/**
	 * /values/com_crashlytics_export_strings.xml 是否存在且为 file
	 */
	public abstract boolean fileExists();

	/**
	 * @return the uuid if a build id could be parsed, null otherwise.
	 * @throws IOException
	 */
	public abstract UUID getBuildId() throws IOException;

	public abstract File getResourceFile();

	/**
	 * remove <code>/values/com_crashlytics_export_strings.xml</code> file
	 */
	public abstract void removeBuildResource();

	/**
	 * <pre>
	 * bak com_crashlytics_export_strings.xml as stream;
	 * 
	 * write new buildid to stream
	 * _resourceFile &lt;-- stream
	 * </pre>
	 * 
	 * @return new build id
	 */
	public abstract UUID updateBuildId();

}
