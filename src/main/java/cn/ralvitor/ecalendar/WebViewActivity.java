/*
 * Builds its layout in code: a tappable title row above a web view that takes the remaining
 * height. It then loads the address from the intent. The title row acts as a back button. A page
 * title that arrives later replaces the title text only when the intent gave none. The web view is
 * destroyed together with the activity.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * Shows a web page: "webUrl" is the address, "webTitle" the title (the page's own title when
 * none is given). Links open in the same view; back goes back in the page history first.
 */
public class WebViewActivity extends EFragmentActivity {
    private WebView webView;
    private TextView titleText;

    /**
     * Passes only the address, so the title row starts as "< " and shows the page's own title once
     * it arrives.
     */
    public static void startWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 12 dp converted to pixels with the screen density, e.g. 24 px at density 2.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleText = new TextView(this);
        titleText.setPadding(pad, pad, pad, pad);
        titleText.setTextSize(18);
        // Tapping the title acts like the back key, so it steps back in the page history before it
        // closes the screen.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps navigation inside this view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The extra is checked again for each title, so a title given by the caller is
                // never replaced.
                if (TextUtils.isEmpty(getIntent().getStringExtra("webTitle"))) {
                    titleText.setText("< " + title);
                }
            }
        });
        // Height 0 with weight 1 lets the web view fill whatever space the title row leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        String title = getIntent().getStringExtra("webTitle");
        // A missing title shows just "< " until the page reports one.
        titleText.setText("< " + (title == null ? "" : title));
        String url = getIntent().getStringExtra("webUrl");
        // With no address nothing is loaded and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the web view's internal state; it must not be used after this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
