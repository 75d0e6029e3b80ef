/*
 * Shows a course's introduction page in a WebView with JavaScript enabled. The address may arrive
 * through setDetailUrl before or after the view exists, and load runs at both points, so whichever
 * comes last loads it. The WebView's pause, resume and destroy follow the fragment's own
 * lifecycle.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;

/**
 * The "details" tab of a course: its introduction page.
 */
public class KnowIntroFragment extends LifeFragment {
    private WebView webView;
    private String detailUrl = "";

    public static KnowIntroFragment newInstance() {
        return new KnowIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.know_intro_fragment, container, false);
        webView = (WebView) root.findViewById(R.id.know_intro_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links opened from the page load inside this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        load();
        return root;
    }

    /** The page to show; "" leaves the tab empty. */
    public void setDetailUrl(String url) {
        detailUrl = url == null ? "" : url;
        load();
    }

    private void load() {
        // Skips loading while there is no view yet, when the address is empty, or when the WebView
        // already shows that address, so repeated setDetailUrl calls with the same page don't
        // reload it.
        if (webView != null && !TextUtils.isEmpty(detailUrl) && !detailUrl.equals(webView.getUrl())) {
            webView.loadUrl(detailUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy and set to null, so later setDetailUrl or lifecycle
            // calls skip the WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
