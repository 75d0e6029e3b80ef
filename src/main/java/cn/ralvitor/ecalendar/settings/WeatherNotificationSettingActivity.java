/*
 * Settings screen for four status-bar notification switches (weather, weekly, extra, almanac),
 * three text colors, and the app that a widget tap opens. Each switch row reads the current value
 * from AppSettings, writes the flipped value back, mirrors it in its check box and on/off label,
 * and sends a broadcast action. The extra switch is tied to weather: turning weather on or off
 * forces extra to match, and extra cannot be toggled while weather is off. The color rows and the
 * app row open other screens for a result, and onActivityResult refreshes the matching label.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

public class WeatherNotificationSettingActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * The check boxes only mirror state. Clicks arrive on the surrounding row layouts, and
     * AppSettings holds the stored values that every toggle reads.
     */
    private CheckBox weatherCheckBox, extraCheckBox, almanacCheckBox, weeklyCheckBox;
    private LinearLayout weatherStatusLayout, extraStatusLayout, weatherTextColorLayout, weeklyStatusLayout;
    private TextView weatherStatusText, extraStatusText, weatherTextColorText, weeklyStatusText, widgetClickText;
    private TextView almanacTextColorText, almanacStatusText, weeklyTextColorText;
    private LinearLayout weeklyTextColorLayout, widgetClickLayout;
    private LinearLayout almanacStatusLayout, almanacTextColorLayout;
    private ETIconButtonTextView backButton;
    private AppSettings settings;
    /**
     * Labels from weather_status_text_colors, indexed by a stored color value plus one.
     */
    private String[] textColors;
    private LinearLayout widgetStopLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView; it only sends broadcasts and touches no views, so the
        // order is harmless.
        handleIntent(getIntent());
        setContentView(R.layout.weather_noficition_setting_activity);
        LinearLayout rootLayout = findViewById(R.id.ll_rootview);
        setupRootView(rootLayout);
        settings = AppSettings.getInstance(this);
        textColors = getResources().getStringArray(R.array.weather_status_text_colors);
        initViews();
    }

    private void initViews() {
        weatherStatusLayout = findViewById(R.id.LinearLayout_weather_notification_status);
        weeklyStatusLayout = findViewById(R.id.LinearLayout_weekly_notification_status);
        extraStatusLayout = findViewById(R.id.LinearLayout_extra_notification_status);
        weatherTextColorLayout = findViewById(R.id.linearLayout_weather_text_color);
        weeklyTextColorLayout = findViewById(R.id.linearLayout_weekly_text_color);
        almanacStatusLayout = findViewById(R.id.LinearLayout_almanac_notification_status);
        almanacTextColorLayout = findViewById(R.id.linearLayout_almanac_text_color);
        widgetStopLayout = findViewById(R.id.ll_widget_stop);

        weatherStatusText = findViewById(R.id.tv_weather_status);
        weeklyStatusText = findViewById(R.id.tv_weekly_status);
        extraStatusText = findViewById(R.id.tv_extra_status);
        weatherTextColorText = findViewById(R.id.tv_weather_text_color);
        weeklyTextColorText = findViewById(R.id.tv_weekly_text_color);
        almanacStatusText = findViewById(R.id.tv_almanac_status);
        almanacTextColorText = findViewById(R.id.tv_almanac_text_color);

        weatherCheckBox = findViewById(R.id.checkBox_settings_weahterStatus);
        weeklyCheckBox = findViewById(R.id.checkBox_settings_weeklyStatus);
        extraCheckBox = findViewById(R.id.checkBox_settings_extraStatus);
        almanacCheckBox = findViewById(R.id.checkBox_settings_almanacStatus);
        backButton = findViewById(R.id.button1);

        weatherStatusLayout.setOnClickListener(this);
        weeklyStatusLayout.setOnClickListener(this);
        extraStatusLayout.setOnClickListener(this);
        weatherTextColorLayout.setOnClickListener(this);
        weeklyTextColorLayout.setOnClickListener(this);
        almanacStatusLayout.setOnClickListener(this);
        almanacTextColorLayout.setOnClickListener(this);
        widgetStopLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        weatherCheckBox.setChecked(settings.isWeatherNotificationOn());
        weeklyCheckBox.setChecked(settings.isWeeklyNotificationOn());
        extraCheckBox.setChecked(settings.isExtraNotificationOn());
        almanacCheckBox.setChecked(settings.isAlmanacNotificationOn());

        // Stored colors are shifted by one. A stored 0 shows textColors[1], and a stored -1 shows
        // textColors[0]. The same offset is used again in onActivityResult.
        weatherTextColorText.setText(textColors[settings.getWeatherNotificationTextColor() + 1]);
        weeklyTextColorText.setText(textColors[settings.getWeeklyNotificationTextColor() + 1]);
        almanacTextColorText.setText(textColors[settings.getAlmanacNotificationTextColor() + 1]);

        // The extra row is made visible only from API 16 up; below that it keeps whatever
        // visibility the layout file gives it.
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion > 15) {
            extraStatusLayout.setVisibility(View.VISIBLE);
        }

        if (settings.isWeatherNotificationOn()) {
            weatherStatusText.setText(R.string.weather_notification_on);
        } else {
            weatherStatusText.setText(R.string.weather_notification_off);
        }
        if (settings.isWeeklyNotificationOn()) {
            weeklyStatusText.setText(R.string.weather_notification_on);
        } else {
            weeklyStatusText.setText(R.string.weather_notification_off);
        }
        if (settings.isExtraNotificationOn()) {
            extraStatusText.setText(R.string.weather_notification_on);
        } else {
            extraStatusText.setText(R.string.weather_notification_off);
        }
        if (settings.isAlmanacNotificationOn()) {
            almanacStatusText.setText(R.string.weather_notification_on);
        } else {
            almanacStatusText.setText(R.string.weather_notification_off);
        }

        widgetClickLayout = findViewById(R.id.ll_weatherWidgetClick);
        widgetClickLayout.setOnClickListener(this);
        widgetClickText = findViewById(R.id.textView_weatherWidgetClick);
        // The initial widget-click label comes from CalendarSettings; a result from
        // ChooseAppActivity replaces it in onActivityResult.
        widgetClickText.setText(CalendarSettings.getWidgetClickAppName());
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
    }

    @Override
    public void onClick(View v) {
        // intent and checked are shared by all branches below; each branch sets its own values
        // before using them.
        Intent intent;
        boolean checked;
        if (v == weatherStatusLayout) {
            // The new value is the negation of the stored value, not of the check box. Store, box
            // and label are then all set from that one value.
            checked = !settings.isWeatherNotificationOn();
            settings.setWeatherNotificationOn(checked);
            weatherCheckBox.setChecked(checked);
            if (checked) {
                weatherStatusText.setText(R.string.weather_notification_on);
                UmengEventHelper.onSettingsStart(this, "statusBar", "weatherOn");
                // Enabling weather also enables extra if it is off, and disabling weather below
                // also disables extra. Together with the guard in the extra branch, no click here
                // leaves extra on while weather is off.
                if (!settings.isExtraNotificationOn()) {
                    settings.setExtraNotificationOn(true);
                    extraCheckBox.setChecked(true);
                    extraStatusText.setText(R.string.weather_notification_on);
                }
            } else {
                UmengEventHelper.onSettingsStart(this, "statusBar", "weatherOff");
                weatherStatusText.setText(R.string.weather_notification_off);
                if (settings.isExtraNotificationOn()) {
                    settings.setExtraNotificationOn(false);
                    extraCheckBox.setChecked(false);
                    extraStatusText.setText(R.string.weather_notification_off);
                }
            }
            // Weather changes and extra changes send this same action, whether or not extra
            // changed along with weather; handleIntent sends it too.
            BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideNotification");
        } else if (v == weeklyStatusLayout) {
            checked = !settings.isWeeklyNotificationOn();
            settings.setWeeklyNotificationOn(checked);
            weeklyCheckBox.setChecked(checked);
            if (checked) {
                weeklyStatusText.setText(R.string.weather_notification_on);
                UmengEventHelper.onSettingsStart(this, "statusBar", "calendarOn");
            } else {
                weeklyStatusText.setText(R.string.weather_notification_off);
                UmengEventHelper.onSettingsStart(this, "statusBar", "calendarOff");
            }
            BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification");
        } else if (v == extraStatusLayout) {
            // While weather is off, the extra toggle is refused with a toast. Nothing is stored,
            // no box or label changes, and no broadcast is sent.
            if (!settings.isWeatherNotificationOn()) {
                CalendarUtils.showToast(this, getString(R.string.open_weather_notification_first));
            } else {
                checked = !settings.isExtraNotificationOn();
                settings.setExtraNotificationOn(checked);
                extraCheckBox.setChecked(checked);
                extraStatusText.setText(checked ? R.string.weather_notification_on : R.string.weather_notification_off);
                BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideNotification");
            }
        } else if (v == weatherTextColorLayout) {
            intent = new Intent(this, ConfigureNotificationActivity.class);
            // Each color row passes a type key and request code to ConfigureNotificationActivity:
            // weather 0 with code 1, weekly 2 with code 2, almanac 1 with code 4. onActivityResult
            // picks the label to refresh by request code alone.
            intent.putExtra("EXTRA_NOTIFICATION_TYPE_KEY", 0);
            startActivityForResult(intent, 1);
        } else if (v == weeklyTextColorLayout) {
            intent = new Intent(this, ConfigureNotificationActivity.class);
            intent.putExtra("EXTRA_NOTIFICATION_TYPE_KEY", 2);
            startActivityForResult(intent, 2);
        } else if (v == backButton) {
            // If MainActivity is already running, this screen just closes. Otherwise MainActivity
            // is started first and then this screen closes.
            if (AppRunningState.isMainActivityRunning()) {
                close();
            } else {
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                close();
            }
        } else if (v == widgetClickLayout) {
            intent = new Intent(this, ChooseAppActivity.class);
            // Request code 3; an OK result must carry the chosen name under "appName" in its data
            // intent.
            startActivityForResult(intent, 3);
        } else if (v == widgetStopLayout) {
            Intent webIntent = new Intent(this, WebViewActivity.class);
            webIntent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
            webIntent.putExtra("webUrl", ApiUrls.WIDGET_STOP_URL);
            startActivity(webIntent);
        } else if (v == almanacStatusLayout) {
            checked = !settings.isAlmanacNotificationOn();
            settings.setAlmanacNotificationOn(checked);
            almanacCheckBox.setChecked(checked);
            almanacStatusText.setText(checked ? R.string.weather_notification_on : R.string.weather_notification_off);
            BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification");
        } else if (v == almanacTextColorLayout) {
            intent = new Intent(this, ConfigureNotificationActivity.class);
            intent.putExtra("EXTRA_NOTIFICATION_TYPE_KEY", 1);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Color results re-read the value from AppSettings instead of reading data, so the label
        // shows whatever is stored when the color screen returns. A non-OK result leaves the label
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            int color = settings.getWeatherNotificationTextColor();
            weatherTextColorText.setText(textColors[color + 1]);
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            int color = settings.getWeeklyNotificationTextColor();
            weeklyTextColorText.setText(textColors[color + 1]);
        } else if (resultCode == RESULT_OK && requestCode == 4) {
            int color = settings.getAlmanacNotificationTextColor();
            almanacTextColorText.setText(textColors[color + 1]);
        }

        // Kept as a separate check. This is the only result whose data intent is read, and it is
        // read only for an OK result with code 3.
        if (resultCode == RESULT_OK && requestCode == 3) {
            String appName = data.getStringExtra("appName");
            widgetClickText.setText(appName);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent delivered to this running screen goes through the same broadcast check as
        // the launching one.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only an intent carrying a non-empty action sends the two broadcasts; a plain launch with
        // no action sends nothing.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideNotification");
            BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification");
        }
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls close() and then still passes the event on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a sub-screen counts as another page view.
        AdEventTracker.trackEvent("page_view", -401L, 15, 0, "", "");
    }
}
