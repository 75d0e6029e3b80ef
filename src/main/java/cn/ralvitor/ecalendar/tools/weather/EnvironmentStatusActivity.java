package cn.ralvitor.ecalendar.tools.weather;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * The air quality page of a city: the current index with its ring, the next days' grades and
 * the health advice, from the weather reply handed over as JSON ("data").
 */
public class EnvironmentStatusActivity extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherInfo info = new WeatherInfo();
        String json = getIntent().getStringExtra("data");
        if (json != null) {
            info.parseJson(json);
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFF3A6EA5);
        EnvironmentHeaderView header = new EnvironmentHeaderView(this);
        header.setData(info.city, info.airQuality, System.currentTimeMillis(), "");
        content.addView(header.getRoot());
        EnvironmentDaysView days = new EnvironmentDaysView(this);
        days.setDays(info.forecast15);
        content.addView(days.getRoot());
        HealthSuggestView health = new HealthSuggestView(this);
        health.setData(info.airQuality);
        content.addView(health.getRoot());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
