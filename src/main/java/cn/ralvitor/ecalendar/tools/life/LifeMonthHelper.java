/*
 * A stateless static helper; its result depends on the CalendarSettings switch, which is read on
 * every call.
 */
package cn.ralvitor.ecalendar.tools.life;

import cn.ralvitor.ecalendar.settings.CalendarSettings;

// 开关打开时，6月和11月返回7，其余原样返回
public class LifeMonthHelper {

    public static int adjustMonth(int month) {
        return ((month == 6 || month == 11) && CalendarSettings.isEnabled()) ? 7 : month;
    }

}
