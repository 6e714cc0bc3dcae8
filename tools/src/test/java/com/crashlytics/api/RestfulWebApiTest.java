/*
 * Tests RestfulWebApi over HTTP against one WebApiServer per class, started on a free port before
 * the first test and stopped after the last. Because that server lives for the whole class, the
 * sessions it hands out are shared by all tests. Each test builds fresh RestfulWebApi clients on
 * the server's base URL. The tests cover password and token login, the listing of organizations,
 * apps and issues, version checks, file download, and DefaultSDKManager fetching and caching a
 * newer SDK with its release notes.
 */
package com.crashlytics.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crashlytics.tools.android.DefaultSDKManager;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.EmptySDK;
import com.crashlytics.tools.android.FileBasedSDK;
import com.crashlytics.tools.android.ReleaseNotesManager;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.webapi.WebApiServer;

public class RestfulWebApiTest {

	private static WebApiServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose the port, so every client takes its address from
		// getBaseUrl rather than from a fixed number.
		server = new WebApiServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void publicCallsWorkAgainstTheWebApi() throws Exception {
		RestfulWebApi api = new RestfulWebApi(server.getBaseUrl());
		String token = api.authenticateUser(WebApiServer.EMAIL, WebApiServer.PASSWORD).getToken();
		assertNotNull(token);
		// A second client that has never logged in must be accepted with the first client's token,
		// because the server looks sessions up by token alone.
		assertEquals(token, new RestfulWebApi(server.getBaseUrl()).authenticateWithToken(token).getToken());
		List<Organization> orgs = api.getOrgs(true);
		assertEquals(WebApiServer.API_KEY, orgs.get(0).getApiKey());
		List<App> apps = api.getApps(orgs.get(0), true);
		assertEquals("com.example.sample", apps.get(0).getBundleIdForDisplay());
		// The server seeds two issues, one fatal and one nonfatal, for the sample app, and it
		// counts issues of every event type.
		assertEquals(2, apps.get(0).getUnresolvedIssueCount());
		List<Issue> issues = api.getIssues(apps.get(0), false);
		assertEquals(2, issues.size());
		assertNotSame(issues.get(0), issues.get(1));
		// The current version 1.0.0 is older than the integration's 1.1.0, so the server answers
		// with the latest record.
		assertEquals("1.1.0", api.getSoftwareIntegration(WebApiServer.API_KEY, "android", "com.crashlytics.tools.android", "1.0.0").getLatestVersion());
		Software sdk = api.getAndroidSDK(orgs.get(0), "1.0.0");
		assertEquals("1.2.0", sdk.getLatestVersion());
		// A current version equal to the latest gets 304 from the server, and the client is
		// expected to turn that into null.
		assertNull(api.getAndroidSDK(WebApiServer.API_KEY, "1.2.0"));
		File jar = tmp.newFile();
		assertTrue(api.downloadFile(new URL(sdk.getDownloadUrl()), jar));
		// The served jar's manifest carries the version as Specification-Version, and FileBasedSDK
		// is expected to read it back.
		assertEquals("1.2.0", new FileBasedSDK(jar).getVersion());
	}

	@Test
	public void sdkManagerDownloadsANewerSdkOnce() throws Exception {
		RestfulWebApi api = new RestfulWebApi(server.getBaseUrl());
		DeveloperTools.setWebApi(api);
		// Version 0.0.0 is older than any served version, so this call always returns the record
		// and is used only to learn the release notes URL.
		final String notesUrl = api.getAndroidSDK(WebApiServer.API_KEY, "0.0.0").getReleaseNotes();
		File dir = tmp.newFolder();
		// The IDE that hosts the tool hands in its release notes manager
		DefaultSDKManager manager = DefaultSDKManager.create(dir, new EmptySDK(), new ReleaseNotesManager(dir) {
			public String getBuiltInReleaseNotesPath() { return null; }
			public String getReleaseNotesUrl() { return notesUrl; }
			public boolean hasReleaseNotesUpdate() { return false; }
			public void setHasReleaseNotesUpdate(boolean isUpdate) { }
		});
		// A one-element array lets the lambda raise the count, since a lambda can only capture
		// effectively final locals.
		final int[] notified = { 0 };
		manager.addSDKManagerListener(() -> notified[0]++);
		// EmptySDK has no version, so the first update downloads. The second call should find the
		// cached 1.2.0 current and return false without notifying again.
		assertTrue(manager.updateCachedSDK(api, WebApiServer.API_KEY));
		assertEquals("1.2.0", new FileBasedSDK(new File(dir, WebApiServer.API_KEY + "/crashlytics.jar")).getVersion());
		assertEquals(1, notified[0]);
		assertFalse(manager.updateCachedSDK(api, WebApiServer.API_KEY));
	}

	@Test
	public void eachSdkManagerCommitsItsOwnReleaseNotes() throws Exception {
		RestfulWebApi api = new RestfulWebApi(server.getBaseUrl());
		DeveloperTools.setWebApi(api);
		final String notesUrl = api.getAndroidSDK(WebApiServer.API_KEY, "0.0.0").getReleaseNotes();
		// Two managers with their own folders; only the first is updated, and its notes must land
		// under its own folder.
		File[] dirs = { tmp.newFolder(), tmp.newFolder() };
		DefaultSDKManager[] managers = new DefaultSDKManager[2];
		for (int i = 0; i < 2; i++) {
			managers[i] = DefaultSDKManager.create(dirs[i], new EmptySDK(), new ReleaseNotesManager(dirs[i]) {
				public String getBuiltInReleaseNotesPath() { return null; }
				public String getReleaseNotesUrl() { return notesUrl; }
				public boolean hasReleaseNotesUpdate() { return false; }
				public void setHasReleaseNotesUpdate(boolean isUpdate) { }
			});
		}
		assertTrue(managers[0].updateCachedSDK(api, WebApiServer.API_KEY));
		assertTrue(new File(dirs[0], ".release_notes/release_notes.html").exists());
	}

	@Test
	public void tokenLoginWhileLoggedInTakesTheGivenSession() throws Exception {
		RestfulWebApi api = new RestfulWebApi(server.getBaseUrl());
		api.authenticateUser(WebApiServer.EMAIL, WebApiServer.PASSWORD);
		// A separate login produces a second token, different from the one that api now holds.
		String other = new RestfulWebApi(server.getBaseUrl()).authenticateUser(WebApiServer.EMAIL, WebApiServer.PASSWORD).getToken();
		assertEquals(other, api.authenticateWithToken(other).getToken());
	}

	@Test
	public void sessionIsCachedUntilAFailedLoginLogsOut() throws Exception {
		RestfulWebApi api = new RestfulWebApi(server.getBaseUrl());
		String token = api.authenticateUser(WebApiServer.EMAIL, WebApiServer.PASSWORD).getToken();
		RestfulWebApi restarted = new RestfulWebApi(server.getBaseUrl());
		assertEquals(token, restarted.getCurrentUser().getToken());
		assertEquals(WebApiServer.API_KEY, restarted.getOrgs(false).get(0).getApiKey());
		// A wrong password returns null. As the next checks show, it also clears the cached
		// session for new clients, and it makes the same client's forced refresh throw
		// AuthenticationException.
		assertNull(api.authenticateUser(WebApiServer.EMAIL, "wrong"));
		assertNull(new RestfulWebApi(server.getBaseUrl()).getCurrentUser());
		try {
			api.getOrgs(true);
			fail();
		} catch (AuthenticationException expected) {
		}
	}
}
