/*
 * Shows one of two help pages in a web view, chosen by the int extra "type" that start() puts on
 * the intent. onCreate runs initData, initViews and showPage in that order, because showPage needs
 * both the url and the bound views. The web client keeps navigation inside the view, retries a
 * failed address once before showing the no-data layout, and hides the loading view when a page
 * finishes. The back button and the back key step through web history before closing the screen.
 */
package cn.ralvitor.ecalendar.tools.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.WechatFollowDialog;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class HelpActivity extends EFragmentActivity implements View.OnClickListener {
	private Activity activity;
	private ETIconButtonTextView backBtn;
	private TextView feedbackTv;
	private TextView titleTv;
	private int type = 0;// 0为常见问题页，1为金币帮助页
	private String url = "";
	private ETWebView webView;
	private LoadingView loadingView;
	private LinearLayout noDataLayout;
	/**
	 * Last address that failed to load. It starts empty, is not cleared when a later load
	 * succeeds, and is what a tap on the no-data layout reloads.
	 */
	private String lastErrorUrl = "";

	public static void start(Activity context, int type) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help);
		initData();
		initViews();
		showPage();
	}

	private void initData() {
		this.activity = this;
		// A missing extra defaults to 0, and any value other than 0 or 1 leaves url empty.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			url = "http://www.calendar-app.example/s_html/question.html?ver=" + new DeviceInfo(activity).getVersionCode();
		} else if (type == 1) {
			url = "https://cloud.calendar-app.example/coin/help.html";
		}
	}

	private void initViews() {
		setupRootView((RelativeLayout) findViewById(R.id.root_layout));
		backBtn = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		webView = (ETWebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Addresses that CalendarUtils.handleUrl claims are consumed there, and every
				// other one is loaded in this same view. The method always returns true, so
				// WebView never loads the address on its own.
				if (CalendarUtils.handleUrl(activity, url)) {
					return true;
				}
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 同一地址连续失败时显示无数据页，否则重试一次
				if (lastErrorUrl.equals(failingUrl)) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					webView.loadUrl(failingUrl);
				}
				lastErrorUrl = failingUrl;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Once the first finished page has hidden the loading view, later finished pages
				// skip hideLoading.
				if (loadingView.isLoading()) {
					loadingView.hideLoading();
				}
			}
		});
		feedbackTv = (TextView) findViewById(R.id.tv_tofeedback);
		feedbackTv.setBackgroundColor(ThemeColors.themeBgColor);
		feedbackTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.tv_title);
		CalendarUtils.applyTitleTheme(backBtn, this);
		loadingView = (LoadingView) findViewById(R.id.web_loading_view);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		noDataLayout.setOnClickListener(this);
	}

	private void showPage() {
		// The loading view is shown before the load starts and is hidden only from onPageFinished.
		loadingView.showLoading();
		if (type == 0) {
			feedbackTv.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			titleTv.setText("帮助&反馈");
			feedbackTv.setVisibility(View.GONE);
		}
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			goBack();
		} else if (v == feedbackTv) {
			AdEventTracker.trackEvent("click", -3052L, 15, 0, "", "");
			WechatFollowDialog dialog = new WechatFollowDialog(activity);
			dialog.show();
		}else if(v==noDataLayout){
			noDataLayout.setVisibility(View.GONE);
			// lastErrorUrl still holds this address, so if this retry fails too, the no-data
			// layout returns at once without another automatic retry.
			webView.loadUrl(lastErrorUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so leaving the screen goes through goBack and
		// close() once web history is empty.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdEventTracker.trackEvent("page_view", -305L, 15, 0, "", "");
	}
}
