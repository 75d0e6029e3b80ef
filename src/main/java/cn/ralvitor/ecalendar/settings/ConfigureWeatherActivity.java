/*
 * Configures a weather widget by previewing the 4x2 layout over the current wallpaper with a
 * transparency slider. When a weather widget setting string is already stored, onCreate confirms
 * the widget through updateWidget and finishes without asking. The save button writes the
 * background type and alpha under "widget" plus the widget id, then confirms and finishes. The
 * other controls open a help page, the skin editor or the system auto-start settings. updateWidget
 * is the one place that sets RESULT_OK, so any other exit leaves the canceled result from
 * onCreate.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashLayout;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.AutoStartManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;

public class ConfigureWeatherActivity extends ConfigureBaseActivity implements View.OnClickListener {
    private Context context;
    private int widgetId;

    private RelativeLayout backButton, saveButton;
    private ImageView bgImage, bgImage2x1, bgImage4x2, bgImage4x3, bgImage4x4;
    private SeekBar alphaSeekBar;
    private TextView percentText, syncText, selfStartText;
    private Button changeSkinButton;
    private RelativeLayout changeSkinLayout;
    private AppPreferences prefs;
    /**
     * alpha runs from 0 (transparent) to 255 (opaque); bgType is never changed in this class, so
     * it is always saved as 1.
     */
    private int alpha = 255, bgType = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);   //  当用户按下back键是，保证不会增加widget
        AppSettings settings = AppSettings.getInstance(this);
        String isSync = settings.getWeatherWidgetSetting();

        context = this;
        // Puts the widget id into the canceled result so the host can match it to the widget it is
        // placing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_CANCELED, resultValue);
        }
        // A non-empty stored weather setting makes this launch confirm the widget straight away
        // instead of waiting for the user.
        if (!TextUtils.isEmpty(isSync)) {
            updateWidget();
            finish();
        }
        prefs = AppPreferences.getInstance(context);
        initViews();

    }

    private void initViews() {
        bgImage = (ImageView) findViewById(R.id.img_bg);
        bgImage.setVisibility(View.GONE);
        bgImage2x1 = (ImageView) findViewById(R.id.img_bg2x1);
        bgImage2x1.setVisibility(View.GONE);
        bgImage4x2 = (ImageView) findViewById(R.id.img_bg4x2);
        bgImage4x2.setVisibility(View.VISIBLE);
        bgImage4x3 = (ImageView) findViewById(R.id.img_bg4x3);
        bgImage4x3.setVisibility(View.GONE);
        bgImage4x4 = (ImageView) findViewById(R.id.img_bg4x4);
        bgImage4x4.setVisibility(View.GONE);
        bgImage4x2.setImageResource(R.drawable.widget_b_10);
        ImageView origin_bg4x2 = (ImageView) findViewById(R.id.img_bg4x2_preview);
        origin_bg4x2.setImageResource(R.drawable.widget_4_2);
        backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
        saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        percentText = (TextView) findViewById(R.id.tv_widgetset_num);
        alphaSeekBar = (SeekBar) findViewById(R.id.sb_widgetset_seekBar);
        syncText = (TextView) findViewById(R.id.tv_how_sync);
        changeSkinButton = (Button) findViewById(R.id.btn_change_skin);
        changeSkinLayout = (RelativeLayout) findViewById(R.id.rl_change_skin);
        changeSkinLayout.setVisibility(View.VISIBLE);
        syncText.setOnClickListener(this);
        changeSkinButton.setOnClickListener(this);
        selfStartText = (TextView) findViewById(R.id.tv_self_start);
        selfStartText.setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText(progress + "%");
                // The slider shows transparency, so alpha is the opaque share; progress 40 gives
                // (100 - 40) * 255 / 100 = 153 by integer division, and 100 gives 0.
                alpha = (100 - progress) * 255 / 100;
                bgImage4x2.setAlpha(alpha);
            }
        });
        ImageView bg = (ImageView) findViewById(R.id.img_widgetset_bg);
        android.app.WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        bg.setImageDrawable(wallpaperDrawable);
        // When this changes the slider value it fires onProgressChanged, so the preview starts
        // fully transparent with the label at "100%".
        alphaSeekBar.setProgress(100);
    }

    @Override public void onClick(View v) {
        if (v == saveButton) {
            // The alpha digits follow bgType directly, so bgType 1 with alpha 153 is stored as
            // "1153".
            prefs.commitString("widget" + widgetId, "" + bgType + alpha);
            updateWidget();
            finish();
        } else if (v == backButton) {
            finish();
        } else if (v == syncText) {
            Intent intent;
            // Without storage permission the target page is not opened directly; ECalendar is
            // started with the splash keys naming the page to open once it finishes.
            if (PermissionUtils.hasWriteStoragePermission(this)) {
                intent = new Intent(this, WebViewActivity.class);
            } else {
                intent = new Intent(this, ECalendar.class);
                intent.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
                intent.putExtra(SplashLayout.pageGoToKey, WebViewActivity.class);
            }
            intent.putExtra("isFromWidget", true);
            intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
            intent.putExtra("webUrl", ApiUrls.WIDGET_STOP_HELP_URL);
            startActivity(intent);
        } else if (v == changeSkinButton) {
            Intent intent;
            if (PermissionUtils.hasWriteStoragePermission(this)) {
                intent = new Intent(this, DiySkinActivity.class);
            } else {
                intent = new Intent(this, ECalendar.class);
                intent.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
                intent.putExtra(SplashLayout.pageGoToKey, DiySkinActivity.class);
            }
            intent.putExtra("type", 1);
            startActivity(intent);
            // Opening the skin editor also confirms the widget and closes the configurator.
            updateWidget();
            finish();
        } else if (v == selfStartText) {
            AdEventTracker.trackEvent("click", -802L, 22, 0, "", "");
            AutoStartManager.startAutoStartSettings(this);
        }
    }

    /**
     * Redraws the weather widget with an empty RemoteViews for its layout and sends the 4x2
     * start-dialog broadcast. It then returns RESULT_OK with the widget id so the host keeps the
     * widget.
     */
    public void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGETNOTE4X2_STARDIALOG");
        setResult(RESULT_OK, resultValue);
    }
}
