package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Sends a project's cached deobfuscation zips to the web API, each with the fields of its .meta
 * file. A zip that went up is removed from the cache with its .meta; one that failed stays for the
 * next upload.
 */
public class DeobsUploader {

	private final WebApi _webApi;

	public DeobsUploader(WebApi webApi) {
		_webApi = webApi;
	}

	/**
	 * @return true if every cached file was sent
	 */
	public boolean uploadDeobfuscationFiles(AndroidProject project, String apiKey) throws IOException {
		URL url = new URL(_webApi.getBaseApiUrl() + "/api/v2/keys/" + apiKey + "/platforms/android/deobs");
		boolean allSent = true;
		for (File zip : project.getDeobfuscationFiles()) {
			String name = zip.getName();
			File metaFile = new File(zip.getParentFile(), name.substring(0, name.length() - DeobsMetadata.DEOBS_EXTENSION.length()) + DeobsMetadata.DEOBS_DATA_EXTENSION);
			DeobsMetadata metadata = new DeobsMetadata();
			metadata.load(metaFile);
			if (_webApi.sendFile(url, zip, WebApi.MIME_TYPE_ZIP, DeobsMetadata.PARAM_DEOBS_FILE, metadata.toMap())) {
				DeveloperTools.logD("Uploaded " + zip);
				zip.delete();
				metaFile.delete();
			} else {
				allSent = false;
			}
		}
		return allSent;
	}
}
