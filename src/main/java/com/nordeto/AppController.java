package com.nordeto;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application object: holds the single Volley request queue used by activities and services
 * alike, and initialises the image loader once per process.
 */
public class AppController extends Application {

	private static final String TAG = AppController.class.getSimpleName();

	/** System property naming the backend ("http://host:port") that every request is sent to. */
	private static final String BACKEND_PROPERTY = "nordeto.backend";

	private static AppController mInstance;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else can run, so getInstance() returns null only before
		// Application.onCreate.
		mInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/** The request queue, built on first use; every URL goes through toBackend. */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The queue is built lazily on first use, and every Volley request from it has its URL
			// rewritten through toBackend before it is sent.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					return toBackend(originalUrl);
				}
			}));
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelling by tag still reaches the request.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * When the system property "nordeto.backend" is set, replaces the scheme, host and port of the
	 * URL with its value and keeps the rest; otherwise returns the URL unchanged.
	 */
	public static String toBackend(String url) {
		String backend = System.getProperty(BACKEND_PROPERTY);
		if (TextUtils.isEmpty(backend) || url == null)
			return url;
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0)
			return url;
		int pathStart = url.indexOf('/', schemeEnd + 3);
		int queryStart = url.indexOf('?', schemeEnd + 3);
		if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart))
			pathStart = queryStart;
		// With neither '/' nor '?', rest is empty and the result is the backend value alone.
		String rest = pathStart < 0 ? "" : url.substring(pathStart);
		// rest is empty or starts with '/' or '?', so a trailing '/' here would give "//".
		if (backend.endsWith("/"))
			backend = backend.substring(0, backend.length() - 1);
		return backend + rest;
	}
}
