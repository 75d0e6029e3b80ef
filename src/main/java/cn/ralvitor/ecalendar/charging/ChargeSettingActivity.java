/*
 * Screen with one switch for charging protection, stored in preferences, and a back button.
 * start() passes a flag that lets the window show over the lock screen. The flag is read in both
 * onCreate and onNewIntent. While it is set, a home-key press closes the screen through a receiver
 * registered in onCreate and unregistered in onDestroy. Turning protection off asks for
 * confirmation in a dialog; turning it on applies at once and resets the stored protection time to
 * 0. Each path sends tracking events.
 */
package cn.ralvitor.ecalendar.charging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.play.R;

public class ChargeSettingActivity extends EFragmentActivity implements OnClickListener {
    private View btnBack;
    private CheckBox protectionCheckBox;
    private boolean protectionEnabled;
    private View chargingProtectionView;
    private boolean showWhenLocked;

    /**
     * The extra key must match the one read in onCreate and onNewIntent.
     */
    public static void start(Activity context, boolean showWhenLocked) {
        context.startActivity(new Intent(context, ChargeSettingActivity.class)
                .putExtra("EXTRA_SHOW_WHEN_LOCKED", showWhenLocked));
        context.overridePendingTransition(-1, -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so the getIntent call below reads the new extra
        // rather than the one the activity was created with.
        setIntent(intent);
        Window window = getWindow();
        showWhenLocked = getIntent().getBooleanExtra("EXTRA_SHOW_WHEN_LOCKED", false);
        // The flag is only ever added here, never cleared, so a later intent carrying false leaves
        // the window showing over the lock screen.
        if (showWhenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_setting);
        Window window = getWindow();
        showWhenLocked = getIntent().getBooleanExtra("EXTRA_SHOW_WHEN_LOCKED", false);
        if (showWhenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setupRootView((LinearLayout) findViewById(R.id.ll_root));
        chargingProtectionView = findViewById(R.id.ll_charging_protection);
        protectionCheckBox = findViewById(R.id.cb_charging_protection);
        btnBack = findViewById(R.id.btn_back);

        // The checkbox starts from the stored setting. onClick then keeps protectionEnabled, the
        // preference and the checkbox in step. Clicks are taken on the surrounding row view.
        protectionEnabled = preferences.isChargingProtectionEnabled();
        protectionCheckBox.setChecked(protectionEnabled);

        chargingProtectionView.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when system dialogs are dismissed, and its
        // reason extra tells a home-key press apart. This registration is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    // Only a screen opened over the lock screen closes on the home key; otherwise
                    // the press is ignored.
                    if (showWhenLocked){
                        ChargeSettingActivity.this.close();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_charging_protection:
                // Turning protection off needs confirmation; turning it on does not.
                if (protectionEnabled) {
                    NoticeDialog2 dialog = new NoticeDialog2(this).setMessage("关闭后充电时电池不受保护，容易折损使用寿命；关闭后，不再展示充电保护页").setTitleRes(R.string.notice);
                    dialog.setSecondButton(R.string.btn_cancel, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only dismisses the dialog, so the setting stays on.
                            dialog.dismiss();
                            AdEventTracker.trackEvent("click", -1034L, 34, 1, "", "");
                        }
                    }).setFirstButton(R.string.btn_ok, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This handler is reached from the enabled branch, so the toggle
                            // normally sets protection to false and the time reset below is
                            // skipped.
                            protectionEnabled = !protectionEnabled;
                            preferences.setChargingProtectionEnabled(protectionEnabled);
                            protectionCheckBox.setChecked(protectionEnabled);
                            if(protectionEnabled) {
                                preferences.setChargingProtectionTime(0L);
                            }
                            AdEventTracker.trackEvent("click", -1033L, 34, 1, "", "");
                        }
                    }).show();
                    // These three events are sent as soon as the dialog is shown, before the user
                    // chooses.
                    AdEventTracker.trackEvent("view", -1034L, 34, 0, "", "");
                    AdEventTracker.trackEvent("view", -1033L, 34, 0, "", "");
                    AdEventTracker.trackEvent("click", -1032L, 34, 1, "", "");
                } else {
                    // Here protection was off, so the toggle makes it true and the stored
                    // protection time is reset to 0.
                    protectionEnabled = !protectionEnabled;
                    preferences.setChargingProtectionEnabled(protectionEnabled);
                    protectionCheckBox.setChecked(protectionEnabled);
                    if(protectionEnabled) {
                        preferences.setChargingProtectionTime(0L);
                    }
                    AdEventTracker.trackEvent("click", -1031L, 34, 1, "", "");
                }
                break;
            case R.id.btn_back:
                close();
                break;
        }
    }
}
