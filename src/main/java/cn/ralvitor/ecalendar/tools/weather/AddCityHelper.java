package cn.ralvitor.ecalendar.tools.weather;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;

/**
 * Follows up a city added on the city page: while the app has no weather city yet (the key is
 * still "default"), the new city becomes it, so the calendar and widgets show its weather.
 */
public class AddCityHelper {

    public static void onCityAdded(String cityName, String cityKey) {
        if (TextUtils.isEmpty(cityKey)) {
            return;
        }
        AppSettings settings = AppSettings.getInstance(ApplicationManager.appContext);
        if ("default".equals(settings.getCityKey()) || TextUtils.isEmpty(settings.getCityKey())) {
            settings.setCityInfo(cityName, cityKey, "");
        }
    }
}
