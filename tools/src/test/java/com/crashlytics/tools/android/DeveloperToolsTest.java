/*
 * Runs DeveloperTools.main in a child JVM for each invocation, pointed at the class-wide
 * WebApiServer through crashlytics.api.url. Each test writes a sample project into a temporary
 * folder with project(). It then checks what the tool left behind: the generated resource file,
 * the deobs files under the project's data directory, and the uploads the server recorded. The
 * server outlives each test, so its upload list gathers entries from every test. For that reason
 * checks look for one entry, or compare the count before and after a run.
 */
package com.crashlytics.tools.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.tools.android.project.AndroidProjectStructure;
import com.crashlytics.tools.android.project.DefaultAndroidProject;

import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.json.simple.JSONValue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.webapi.WebApiServer;

/**
 * Runs the tool from its start (main, in a JVM of its own, since it ends with System.exit) on sample
 * projects, against the web API stand-in.
 */
public class DeveloperToolsTest {

	/**
	 * Mapping text that the tests expect back byte for byte, both from the stored zip and from the
	 * copy the server keeps.
	 */
	private static final String MAPPING = "com.example.sample.MainActivity -> a.a:\n    void onCreate(android.os.Bundle) -> a\n";
	private static WebApiServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new WebApiServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void generateWritesBuildIdAndCleanupRemovesIt() throws Exception {
		File dir = project(WebApiServer.API_KEY, true);
		run(0, dir, "-generateResourceFile");
		assertEquals(36, buildId(dir).length());
		run(0, dir, "-cleanupResourceFile");
		assertFalse(resourceFile(dir).exists());
	}

	@Test
	public void storeDeobsKeepsZipAndMetaUnderBuildId() throws Exception {
		File dir = project(WebApiServer.API_KEY, true);
		run(0, dir, "-generateResourceFile", "-storeDeobs", new File(dir, "mapping.txt").getPath(), "-obfuscator", "proguard", "-obVer", "4.7");
		String buildId = buildId(dir);
		File deobs = deobsDir(dir);
		assertEquals(MAPPING, mappingIn(new File(deobs, buildId + ".zip")));
		// json-simple parses the meta file into a JSONObject, which is a HashMap, so equality with
		// the expected map compares entries.
		assertEquals(fields(buildId), JSONValue.parse(new FileReader(new File(deobs, buildId + ".meta"))));
	}

	@Test
	public void uploadDeobsSendsStoredFilesWithTheirFields() throws Exception {
		File dir = project(WebApiServer.API_KEY, true);
		run(0, dir, "-generateResourceFile", "-storeDeobs", new File(dir, "mapping.txt").getPath(), "-obfuscator", "proguard", "-obVer", "4.7");
		run(0, dir, "-uploadDeobs");
		String buildId = buildId(dir);
		Map<String, String> expected = fields(buildId);
		// The server records a file part as its file name under the part's field name, so the zip
		// shows up as a field.
		expected.put("resource[file]", buildId + ".zip");
		// Uses contains rather than an exact match, because uploads from other tests share the
		// same list.
		assertTrue(server.getUploads().contains(expected));
		File received = tmp.newFile();
		// The server keeps each uploaded file by its file name and serves it again under
		// /download/.
		assertTrue(new RestfulWebApi(server.getBaseUrl()).downloadFile(new URL(server.getBaseUrl() + "/download/" + buildId + ".zip"), received));
		assertEquals(MAPPING, mappingIn(received));
		// After a successful upload the tool is expected to remove both stored files.
		assertEquals(0, deobsDir(dir).list().length);
	}

	@Test
	public void refusedUploadKeepsFilesForTheNextRun() throws Exception {
		// The server owns only WebApiServer.API_KEY, and the test expects this key's upload to
		// fail without the server recording anything.
		File dir = project(DeveloperTools.TEST_API_KEY, true);
		int uploads = server.getUploads().size();
		// A refused upload still exits with status 0; failure shows only in the output.
		String out = run(0, dir, "-generateResourceFile", "-storeDeobs", new File(dir, "mapping.txt").getPath(), "-obfuscator", "proguard", "-obVer", "4.7", "-uploadDeobs");
		assertTrue(out, out.contains("upload FAILED"));
		assertEquals(uploads, server.getUploads().size());
		// Both the zip and its .meta file stay on disk for a later run.
		assertEquals(2, deobsDir(dir).list().length);
	}

	@Test
	public void badInvocationsPrintHelpAndFail() throws Exception {
		File dir = project(WebApiServer.API_KEY, true);
		assertTrue(run(255, dir).contains("Required argument(s) missing"));
		// This key matches the server's key except for its uppercase letters, so the format check
		// is expected to be case sensitive.
		assertTrue(run(255, project("0123456789ABCDEF0123456789ABCDEF01234567", true), "-generateResourceFile").contains("Invalid API key"));
		assertTrue(run(255, project(WebApiServer.API_KEY, false), "-generateResourceFile").contains("Invalid resource path"));
		// Without -obVer, storing is refused, and the next line checks that nothing was written.
		assertTrue(run(255, dir, "-generateResourceFile", "-storeDeobs", new File(dir, "mapping.txt").getPath(), "-obfuscator", "proguard").contains("storeDeobs requires"));
		assertFalse(deobsDir(dir).exists());
	}

	@Test
	public void apiKeyFormat() {
		assertTrue(DeveloperTools.isValidApiKeyFormat(DeveloperTools.STRINGS_API_KEY));
		// Dropping one character must make the key invalid, so length is part of the format.
		assertFalse(DeveloperTools.isValidApiKeyFormat(WebApiServer.API_KEY.substring(1)));
		assertFalse(DeveloperTools.isValidApiKeyFormat(null));
	}

	/** Runs the tool's main on the project and checks its exit status; help comes with every failure. */
	private static String run(int exitStatus, File dir, String... args) throws Exception {
		// The child JVM reuses this JVM's java.home, classpath and user.home, so it runs the same
		// classes with the same home folder.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"), "-Dcrashlytics.api.url=" + server.getBaseUrl(),
				"-cp", System.getProperty("java.class.path"), DeveloperTools.class.getName(), "-projectPath", dir.getPath()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout means the returned text and the failure messages hold both
		// streams.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor stops the child from blocking on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, exitStatus, process.waitFor());
		// Help must appear exactly when the exit status is nonzero.
		assertEquals(out, exitStatus != 0, out.contains("usage: " + DeveloperTools.class.getName()));
		return out;
	}

	private File project(String apiKey, boolean withRes) throws Exception {
		File dir = tmp.newFolder();
		// The versionCode 7 and versionName 1.3 come back as the version_number and
		// short_version_number upload fields.
		Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.example.sample\" android:versionCode=\"7\" android:versionName=\"1.3\"><application>"
				+ "<meta-data android:name=\"com.crashlytics.ApiKey\" android:value=\"" + apiKey + "\"/>"
				+ "<activity android:name=\".MainActivity\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
				+ "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "mapping.txt").toPath(), MAPPING.getBytes(StandardCharsets.UTF_8));
		// Leaving out the res folder triggers the tool's invalid resource path error.
		if (withRes) {
			new File(dir, "res").mkdir();
		}
		return dir;
	}

	private static File resourceFile(File dir) {
		return new File(dir, "res/values/com_crashlytics_export_strings.xml");
	}

	private static String buildId(File dir) throws Exception {
		Matcher m = Pattern.compile("build_id\">([^<]+)<").matcher(new String(Files.readAllBytes(resourceFile(dir).toPath()), StandardCharsets.UTF_8));
		assertTrue(m.find());
		return m.group(1);
	}

	private static File deobsDir(File dir) throws Exception {
		// Asks the tool's own project classes for the data directory, so the test follows wherever
		// the tool stores deobs files.
		AndroidProjectStructure structure = new AndroidProjectStructure(dir, new File(dir, "AndroidManifest.xml"), new File(dir, "res"));
		return new File(new DefaultAndroidProject(structure).getDataDirectory(), "deobs");
	}

	private static String mappingIn(File zip) throws Exception {
		try (ZipFile zipFile = new ZipFile(zip)) {
			return new String(zipFile.getInputStream(zipFile.getEntry("mapping.txt")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returns a mutable HashMap because the upload test adds the file field to it.
	 */
	private static Map<String, String> fields(String buildId) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("resource[uuid]", buildId);
		fields.put("resource[bundle_identifier]", "com.example.sample");
		fields.put("resource[version_number]", "7");
		fields.put("resource[short_version_number]", "1.3");
		fields.put("resource[vendor]", "proguard");
		fields.put("resource[vendor_version]", "4.7");
		return fields;
	}
}
