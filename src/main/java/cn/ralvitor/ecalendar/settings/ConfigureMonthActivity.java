/*
 * Lets the user pick how transparent a widget's background is, previewing it on the bgImage4x3
 * view over the current wallpaper. onCreate captures the widget id and presets a canceled result.
 * initViews then connects the seek bar to the alpha field and that preview. onClick handles save,
 * back, a help page and the auto-start settings. On save, style and alpha are stored under a
 * per-widget key, and updateWidget pushes the layout, broadcasts myWidget_Month.UPDATE_ACTION,
 * sets an OK result and finishes the activity itself.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashLayout;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.AutoStartManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.widget.myWidget_Month;

public class ConfigureMonthActivity extends ConfigureBaseActivity implements View.OnClickListener {

    private ImageView bgImage, bgImage2x1, bgImage4x2, bgImage4x3, bgImage4x4;
    private RelativeLayout backButton, saveButton;
    private SeekBar alphaSeekBar;

    private TextView percentText;
    private TextView syncHelpText;
    private TextView selfStartText;
    private Context context;
    private int widgetId;

    /**
     * Starts opaque, but initViews' setProgress call sends it through the listener, which
     * overwrites it.
     */
    private int alpha = 255;
    /**
     * Not changed anywhere in this class, so the stored string always begins with 1.
     */
    private int styleId = 1;
    private AppPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without this extra the id becomes INVALID_APPWIDGET_ID; without any extras it stays
            // at the field default 0.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The host treats this preset cancel as the outcome unless save later sets RESULT_OK.
            setResult(RESULT_CANCELED, resultValue);
        }
        preferences = AppPreferences.getInstance(context);
        initViews();
    }

    private void initViews() {

        // The five background views share one layout; only bgImage4x3 is made visible, and the
        // seek bar listener changes only that view.
        bgImage = (ImageView) findViewById(R.id.img_bg);
        bgImage.setVisibility(View.GONE);
        bgImage2x1 = (ImageView) findViewById(R.id.img_bg2x1);
        bgImage2x1.setVisibility(View.GONE);
        bgImage4x2 = (ImageView) findViewById(R.id.img_bg4x2);
        bgImage4x2.setVisibility(View.GONE);
        bgImage4x3 = (ImageView) findViewById(R.id.img_bg4x3);
        bgImage4x3.setVisibility(View.VISIBLE);
        bgImage4x4 = (ImageView) findViewById(R.id.img_bg4x4);
        bgImage4x4.setVisibility(View.GONE);

        // The 4x3 preview view is shown explicitly because, unlike the main background, it is
        // switched on here.
        bgImage4x3.setImageResource(R.drawable.widget_b_10);
        ImageView imageview_bg_4x1 = (ImageView) findViewById(R.id.img_bg4x3_preview);
        imageview_bg_4x1.setVisibility(View.VISIBLE);
        imageview_bg_4x1.setImageResource(R.drawable.widget_4_3);

        backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
        saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        percentText = (TextView) findViewById(R.id.tv_widgetset_num);
        alphaSeekBar = (SeekBar) findViewById(R.id.sb_widgetset_seekBar);
        syncHelpText = (TextView) findViewById(R.id.tv_how_sync);
        syncHelpText.setOnClickListener(this);
        selfStartText = (TextView) findViewById(R.id.tv_self_start);
        selfStartText.setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText(progress + "%");
                // Maps the percent to an alpha value with truncating integer math: progress 25
                // gives 75*255/100 = 191, and progress 0 gives full opacity 255.
                alpha = (100 - progress) * 255 / 100;
                bgImage4x3.setAlpha(alpha);
            }

        });
        // Showing the wallpaper beneath the preview lets the transparency be judged against the
        // actual home screen.
        ImageView img_widgetset_bg = (ImageView) findViewById(R.id.img_widgetset_bg);
        WallpaperManager manager = WallpaperManager.getInstance(this);
        Drawable drawable = manager.getDrawable();
        img_widgetset_bg.setImageDrawable(drawable);
        // Placed after the listener is set so the label and alpha are initialised by
        // onProgressChanged, giving "100%" and alpha 0.
        alphaSeekBar.setProgress(100);

    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // The concatenated value has no separator: style 1 and alpha 191 produce "1191", and
            // alpha 0 produces "10".
            preferences.commitString("widget" + widgetId, ""
                    + styleId + alpha);
            updateWidget();
            finish();
        } else if (v == backButton) {
            finish();
        } else if (v == syncHelpText) {
            Intent intent;
            // With storage permission, WebViewActivity opens directly; otherwise the main activity
            // starts with splash extras that forward to it.
            if (PermissionUtils.hasWriteStoragePermission(this)) {
                intent = new Intent(this, WebViewActivity.class);
            } else {
                intent = new Intent(this, ECalendar.class);
                intent.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
                intent.putExtra(SplashLayout.pageGoToKey, WebViewActivity.class);
            }
            // The title, URL and widget flag are added to either intent.
            intent.putExtra("isFromWidget", true);
            intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
            intent.putExtra("webUrl", ApiUrls.WIDGET_STOP_URL);
            startActivity(intent);
        } else if (v == selfStartText) {
            // Logs the click, then opens the system's auto-start settings through
            // AutoStartManager.
            AdEventTracker.trackEvent(
                    "click",
                    -802L,
                    22,
                    0, "", "");
            AutoStartManager.startAutoStartSettings(this);
        }

    }

    /**
     * The RemoteViews carries the bare widget_month layout with no per-view changes; the broadcast
     * that follows uses the month widget class's update action.
     */
    public void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month);
        appWidgetManager.updateAppWidget(widgetId, views);
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        BroadcastUtils.sendBroadcastAction(this, myWidget_Month.UPDATE_ACTION);
        // The OK result is set before finish so it replaces the preset cancel in what the host
        // receives.
        setResult(RESULT_OK, intent);
        finish();
    }
}
