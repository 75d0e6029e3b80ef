/*
 * Shows a web page in an ETWebView: the "url" extra if it is non-empty, otherwise the default user
 * protocol address. Link taps never navigate inside this view; they go to CalendarUtils.handleUrl
 * first, and if that declines they open in WebViewActivity. A load error reveals a no-data panel,
 * and tapping the panel hides it and repeats the same URL choice.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

/**
 * 展示服务协议
 */
public class UserProtocolActivity extends EFragmentActivity implements View.OnClickListener {
    private ETWebView webView;
    private LinearLayout noDataLayout;
    private String mUrl;
    private ETIconButtonTextView backButton;
    private LinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        // May be null; initViews and onClick treat null and empty alike through TextUtils.isEmpty.
        mUrl = getIntent().getStringExtra("url");
        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.ll_root);
        setupRootView(rootLayout);
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        webView = findViewById(R.id.etwebview_user);
        noDataLayout = findViewById(R.id.ll_nodata);
        noDataLayout.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handleUrl gets the first chance at each link. Only when it returns false is a
                // WebViewActivity started with the link as "webUrl".
                if (!CalendarUtils.handleUrl(UserProtocolActivity.this, url)) {
                    Intent intent = new Intent(UserProtocolActivity.this, WebViewActivity.class);
                    intent.putExtra("webUrl", url);
                    startActivity(intent);
                }
                // Returning true for every link keeps this WebView on its current page.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                noDataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, the content attribute of the first element named
                // description is passed to window.etouch_client.dealString. If the page has no
                // such element, the script fails inside the page and nothing is passed.
                view.loadUrl("javascript:" + "window.etouch_client.dealString(document.getElementsByName('description')" + "[0].getAttribute('content'));");
                super.onPageFinished(view, url);
            }
        });

        // The same URL choice is repeated in onClick for the retry path, so both places must
        // change together.
        if (TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(ApiUrls.USER_PROTOCOL_URL);
        } else {
            webView.loadUrl(mUrl);
        }
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == noDataLayout) {
            // The panel is hidden before reloading, so a second failure can show it again through
            // onReceivedError.
            noDataLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(mUrl)) {
                webView.loadUrl(ApiUrls.USER_PROTOCOL_URL);
            } else {
                webView.loadUrl(mUrl);
            }
        }
    }
}
