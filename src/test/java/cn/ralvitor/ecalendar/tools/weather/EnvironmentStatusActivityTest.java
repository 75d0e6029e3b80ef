/*
 * Checks the day labels on the air quality page. Three forecast days, starting yesterday and each
 * with AQI 40, are passed as JSON in the data extra. After a 1080 by 400 layout the first three
 * rows must read 昨天, 今天 and 明天 in their week text.
 */
package cn.ralvitor.ecalendar.tools.weather;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** W1: the air quality page (the today card's AQI opens it) names yesterday's and today's cards. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentStatusActivityTest {

    @Test
    public void dayCardsAreLabelledFromToday() {
        WeatherInfo info = new WeatherInfo();
        // Starting one day back and adding a day on each pass gives yyyyMMdd dates for yesterday,
        // today and tomorrow, in that order.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = 0; i < 3; i++) {
            WeatherDay d = new WeatherDay();
            d.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
            d.aqi = "40";
            info.forecast15.add(d);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The page reads its forecast only from the data extra, so the intent carries the whole
        // WeatherInfo as JSON.
        EnvironmentStatusActivity page = Robolectric.buildActivity(EnvironmentStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnvironmentStatusActivity.class)
                        .putExtra("data", info.toJson())).setup().get();

        // The RecyclerView creates its rows only during layout, so it is measured and laid out
        // before getChildAt is used.
        RecyclerView days = page.findViewById(R.id.lv_days_environment);
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 1080, 400);
        assertEquals("昨天", ((TextView) days.getChildAt(0).findViewById(R.id.tv_week)).getText().toString());
        assertEquals("今天", ((TextView) days.getChildAt(1).findViewById(R.id.tv_week)).getText().toString());
        assertEquals("明天", ((TextView) days.getChildAt(2).findViewById(R.id.tv_week)).getText().toString());
    }
}
