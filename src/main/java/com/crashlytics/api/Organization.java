package com.crashlytics.api;

import org.json.simple.JSONObject;

/**
 * Object which represents an organization entity in Crashlytics. Two instances are equal when
 * they share an id, so apps keep matching their organization after a refresh.
 */
public class Organization {

	private final String _id;
	private final String _apiKey;

	public Organization(JSONObject org) {
		_id = String.valueOf(org.get(WebApi.JSON_ORG_ID));
		_apiKey = (String) org.get(WebApi.JSON_ORG_API_KEY);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Organization && _id.equals(((Organization) o)._id);
	}

	public String getApiKey() {
		return _apiKey;
	}

	public String getId() {
		return _id;
	}

	@Override
	public int hashCode() {
		return _id.hashCode();
	}
}
