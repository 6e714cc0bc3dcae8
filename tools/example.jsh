// What an IDE plug-in hosting the tool does with its web API client: log in, read the account, check for an SDK update.
// Run from the repository root as README's "Library examples" says, with the web API stand-in started.
import com.crashlytics.api.*;
import com.crashlytics.tools.android.*;

DeveloperTools.setLogger(new DeveloperTools.StdOutLogger() { public void logD(String msg) { } }); // the host drops debug lines
RestfulWebApi api = new RestfulWebApi(); // at the URL of the crashlytics.api.url setting
DeveloperTools.setWebApi(api);

System.out.println("log in with a wrong password: " + api.authenticateUser("developer@example.com", "wrong"));
System.out.println("log in: token " + api.authenticateUser("developer@example.com", "secret").getToken());
Organization org = api.getOrgs(true).get(0);
System.out.println("organization " + org.getId() + ", API key " + org.getApiKey());
App app = api.getApps(org, true).get(0);
System.out.println("app " + app + ", " + app.getUnresolvedIssueCount() + " unresolved issues; issues read: " + api.getIssues(app, false).size());
Software sdk = api.getAndroidSDK(org, "1.0.0");
System.out.println("SDK newer than 1.0.0: " + sdk.getLatestVersion() + " at " + sdk.getDownloadUrl());

File sdkDir = java.nio.file.Files.createTempDirectory("sdks").toFile();
DefaultSDKManager sdks = DefaultSDKManager.create(sdkDir, new EmptySDK(), new ReleaseNotesManager(sdkDir) {
    public String getBuiltInReleaseNotesPath() { return null; }
    public String getReleaseNotesUrl() { return sdk.getReleaseNotes(); }
    public boolean hasReleaseNotesUpdate() { return false; }
    public void setHasReleaseNotesUpdate(boolean update) { }
});
System.out.println("SDK update downloaded: " + sdks.updateCachedSDK(api, org.getApiKey()) + ", version "
        + new FileBasedSDK(new File(sdkDir, org.getApiKey() + "/crashlytics.jar")).getVersion()
        + "; a second check downloads: " + sdks.updateCachedSDK(api, org.getApiKey()));
/exit
