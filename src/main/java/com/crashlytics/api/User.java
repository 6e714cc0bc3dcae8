package com.crashlytics.api;

import org.json.simple.JSONObject;

/**
 * An authenticated Crashlytics user, as the session call returns it.
 */
public class User {

	private final String _token;

	public User(JSONObject user) {
		_token = (String) user.get(WebApi.JSON_SESSION_TOKEN);
	}

	public String getToken() {
		return _token;
	}
}
