/*
 * newInstance stores the tab id, url and index as fragment arguments. Each time the view is
 * created, the url is loaded into a web view. Only the url is read here.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralvitor.ecalendar.play.R;

/**
 * A tab of the life feed that shows a web page (a tab whose server entry has a url).
 */
public class UrlTabFragment extends Fragment {
    private WebView webView;

    public static UrlTabFragment newInstance(int tabId, String url, int index) {
        UrlTabFragment fragment = new UrlTabFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", tabId);
        args.putString("url", url);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.know_intro_fragment, container, false);
        webView = (WebView) root.findViewById(R.id.know_intro_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of passing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("url", ""));
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed along with the fragment's view and the field is cleared, so
        // the next onCreateView builds a new one.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
