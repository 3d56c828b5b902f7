/*
 * Shows a web page inside the app, with the address and a screen kind passed in the fragment
 * arguments. The screen kind picks the title set on the hosting BaseActivity and how the address
 * is loaded. The WebView's Chrome client feeds the top progress bar, and its view client shows and
 * hides that bar around each page load. When the network check fails, nothing loads and a toast is
 * shown instead.
 */
package com.nordeto.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.preferences.Preferences;
import com.nordeto.smoothprogressbar.SmoothProgressBar;
import com.nordeto.ui.BaseActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import org.json.JSONObject;

public class ChatFragment extends Fragment {

    public static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Root view built in onCreateView and returned from it.
     */
    public View viewSupport;
    private SmoothProgressBar progressBarSupport;

    private WebView wvSupport;
    /**
     * Sent as the WebView's user agent on every request, in place of the default one.
     */
    private static final String MOBILE_USERaGENT = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>)"
            + "AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> MobileSafari/<WebKit Rev>";
    /**
     * Address read from the "URL" argument; it stays empty when no arguments are set.
     */
    String url = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The parent is null and attachToRoot is false, because the fragment manager attaches the
        // returned view itself.
        viewSupport = inflater.inflate(R.layout.fragment_chat, null, false);
        progressBarSupport = (SmoothProgressBar) viewSupport.findViewById(R.id.progressBarSupport);
        // WebChromeClient reports progress from 0 to 100, so a max of 100 lets the value be passed
        // on unchanged.
        progressBarSupport.setMax(100);
        wvSupport = (WebView) viewSupport.findViewById(R.id.wvSupport);
        wvSupport.getSettings().setJavaScriptEnabled(true);
        wvSupport.getSettings().setLoadWithOverviewMode(true);
        wvSupport.getSettings().setBuiltInZoomControls(true);
        wvSupport.getSettings().setUserAgentString(MOBILE_USERaGENT);
        wvSupport.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wvSupport.setFocusable(true);
        wvSupport.requestFocus(View.FOCUS_DOWN);
        wvSupport.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBarSupport.setProgress(progress);
            }
        });

        // Each link a page opens is loaded back into this WebView, and returning true marks it as
        // handled, so navigation stays inside the fragment.
        wvSupport.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page restarts the bar visible at zero, even when the previous load hid
                // it.
                progressBarSupport.setVisibility(View.VISIBLE);
                progressBarSupport.setProgress(0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBarSupport.setVisibility(View.GONE);
                progressBarSupport.setProgress(100);
                // Focus is asked for again after every load so the page keeps receiving input.
                wvSupport.requestFocus(View.FOCUS_DOWN);
                super.onPageFinished(view, url);
            }
        });

        // The network is checked only once, when the view is created; when offline the view is
        // still returned with an empty WebView.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            progressBarSupport.setProgress(0);

            if (getArguments() != null) {
                url = (String) getArguments().get("URL");
                String Identity = (String) getArguments().get("Identity");
                if (Consts.IS_DEBUG) {
                    Log.d("Log", "Agr : " + getArguments().get("URL"));
                    Log.d("Log", "Agr : " + getArguments().get("Identity"));
                }
                // compareTo returning 0 means an exact match; a value matching none of the four
                // kinds leaves the WebView empty and the title unchanged.
                if (Identity.compareTo("chat") == 0) {
                    ((BaseActivity) getActivity()).tvScreenTitle.setText(getString(R.string.chat));
                    wvSupport.loadUrl(url);
                } else if (Identity.compareTo("bus_view_live") == 0) {
                    ((BaseActivity) getActivity()).tvScreenTitle.setText(getString(R.string.busroute_map_title));
                    wvSupport.loadUrl(url);
                } else if (Identity.compareTo("emergency_resources") == 0) {
                    String title = "";
                    try {
                        // The title comes from the "label" field of a stored JSON setting, so
                        // {"label":"Campus Help"} gives "Campus Help". A missing label gives "",
                        // and any parse failure is caught and also leaves the title "".
                        JSONObject website = new JSONObject(Preferences.getPreference(getActivity(), "app_setting_campus_resources"));
                        title = website.optString("label", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((BaseActivity) getActivity()).tvScreenTitle.setText(title);

                    wvSupport.loadUrl(url);
                } else if (Identity.compareTo("whattodo") == 0) {
                    // Documents are shown through the Google Docs viewer
                    wvSupport.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                    ((BaseActivity) getActivity()).tvScreenTitle.setText((String) getArguments().get("title"));
                }

            }
        } else {
            // Only a toast is shown here; no retry is scheduled, so the fragment must be recreated
            // to load the page.
            new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
        }
        return viewSupport;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
