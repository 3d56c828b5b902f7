package com.nordeto.http;

import com.nordeto.AppController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronous HTTP client for background threads: collect parameters with addParam, then
 * execute sends them form-encoded in the request body and returns the response body.
 */
public class RestClient {

	/**
	 * Only POST exists, and execute sends its name as the HTTP method.
	 */
	public enum RequestMethod {
		POST
	}

	private String mUrl;
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public RestClient(String url) {
		mUrl = url;
	}

	/** Adds a parameter; a null value is sent empty. */
	public void addParam(String name, String value) {
		// Re-adding a name replaces its value but keeps its first position in the form.
		mParams.put(name, value);
	}

	/** Sends the request and returns the response body; throws on a failed request. */
	public String execute(RequestMethod method) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : mParams.entrySet()) {
			if (form.length() > 0)
				form.append('&');
			// Names and values are both encoded, with spaces as '+': "a b&c" becomes "a+b%26c".
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}

		// The URL goes through toBackend, like the Volley requests.
		HttpURLConnection connection = (HttpURLConnection) new URL(AppController.toBackend(mUrl)).openConnection();
		try {
			connection.setRequestMethod(method.name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			// For a status of 400 or higher, getInputStream throws, so execute throws instead of
			// returning an error body.
			return readBody(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readBody(InputStream in) throws IOException {
		// Bytes are decoded only after the whole body is collected, so a multi-byte character
		// split between two 4096-byte reads stays intact.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			body.write(buffer, 0, read);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
