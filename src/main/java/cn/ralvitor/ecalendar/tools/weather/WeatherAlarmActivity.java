/*
 * Reads the warning JSON and the city name from the starting intent and lays out a title, a line
 * with the publish time and place, and the full text in a scrolling column built in code.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weather warning of a city ("city"): its kind and level, when and where it was issued, and
 * its full text, from the warning handed over as JSON ("alarmData").
 */
public class WeatherAlarmActivity extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject alarm;
        // A missing extra makes the JSONObject constructor throw NullPointerException and bad JSON
        // throws JSONException; both fall back to an empty object, so every optString below yields
        // an empty string.
        try {
            alarm = new JSONObject(getIntent().getStringExtra("alarmData"));
        } catch (JSONException | NullPointerException e) {
            alarm = new JSONObject();
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(20);
        String city = getIntent().getStringExtra("city");
        // The parts are joined with no separator: city, type, degree, then the fixed warning
        // suffix.
        title.setText((city == null ? "" : city) + alarm.optString("type") + alarm.optString("degree")
                + getString(R.string.weather_alarm_yujing));
        content.addView(title);
        TextView meta = new TextView(this);
        meta.setText(alarm.optString("pubTime") + "  " + alarm.optString("location"));
        content.addView(meta);
        TextView body = new TextView(this);
        body.setPadding(0, pad, 0, 0);
        String details = alarm.optString("details");
        // The text comes from details, else description, else desc; a description that is present
        // but empty is still used as it is.
        body.setText(TextUtils.isEmpty(details) ? alarm.optString("description", alarm.optString("desc")) : details);
        content.addView(body);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
