/*
 * Shows the About screen: version label, rating, feedback mail, social page, user agreement,
 * privacy page and back button. onCreate finds each view and registers the activity as the single
 * click listener, and onClick tells the source apart by comparing the clicked view with the stored
 * fields. Five quick taps on the logo open a dialog of device and account details and show the
 * network-check row.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

/**
 * 关于页面
 *
 */
public class AboutActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ETIconButtonTextView backButton;
    private LinearLayout cooperateLayout;
    private LinearLayout ratingLayout;
    private LinearLayout weiboLayout;
    private TextView protocolText, versionText, privacyText;
    private ImageView logoView;
    private LinearLayout checkLayout;
    /**
     * Start time of the current tap burst; it is updated only when a tap arrives more than
     * clickIntervalMs after it, not on every tap.
     */
    long lastClickTime = 0;
    final long clickIntervalMs = 1000;
    /**
     * Taps after the first one in the burst. The first tap resets it to 0 and taps 2 to 5 within
     * one second of the first raise it to 4.
     */
    int clickCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page-view event every time the screen returns to the foreground, not only on
        // first open.
        AdEventTracker.trackEvent("page_view",
                -409L, 15, 0, "", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        setupRootView(rootLayout);

        cooperateLayout = (LinearLayout) findViewById(R.id.ll_about_hezuo);
        cooperateLayout.setOnClickListener(this);

        ratingLayout = (LinearLayout) findViewById(R.id.ll_about_pingfen);
        ratingLayout.setOnClickListener(this);

        weiboLayout = (LinearLayout) findViewById(R.id.ll_about_weibo);
        weiboLayout.setOnClickListener(this);

        protocolText = (TextView) findViewById(R.id.text_user_xieyi);
        protocolText.setOnClickListener(this);

        checkLayout = (LinearLayout) findViewById(R.id.ll_check);
        checkLayout.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tv_version);
        DeviceInfo info = new DeviceInfo(getApplicationContext());
        // The label is the app_name3 string followed directly by the version name.
        versionText.setText(getString(R.string.app_name3) + info.getVersionName());

        privacyText = (TextView) findViewById(R.id.text_privacy);
        privacyText.setOnClickListener(this);

        logoView = (ImageView) findViewById(R.id.imageView2);
        logoView.setOnClickListener(this);

        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        CalendarUtils.applyTitleTheme(backButton, this);

        TextView mHeaderTxt = (TextView) findViewById(R.id.tv_title);
        CalendarUtils.applyTitleTheme(mHeaderTxt, this);
    }

    @Override
    public void onClick(View v) {
        if (v == logoView) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > clickIntervalMs) {
                lastClickTime = currentTime;
                clickCount = 0;
            } else {
                clickCount++;
            }
            // Testing for equality shows the dialog only on the fifth tap; a sixth tap in the same
            // burst makes the count 5 and shows nothing.
            if (clickCount == 4) {
                final NoticeDialog2 dlg = new NoticeDialog2(this);
                dlg.setCanceledOnTouchOutside(false);
                // Copying is enabled so the details can be copied, and touch dismissal is off so
                // the dialog closes through its button.
                dlg.setCopyEnabled(true);
                dlg.setDismissOnTouch(false);
                dlg.setFirstButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                dlg.setTitleText("信息");
                DeviceInfo info = new DeviceInfo(getApplicationContext());
                // Lists package, channel, version name and code, OS version, model, IMEI, an MD5
                // hex of the joined device prefix and suffix bytes, and the sync account as UID.
                String message =
                        "pkg：" + this.getPackageName() + "\nchannel：" + DeviceInfo.getChannel(getApplicationContext())
                                + "\nversionName:" + info.getVersionName() + "\nversionCode:"
                                + info.getVersionCode()
                                + "\nOS_version:" + info.getOsVersion() + "\nPhoneModel:" + DeviceInfo.getModel()
                                + "\nimei:" + AppSettings.getInstance(getApplicationContext()).getImei()
                                + "\ndevice_id:"
                                + CalendarUtils.md5Hex((CalendarSettings.getDevicePrefix()
                                        + CalendarSettings.getDeviceSuffix()).getBytes())
                                + "\nUID:" + SyncPrefs.getInstance(this).getSyncAccount();
                dlg.setMessage(message);
                dlg.show();
                // Shows the check row; tapping it opens NetCheckActivity.
                checkLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == backButton) {
            finish();
        } else if (v == cooperateLayout) {
            sendFeedbackEmail();
        } else if (v == ratingLayout) {
            try {
                // If no app can handle the market URI, startActivity throws and the catch shows
                // the "no market" toast through the application context.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(it);
            } catch (Exception e) {
                CalendarUtils.showToast(ApplicationManager.appContext,
                        getString(R.string.sorry_has_no_market));
            }
        } else if (v == weiboLayout) {
            Intent it = new Intent(this, WebViewActivity.class);
            // The Weibo page URL is passed to WebViewActivity under the "webUrl" key.
            it.putExtra("webUrl", getString(R.string.aboutUs_weibo));
            startActivity(it);
        } else if (v == protocolText) {
            startActivity(new Intent(this, UserProtocolActivity.class));
        } else if (v == checkLayout) {
            startActivity(new Intent(this, NetCheckActivity.class));
        } else if (v == privacyText) {
            WebViewActivity.startWebView(this, "http://www.app-site.example/static/mobile/privacy.htm");
        }
    }

    /**
     * Opens a mail composer addressed through a mailto URI, with an empty subject and body; if no
     * app handles ACTION_SENDTO, a toast is shown.
     */
    private void sendFeedbackEmail() {
        try {
            Uri uri = Uri.parse("mailto:contact@mail.example");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            it.putExtra(android.content.Intent.EXTRA_TEXT, "");
            startActivity(it);
        } catch (Exception e) {
            CalendarUtils.showToast(this, R.string.settingsActivity_0);
        }
    }
}
