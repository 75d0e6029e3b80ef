/*
 * Shows one day's forecast in a dialog: the date, day and night weather, temperature, wind and
 * icon, optional sunrise and sunset rows, an optional air-quality badge and an optional "see
 * detail" row. The constructor inflates the layout and binds every view once. setDayData then
 * fills the views and stores the detail URL that the row's click listener reads later. Calling
 * show before setDayData displays the layout's defaults with an empty URL, so the detail row's
 * click does nothing. Both show and the detail click send a tracking event with the same ids.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayDetailDialog extends Dialog {
    private View contentView;
    private Context context;
    private LayoutInflater inflater;
    private TextView cityNameView; // 标题
    private LinearLayout sunLayout1, sunLayout2; // 太阳布局(日出日落)
    private RelativeLayout detailLayout; // 查看详情
    private TextView weatherView, dayTempView, dayWindView, nightWeatherView, nightTempView, nightWindView, sunriseView,
            sunsetView, aqiView;
    private ImageView dayIconView, nightIconView;
    /**
     * dayFormat parses the forecast's compact date string, and monthDayFormat rewrites it as month
     * and day for the dialog title.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd"), monthDayFormat = new SimpleDateFormat(
            "MM月dd日");
    /**
     * Six level texts indexed by the AQI level 0 to 5 in showAqi; the slots stay null until
     * setDayData loads the string array.
     */
    private String[] envLevelTexts = new String[6];
    /**
     * An empty URL hides the detail row and turns its click into a no-op; each successful
     * setDayData call replaces it.
     */
    private String detailUrl = "";

    public DayDetailDialog(Context context) {
        this(context, R.style.no_background_dialog);
    }

    /**
     * The layout is inflated with a null parent and set as content before initViews looks up its
     * children; tapping outside the dialog cancels it.
     */
    public DayDetailDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.dialog_weather_onedaydetail, null);
        setContentView(contentView);
        initViews(contentView);
        setCanceledOnTouchOutside(true);
    }

    private void initViews(View contentView) {
        cityNameView = contentView.findViewById(R.id.tv_title);
        weatherView = contentView.findViewById(R.id.tv_day_weather);
        dayTempView = contentView.findViewById(R.id.tv_day_temp);
        dayWindView = contentView.findViewById(R.id.tv_day_wind);
        dayIconView = contentView.findViewById(R.id.iv_day);
        nightWeatherView = contentView.findViewById(R.id.tv_night_weather);
        nightTempView = contentView.findViewById(R.id.tv_night_temp);
        nightWindView = contentView.findViewById(R.id.tv_night_wind);
        nightIconView = contentView.findViewById(R.id.iv_night);
        sunLayout1 = contentView.findViewById(R.id.layout_sun1);
        sunLayout2 = contentView.findViewById(R.id.layout_sun2);
        sunriseView = contentView.findViewById(R.id.tv_sunrise);
        sunsetView = contentView.findViewById(R.id.tv_sunset);
        aqiView = contentView.findViewById(R.id.tv_aqi);
        detailLayout = contentView.findViewById(R.id.rl_see_detail);
        // The listener reads the field detailUrl at click time, so it always follows whatever the
        // latest setDayData stored.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(detailUrl)) {
                    AdEventTracker.trackEvent("click", -1032L, 13, 0, "", "");
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", detailUrl);
                    intent.putExtra("webTitle", "");
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
                    // not an Activity, since the dialog can be built from any Context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The dialog closes only when a page was opened; with an empty URL the tap
                    // leaves it showing and only the log line below runs.
                    dismiss();
                }
                MLog.d("webView:show weather day webView");
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The view event is sent after super.show, so it fires each time the dialog is displayed.
        AdEventTracker.trackEvent("view", -1032L, 13, 0, "", "");
    }

    // 展示具体的某日信息
    // @param sunrise 日出时刻
    // @param sunset 日落时刻
    public void setDayData(final WeatherDay dayData, String sunrise, String sunset, String detailUrl) {
        // A null day returns early and leaves the previous content, URL included.
        if (dayData == null) {
            return;
        }
        try {
            // The level texts are reloaded here, before showAqi indexes into them.
            envLevelTexts = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
            // The parse comes before any view or the URL is updated, so a date that fails to parse
            // throws into the catch and leaves the whole dialog, and the old detailUrl, unchanged.
            Date date = dayFormat.parse(dayData.date);
            String dateString = monthDayFormat.format(date);
            this.detailUrl = detailUrl;
            // The field named cityNameView is the dialog title and receives the formatted date,
            // not a city.
            cityNameView.setText(dateString);
            weatherView.setText(dayData.dayWeather);
            dayTempView.setText(dayData.high + "℃");
            dayWindView.setText(dayData.dayWindDirection + dayData.dayWindPower);
            // The icon index is looked up from the weather type and text, with true selecting the
            // day variant; the night icon below passes false.
            dayIconView.setImageResource(IconResources.weatherIcons[IconResources.getWeatherIconIndex(dayData.dayType, dayData.dayWeather, true)]);
            nightWeatherView.setText(dayData.nightWeather);
            nightTempView.setText(dayData.low + "℃");
            nightWindView.setText(dayData.nightWindDirection + dayData.nightWindPower);
            nightIconView.setImageResource(IconResources.weatherIcons[IconResources.getWeatherIconIndex(dayData.nightType, dayData.nightWeather, false)]);
            // Both times must be present; if either is empty, both sun rows are removed with GONE
            // so no half-filled row shows.
            if (TextUtils.isEmpty(sunrise) || TextUtils.isEmpty(sunset)) {
                sunLayout1.setVisibility(View.GONE);
                sunLayout2.setVisibility(View.GONE);
            } else {
                sunLayout1.setVisibility(View.VISIBLE);
                sunLayout2.setVisibility(View.VISIBLE);
                sunriseView.setText(sunrise);
                sunsetView.setText(sunset);
            }

            // An empty AQI hides the badge with GONE; otherwise showAqi sets its text and colour
            // and may still hide it.
            if (!TextUtils.isEmpty(dayData.aqi)) {
                aqiView.setVisibility(View.VISIBLE);
                showAqi(dayData.aqi);
            } else {
                aqiView.setVisibility(View.GONE);
            }

            // The detail row's visibility mirrors the same URL that the click listener checks.
            if (TextUtils.isEmpty(detailUrl)) {
                detailLayout.setVisibility(View.GONE);
            } else {
                detailLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Maps the AQI string to a level with CalendarUtils.getAqiLevel. Levels 0 to 5 pick the
     * matching envLevelTexts entry and environment colour, and that colour is passed as both
     * colours of the round background. For example, level 3 shows envLevelTexts[3] on
     * environment_moderately.
     */
    private void showAqi(String aqi) {// 空气质量
        int aqi_int = CalendarUtils.getAqiLevel(aqi);
        if (aqi_int < 6) {
            switch (aqi_int) {
                case 0:
                    aqiView.setText(envLevelTexts[0]);
                    CalendarUtils.setRoundBackground(aqiView, 2,
                            context.getResources().getColor(R.color.environment_good),
                            context.getResources().getColor(R.color.environment_good));
                    break;
                case 1:
                    aqiView.setText(envLevelTexts[1]);
                    CalendarUtils.setRoundBackground(aqiView, 2,
                            context.getResources().getColor(R.color.environment_moderate),
                            context.getResources().getColor(R.color.environment_moderate));
                    break;
                case 2:
                    aqiView.setText(envLevelTexts[2]);
                    CalendarUtils.setRoundBackground(aqiView, 2,
                            context.getResources().getColor(R.color.environment_lightly),
                            context.getResources().getColor(R.color.environment_lightly));
                    break;
                case 3:
                    aqiView.setText(envLevelTexts[3]);
                    CalendarUtils.setRoundBackground(aqiView, 2,
                            context.getResources().getColor(R.color.environment_moderately),
                            context.getResources().getColor(R.color.environment_moderately));
                    break;
                case 4:
                    aqiView.setText(envLevelTexts[4]);
                    CalendarUtils.setRoundBackground(aqiView, 2,
                            context.getResources().getColor(R.color.environment_heavily),
                            context.getResources().getColor(R.color.environment_heavily));
                    break;
                case 5:
                    aqiView.setText(envLevelTexts[5]);
                    CalendarUtils.setRoundBackground(aqiView, 2,
                            context.getResources().getColor(R.color.environment_severely),
                            context.getResources().getColor(R.color.environment_severely));
                    break;
            }
        } else {
            // A level of 6 or more falls back to the level-0 text and colour, then hides the badge
            // with INVISIBLE, which keeps its space in the layout, unlike the GONE used in
            // setDayData.
            aqiView.setText(envLevelTexts[0]);
            CalendarUtils.setRoundBackground(aqiView, 2, context.getResources().getColor(R.color.environment_good),
                    context.getResources().getColor(R.color.environment_good));
            aqiView.setVisibility(View.INVISIBLE);
        }
    }
}
