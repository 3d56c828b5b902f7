package com.nordeto.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.nordeto.AppController;
import com.nordeto.http.RestClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one multipart request in the background and hands the response body to the listener on
 * the main thread, together with the request id given at construction.
 * <p>
 * Run as execute(url, LinkedHashMap&lt;String, String&gt; params, method) or
 * execute(url, params, method, ByteArrayBody file): every parameter becomes a text part, and the
 * file, when given, a binary part named by the key given at construction.
 */
public class CommonAsyncTask extends AsyncTask<Object, Void, String> {

	/** Receives the response body (null when the request failed) and the request id. */
	public interface onAsynctaskCompletedListener<T> {
		/**
		 * result is null when the request failed, including on a response status of 400 or higher.
		 */
		void onTaskCompleted(T result, int requestId);
	}

	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", "UTF-8");

	private onAsynctaskCompletedListener<String> mListener;
	private String mKey;
	private int mRequestId;

	public CommonAsyncTask(Context context, onAsynctaskCompletedListener<String> listener, String key, int requestId) {
		mListener = listener;
		mKey = key;
		mRequestId = requestId;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Object... params) {
		// Parameters are positional. A wrong type or a missing entry throws here, outside the try,
		// and is not reported to the listener.
		String url = (String) params[0];
		LinkedHashMap<String, String> fields = (LinkedHashMap<String, String>) params[1];
		String method = (String) params[2];
		ByteArrayBody file = params.length > 3 ? (ByteArrayBody) params[3] : null;

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// fields must not be null. A null value goes out as an empty text part.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			builder.addTextBody(field.getKey(), field.getValue() == null ? "" : field.getValue(), TEXT_UTF8);
		}
		if (file != null) {
			builder.addPart(mKey, file);
		}
		HttpEntity entity = builder.build();

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(AppController.toBackend(url)).openConnection();
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			// The multipart content type carries the boundary that the builder generated. It must
			// come from the entity, or the server cannot split the parts.
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			// Any failure from here to the body read returns null instead of throwing.
			entity.writeTo(out);
			out.close();

			// For a status of 400 or higher, getInputStream throws, so the listener gets null
			// rather than the error body.
			return RestClient.readBody(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread, so the listener may touch views.
		mListener.onTaskCompleted(result, mRequestId);
	}
}
