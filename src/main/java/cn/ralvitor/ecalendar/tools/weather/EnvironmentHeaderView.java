/*
 * Fills an air-quality header with a city name, AQI number, level name, a circle view driven by
 * the AQI, and a relative update time. It also has a tappable area that opens a stored URL in
 * WebViewActivity. The content lives in rootView, inflated without a parent and exposed through
 * getRoot, not drawn by this View itself. refreshJump has an effect only after setData has stored
 * a non-empty URL.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AirQualityBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EnvironmentHeaderView extends View {

    private Context context;
    private View rootView;
    private ETADLayout jumpLayout;
    private TextView cityText;
    private TextView aqiText;
    private TextView levelText;
    private TextView timeText;
    private EnvironmentCircleView circleView;
    private String[] levelNames = new String[6];
    /**
     * Empty until setData runs; the click listener reads it at tap time, so a later setData
     * changes the target.
     */
    private String url = "";

    public EnvironmentHeaderView(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_header, null);
        initViews();
    }

    private void initViews() {
        cityText = rootView.findViewById(R.id.tv_city);
        aqiText = rootView.findViewById(R.id.tv_aqi);
        levelText = rootView.findViewById(R.id.tv_env_level);
        timeText = rootView.findViewById(R.id.tv_time);
        CalendarUtils.setRoundBackground(timeText, 2, context.getResources().getColor(R.color.black_10), context.getResources().getColor(R.color.black_10));
        circleView = rootView.findViewById(R.id.env_circle);
        levelNames = context.getResources().getStringArray(R.array.weather_enviroment_level);
        jumpLayout = rootView.findViewById(R.id.rl_jump);
        jumpLayout.setEventParamsFull(-1011, 13, 0, "view", "");
        jumpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(url)) {
                    AdEventTracker.trackEvent("click", -1011, 13, 0, "", "");
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", url);
                    intent.putExtra("webTitle", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                MLog.d("webView:show env header jump webView");
            }
        });
    }

    /**
     * A missing city, URL or AQI falls back to "--" or hides the jump area instead of leaving
     * stale values.
     */
    public void setData(String city, AirQualityBean quality, long currentTimeMillis, String url) {
        if (!TextUtils.isEmpty(city)) {
            cityText.setText(city);
        } else {
            cityText.setText("--");
        }
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            jumpLayout.setVisibility(View.GONE);
        } else {
            jumpLayout.setVisibility(View.VISIBLE);
        }
        if (quality != null && !TextUtils.isEmpty(quality.aqi)) {
            aqiText.setText(quality.aqi);
            // The level must be below 6 to index levelNames; higher levels show "--".
            int level = CalendarUtils.getAqiLevel(quality.aqi);
            if (level < 6) {
                levelText.setText(levelNames[level]);
            } else {
                levelText.setText("--");
            }
            circleView.setAqi(Integer.valueOf(quality.aqi));
        } else {
            aqiText.setText("--");
            levelText.setText("--");
            // With no AQI, the circle gets a fixed value of 1000 instead of a parsed one.
            circleView.setAqi(1000);
        }
        timeText.setText(formatUpdateTime(currentTimeMillis));
    }

    public View getRoot() {
        return rootView;
    }

    public void refreshJump() {
        int marginTop = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 44);
        if (!TextUtils.isEmpty(url)) {
            AdLayoutUtils.setTopMargin(jumpLayout, marginTop, ThemeColors.screenHeight);
        }
    }

    /**
     * The elapsed time under one minute reads "just updated", and under ten minutes gives whole
     * minutes by integer division, so 150000 ms gives 2. Longer gaps show MM-dd HH:mm followed by
     * the update string resource. A timestamp in the future gives a negative difference and takes
     * the first branch.
     */
    private String formatUpdateTime(long time) {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        String str = "";
        try {
            long curtime = new Date(System.currentTimeMillis()).getTime();
            long min = curtime - time;
            if (min < 1L * 1 * 60 * 1000) {
                str = "刚刚更新";
            } else if (min < 10L * 1 * 60 * 1000) { // 十分钟内
                str = min / (1 * 60 * 1000) + "分钟前更新";
            } else {
                str = df.format(new Date(time)) + context.getString(R.string.str_user_center_update);
            }
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
        }

        return str;

    }
}
