/*
 * Represents one card in the calendar card list and turns its JSON object into a typed payload.
 * parseData copies the common fields, then picks the payload by module_type. Some types
 * deserialize the object's data text into a card bean through GsonUtils. Others ignore that text
 * and take locally built content from CalendarCardLoader. Every constant except "local_edit" has a
 * branch in the switch, and data ends up as an Object whose class depends on module_type.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.util.GsonUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardLoader;

import org.json.JSONObject;

public class CalendarCardBean {
    // 农历-宜忌
    public static final String SHOULD = "should";
    // 生肖-星座
    public static final String HOROSCOPE = "horoscope";
    // 限行
    public static final String LIMIT_LINE = "limit_line";
    // 话题
    public static final String TOPIC = "topic";
    // 资讯
    public static final String NEWS = "news";
    // 广告
    public static final String ADVERT = "dt_ad";
    // 今日（历史上的今天）
    public static final String HISTORY = "today_history";
    // 视频
    public static final String SMALL_VIDEOS = "small_videos";
    // 工具
    public static final String TOOLS = "dt_dex";
    // 小说
    public static final String NOVEL = "novel";
    // 日出日落
    public static final String SUN_MOON = "sun_moon";
    // 五日高温
    public static final String WEATHER_TREND = "day5_weather_trend";
    // 日志(app活动)
    public static final String ACTIVITY_REMIND = "activity";
    // 签文
    public static final String SIGN = "god_lot";
    // 节日节气
    public static final String FESTIVAL = "festival";
    // 编辑
    public static final String EDIT = "local_edit";
    // 日程提醒
    public static final String DATE_REMIND = "date_reminder";

    public int id;
    public String action_name;
    public String action_url;
    public String module_name;
    public String module_type;
    public String sub_module_name;

    /**
     * Payload whose class follows module_type, e.g. a CalendarCardAdBean for "dt_ad" or a
     * CalendarCardLimitBean for "limit_line". parseData does not clear it, so it keeps its earlier
     * value when the type is unknown, blocked or fails to parse.
     */
    public Object data;
    /**
     * parseData resets this to false, and nothing in this class sets it to true.
     */
    public boolean hasBindData = false;

    public void parseData(JSONObject obj) {
        try {
            // The flag is cleared before anything can throw, so it reads false after every parse,
            // even a failed one.
            hasBindData = false;
            id = obj.optInt("id");
            action_name = obj.optString("action_name");
            action_url = obj.optString("action_url");
            module_name = obj.optString("module_name");
            module_type = obj.optString("module_type");
            sub_module_name = obj.optString("sub_module_name");
            // org.json's optString returns the nested data as text, or "" when the key is absent.
            // That text is what the Gson branches parse. Among the loader branches, only the
            // activity branch uses it.
            String dataJson = obj.optString("data");
            // optString never yields null here, so the switch cannot throw on a missing type;
            // unmatched values such as "local_edit" reach default and leave data untouched.
            switch (module_type) {
                case CalendarCardBean.SHOULD:
                    // Almanac content comes from CalendarCardLoader rather than from the card's
                    // data text; the festival, sun-moon, weather-trend and date-reminder branches
                    // work the same way.
                    data = CalendarCardLoader.getDailyAlmanac();
                    break;
                case CalendarCardBean.HOROSCOPE:
                    data = GsonUtils.fromJson(dataJson, CalendarCardStarBean.class);
                    break;
                case CalendarCardBean.HISTORY:
                    data = GsonUtils.fromJson(dataJson, CalendarCardHistoryBean.class);
                    break;
                case CalendarCardBean.NEWS:
                    data = GsonUtils.fromJson(dataJson, CalendarCardNewsBean.class);
                    break;
                case CalendarCardBean.ADVERT:
                    data = GsonUtils.fromJson(dataJson, CalendarCardAdBean.class);
                    break;
                case CalendarCardBean.LIMIT_LINE:
                    data = GsonUtils.fromJson(dataJson, CalendarCardLimitBean.class);
                    break;
                case CalendarCardBean.NOVEL:
                    data = GsonUtils.fromJson(dataJson, CalendarCardNovelBean.class);
                    break;
                case CalendarCardBean.TOOLS:
                    // When CalendarUtils.isAdBlocked() is true, the tools card gets no payload,
                    // and neither does the lot card below, so data keeps its prior value.
                    if (!CalendarUtils.isAdBlocked()) {
                        data = GsonUtils.fromJson(dataJson, CalendarCardToolsBean.class);
                    }
                    break;
                case CalendarCardBean.SMALL_VIDEOS:
                    data = GsonUtils.fromJson(dataJson, CalendarCardVideoBean.class);
                    break;
                case CalendarCardBean.SIGN:
                    if (!CalendarUtils.isAdBlocked()) {
                        data = CalendarCardLoader.loadRandomRecord();
                    }
                    break;
                case CalendarCardBean.TOPIC:
                    data = GsonUtils.fromJson(dataJson, CalendarCardTopicBean.class);
                    break;
                case CalendarCardBean.FESTIVAL:
                    data = CalendarCardLoader.getUpcomingDates();
                    break;
                case CalendarCardBean.SUN_MOON:
                    data = CalendarCardLoader.getWeatherCard();
                    break;
                case CalendarCardBean.WEATHER_TREND:
                    data = CalendarCardLoader.getWeatherTrend();
                    break;
                case CalendarCardBean.DATE_REMIND:
                    data = CalendarCardLoader.getUpcomingNotices();
                    break;
                case CalendarCardBean.ACTIVITY_REMIND:
                    // Unlike the other loader branches, the activity list is built from the card's
                    // own data text.
                    data = CalendarCardLoader.parseActivities(dataJson);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, for instance from a null obj, is logged by message only. Fields
            // assigned before the failure keep their new values.
            Logger.log(e.getMessage());
        }
    }
}
