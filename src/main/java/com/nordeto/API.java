package com.nordeto;

public class API {

	/**
	 * Every endpoint URL is built on this and ends in '?', so callers append query parameters
	 * without a separator.
	 */
	public static final String BASE_URL =
	 "https://api-host.example/api/911_cellular.php?";

	// Here is the link for checking versions.
	public static final String VERSION_URL = BASE_URL
			+ "api_name=apiapp_androidversions&latest_version="; // version url
}
