package com.crashlytics.api;

import org.json.simple.JSONObject;

/**
 * An issue reported against an app. An entry without an id is rejected, and the caller skips it.
 */
public class Issue {

	private final String _id;
	private final String _title;
	private final App _app;

	public Issue(JSONObject issue, App app) {
		if (issue.get("id") == null) {
			throw new IllegalArgumentException("Issue without id: " + issue);
		}
		_id = String.valueOf(issue.get("id"));
		_title = (String) issue.get("title");
		_app = app;
	}
}
