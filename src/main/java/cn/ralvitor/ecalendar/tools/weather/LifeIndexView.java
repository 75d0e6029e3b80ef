/*
 * Adds one row per living index, in the reply's order: name, value and, when present, the advice
 * after two spaces.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.WeatherIndexBean;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

/**
 * The living indexes of the reply (dressing, car washing, ...): name, value and advice.
 */
public class LifeIndexView extends WeatherCardView {

    public LifeIndexView(Context context) {
        super(context, R.string.weather_life_title);
    }

    @Override
    boolean bind(WeatherInfo info) {
        for (WeatherIndexBean index : info.indexes) {
            // valueV2 is used when it is non-empty; otherwise the value field is shown.
            String value = TextUtils.isEmpty(index.valueV2) ? index.value : index.valueV2;
            addRow(nonEmpty(index.name) + "：" + nonEmpty(value)
                    + (TextUtils.isEmpty(index.desc) ? "" : "  " + index.desc));
        }
        // An empty list returns false, so setData hides the card.
        return !info.indexes.isEmpty();
    }
}
