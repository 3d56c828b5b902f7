/*
 * Building the view sets the activity's title from the "tips" preference, configures the WebView
 * and loads a page whose address is made from three stored preferences. The chrome client and
 * onActivityResult share mFilePathCallback: the client stores it when the page asks for a file and
 * starts a picker under Consts.PICK_PHOTO_GALLARY_ID, and the result handler answers it and clears
 * it.
 */
package com.nordeto.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;

/**
 * The iReport screen: the institute's tip page for this user in a WebView. A file input on the
 * page opens the gallery for a photo or video, and the picked item is handed back to the page.
 */
public class SubmitTipFragment extends Fragment {

    public static final String TAG = SubmitTipFragment.class.getSimpleName();

    private WebView wvSubmitTip;
    /**
     * The page's pending file request, answered in onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View mView = inflater.inflate(R.layout.fragment_submit_tip, container, false);

        ((BaseActivity) getActivity()).tvScreenTitle.setText(Preferences.getPreference(getActivity(), "tips"));

        wvSubmitTip = (WebView) mView.findViewById(R.id.wv_submit_tip);
        wvSubmitTip.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this WebView.
        wvSubmitTip.setWebViewClient(new WebViewClient());
        wvSubmitTip.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Kept for onActivityResult; a new request replaces any earlier unanswered one.
                mFilePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The wildcard type plus the MIME-type list lets the picker offer both images and
                // videos, which a single setType value cannot name.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(intent, Consts.PICK_PHOTO_GALLARY_ID);
                // Returning true means this code now owns the callback and must answer it, even
                // with null.
                return true;
            }
        });

        // Plain concatenation: SERVER_URL must end in '/', and a missing preference reads as "" so
        // its parameter is sent empty, e.g. "userid=" with nothing after it.
        String url = Preferences.getPreference(getActivity(), PrefEntity.SERVER_URL) + "ireport_chat_app_view.php?inst_id=" + Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID) + "&userid=" + Preferences.getPreference(getActivity(), PrefEntity.USER_ID);
        wvSubmitTip.loadUrl(url);
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Consts.PICK_PHOTO_GALLARY_ID && mFilePathCallback != null) {
            // A cancelled pick answers null, so the page can ask again.
            Uri[] result = null;
            // Only the single item in getData is passed on.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
            mFilePathCallback.onReceiveValue(result);
            // Cleared so a later result with the same code cannot answer the page a second time.
            mFilePathCallback = null;
        }
    }
}
