/*
 * Inflates a health-advice card once in the constructor, loads six per-level tip arrays, and fills
 * the card on each setData call. The inflated layout is separate from this View itself; callers
 * take it from getRoot and add it to their own hierarchy. setData turns the bean's aqi string into
 * a level with CalendarUtils.getAqiLevel and uses that level as the row index into the loaded
 * arrays.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AirQualityBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

/**
 * Shows the bean's health suggestion text plus three fixed tips chosen by AQI level.
 */
public class HealthSuggestView extends View {

    private Context context;
    private View rootView;
    private TextView cityText;
    private TextView suggestion1Text;
    private TextView suggestion2Text;
    private TextView suggestion3Text;
    private LinearLayout container;
    /**
     * Indexed as [level][tip]. Filled once in initViews and only read by setData.
     */
    private String[][] suggestions;

    public HealthSuggestView(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent, so rootView is not attached to this View until a caller adds
        // it.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_health_suggest, null);
        initViews();
    }

    private void initViews() {
        cityText = rootView.findViewById(R.id.tv_health_suggest);
        suggestion1Text = rootView.findViewById(R.id.tv_suggestion1);
        suggestion2Text = rootView.findViewById(R.id.tv_suggestion2);
        suggestion3Text = rootView.findViewById(R.id.tv_suggestion3);
        // setData toggles the visibility of this container, so the suggestion line and the three
        // tips show or hide together.
        container = rootView.findViewById(R.id.ll_content);
        // Rows are ordered by level 0..5 to match aqiLevel. Each array must hold at least three
        // strings, because setData reads indexes 0..2.
        suggestions = new String[][]{
                context.getResources().getStringArray(R.array.health_suggest_good),
                context.getResources().getStringArray(R.array.health_suggest_moderate),
                context.getResources().getStringArray(R.array.health_suggest_lightly),
                context.getResources().getStringArray(R.array.health_suggest_moderately),
                context.getResources().getStringArray(R.array.health_suggest_heavily),
                context.getResources().getStringArray(R.array.health_suggest_severely)
        };
    }

    /**
     * A null bean or a level outside 0..5 hides the whole container. An empty healthSuggest shows
     * an empty line.
     */
    public void setData(AirQualityBean quality) {
        if (quality == null) {
            container.setVisibility(View.GONE);
            return;
        } else {
            container.setVisibility(View.VISIBLE);
        }
        int level = CalendarUtils.getAqiLevel(quality.aqi);
        // For example, a level of 2 takes its three tips from health_suggest_lightly, which is row
        // 2 of suggestions.
        if (level < 6) {
            container.setVisibility(View.VISIBLE);
            // This field shows the bean's suggest text, and a null or empty suggest becomes an
            // empty string.
            cityText.setText(TextUtils.isEmpty(quality.suggest) ? "" : quality.suggest);
            suggestion1Text.setText(suggestions[level][0]);
            suggestion2Text.setText(suggestions[level][1]);
            suggestion3Text.setText(suggestions[level][2]);

        } else {
            container.setVisibility(View.GONE);
        }
    }

    public View getRoot() {
        return rootView;
    }
}
