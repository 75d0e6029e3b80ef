/*
 * Static loaders build the data for individual calendar cards: parsed activity lists, a
 * once-per-day random slip, upcoming holidays and events, the current two-hour period's almanac,
 * current weather with moon phase, the forecast trend, and upcoming reminders. Each method stands
 * alone and reads from application singletons, the almanac and calendar databases, preferences or
 * the cached weather info. The class has no fields. Only loadRandomRecord writes: it saves the
 * day's slip id and time to preferences and, on a new day, a record to CalendarDatabase.
 */
package cn.ralvitor.ecalendar.module.calendar.component.card;

import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.QianData;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardActivityBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardTrendBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardWeatherBean;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.GanZhiUtil;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacCalculator;
import cn.ralvitor.ecalendar.tools.almanac.LunarNameTables;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.bean.LifeCardBean;
import cn.ralvitor.ecalendar.tools.record.RecordItemData;
import cn.ralvitor.ecalendar.tools.record.RecordListBuilder;
import cn.ralvitor.ecalendar.tools.wongtaisin.WongTaiSinRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarCardLoader {

    /**
     * Returns null for empty input and an empty bean when activity_list is absent. LifeCardBean
     * parses each array entry, and only its first item is kept, wrapped as a LifeItem of type 9.
     * Parse errors are swallowed: invalid JSON gives null, and a later failure keeps the entries
     * added before it.
     */
    public static CalendarCardActivityBean parseActivities(String jsonData){
        if(StringUtils.isEmptyOrNull(jsonData)){
            return null;
        }
        CalendarCardActivityBean cardData = null;
        try {
            JSONObject obj = new JSONObject(jsonData);
            cardData = new CalendarCardActivityBean();
            JSONArray array = obj.optJSONArray("activity_list");
            int length = array != null ? array.length() : 0;
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                LifeItem lifeItem = new LifeItem();
                LifeCardBean cardBean = new LifeCardBean();
                cardBean.parse(object, true);
                lifeItem.data = cardBean.items.get(0);
                lifeItem.type = 9;
                cardData.getActivity_list().add(lifeItem);
            }
        }catch (Exception e){}
        return cardData;
    }

    /**
     * 加载黄道仙签-当天随机签
     * 获得签的规则：一天签是一样的，不同天签不一样
     */
    public static QianData loadRandomRecord(){
        AppPreferences pref = AppPreferences.getInstance(ApplicationManager.appContext);
        long timeStamp = pref.getHuangDaXianQianTime();
        int id;
        // A stored timestamp from today reuses the stored id, so repeated calls on one day return
        // the same slip; otherwise a new id is drawn.
        if (CalendarUtils.isToday(timeStamp)) {
            id = pref.getHuangDaXianQianId();
        } else {
            //当天的签只抽一次，缓存到本地
            Random rand = new Random();
            // nextInt(100) yields 0 to 99, so ids run from 1 to 100.
            id = rand.nextInt(100)+1;
        }

        QianData qianData = null;
        // A null cursor or no matching row leaves the result null and skips every preference
        // write.
        Cursor c = AlmanacDatabase.getInstance(ApplicationManager.appContext).getXianQianCursor("" + id);
        if (c != null) {
            if (c.moveToFirst()) {
                qianData = new QianData();
                qianData.number = c.getString(2);
                qianData.level = c.getString(3);
                qianData.topic = c.getString(4);
                qianData.poem = c.getString(5);
                qianData.explanation = c.getString(6);
                // Columns 7 through 16 fill the ten detail slots in order.
                qianData.details[0] = c.getString(7);
                qianData.details[1] = c.getString(8);
                qianData.details[2] = c.getString(9);
                qianData.details[3] = c.getString(10);
                qianData.details[4] = c.getString(11);
                qianData.details[5] = c.getString(12);
                qianData.details[6] = c.getString(13);
                qianData.details[7] = c.getString(14);
                qianData.details[8] = c.getString(15);
                qianData.details[9] = c.getString(16);
                qianData.id = id;

                WongTaiSinRecord recordBean = WongTaiSinRecord.fromQianData(qianData);
                // Only a newly drawn slip is saved, so loading again on the same day adds no
                // second record.
                if (!CalendarUtils.isToday(timeStamp)) {
                    CalendarDatabase.getInstance(ApplicationManager.appContext).saveWongTaiSinRecord(recordBean);
                }

                // Both id/time pairs are refreshed on every successful load, even when today's id
                // is reused.
                long curTime = System.currentTimeMillis();
                // 存储用户id
                pref.setUserHuangDaXianQianId(id);
                pref.setUserHuangDaXianQianTime(curTime);
                // 存储最近生成签的id和时间
                pref.setHuangDaXianQianId(id);
                pref.setHuangDaXianQianTime(curTime);
            }
            c.close();
        }
        return qianData;
    }

    /**
     * 获取最近距离今天的日子
     */
    public static ArrayList getUpcomingDates(){
        ArrayList<EcalendarTableDataBean> eventList = CalendarDatabase.getInstance(ApplicationManager.appContext).getTableDataList();
        ArrayList<NationalHolidayBean> holidayBeans = HolidayManager.loadNationalHolidays(ApplicationManager.appContext);
        // Returns null unless both lists load and at least 8 stored events exist.
        if(eventList == null) return null;
        if(holidayBeans == null) return null;
        if(eventList.size() < 8) return null;

        ArrayList dataList = new ArrayList<>();
        // The set calls below change only year, month and day, so each date keeps the current time
        // of day; an entry dated today equals curTime and counts as upcoming.
        Calendar calendar = Calendar.getInstance();
        long curTime = calendar.getTimeInMillis();


        // Keeps at most 4 holidays: past ones are skipped, and once four are held the loop stops
        // at the next future one.
        for (NationalHolidayBean bean: holidayBeans){
            calendar.set(bean.y, bean.m - 1, bean.d);
            if(calendar.getTimeInMillis() < curTime){
                continue;
            } else if(dataList.size() < 4){
                dataList.add(bean);
            }else {
                break;
            }
        }

        // Future events fill the list up to 8 entries in total, e.g. with 3 holidays held the
        // first 5 future events are added.
        for (int i = 0; i < eventList.size(); i++) {
            EcalendarTableDataBean bean = eventList.get(i);
            calendar.set(bean.startYear, bean.startMonth - 1, bean.startDate);
            if (calendar.getTimeInMillis() >= curTime) {
                if (dataList.size() < 8) {
                    dataList.add(bean);
                } else {
                    break;
                }
            }
        }
        // Remaining slots take the leading system events without a date check, e.g. 6 entries so
        // far adds at most 2.
        ArrayList systemEventList = CalendarUtils.getSystemEventList();
        if(dataList.size() < 8 && systemEventList != null ){
            int missingCount = 8 - dataList.size();
            for (int i = 0; i < missingCount && i < systemEventList.size(); i++) {
                dataList.add(systemEventList.get(i));
            }
        }


        //按照时间排序
        Collections.sort(dataList, (o1, o2) -> {
            long time1 = 0;
            long time2 = 0;
            if(o1 instanceof EcalendarTableDataBean){
                EcalendarTableDataBean bean1 = (EcalendarTableDataBean) o1;
                calendar.set(bean1.startYear, bean1.startMonth - 1, bean1.startDate);
                time1 = calendar.getTimeInMillis();
            }else if(o1 instanceof NationalHolidayBean){
                NationalHolidayBean bean1 = (NationalHolidayBean) o1;
                calendar.set(bean1.y, bean1.m - 1, bean1.d);
                time1 = calendar.getTimeInMillis();
            }
            if(o2 instanceof EcalendarTableDataBean){
                EcalendarTableDataBean bean2 = (EcalendarTableDataBean) o2;
                calendar.set(bean2.startYear, bean2.startMonth - 1, bean2.startDate);
                time2 = calendar.getTimeInMillis();
            }else if(o2 instanceof NationalHolidayBean){
                NationalHolidayBean bean2 = (NationalHolidayBean) o2;
                calendar.set(bean2.y, bean2.m - 1, bean2.d);
                time2 = calendar.getTimeInMillis();
            }
            if (time1 > time2){
                return 1;
            }else {
                return -1;
            }
        });

        return dataList;
    }

    public static AlmanacBean getDailyAlmanac() {
        AlmanacBean bean = new AlmanacBean();
        // The index of the current two-hour period selects both its name from the string array and
        // that period's entry in the day's cyclical list.
        int index = GanZhiUtil.getCurrentShiChenIndex();
        Calendar ca = Calendar.getInstance();
        String shichenStringList[] = ApplicationManager.appContext.getResources().getStringArray(R.array.str_shichen_array);
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        CnNongLiManager nongLiManager = new CnNongLiManager();

        // tarr[0] is the period's cyclical number and tarr[1] its luck type.
        int[] tarr = (int[]) nongLiManager.calDayTimeCyclical(year, month, day).get(index);


        long[] gongli2nongli = nongLiManager.calGongliToNongli(year, month, day);

        AlmanacDatabase db = AlmanacDatabase.getInstance(ApplicationManager.appContext);
        AlmanacCalculator almanacCalculator = AlmanacCalculator.getInstance();


        bean.time = shichenStringList[index];
        // The stem and branch come from tarr[0] modulo 10 and modulo 12, e.g. 13 selects
        // tianGan[3] and diZhi[1].
        String shicheng = LunarNameTables.tianGan[tarr[0] % 10] + LunarNameTables.diZhi[tarr[0] % 12];
        bean.lunarDate = shicheng + '\uE6C6';

        bean.luckType = tarr[1];
        bean.chong = nongLiManager.calChongSha(tarr[0]);
        // The description is split on '&', and its first four parts are joined with a space after
        // each, including the last.
        String strArr[] = almanacCalculator.getHourDescription(tarr[0]).split("&");
        bean.zhuShen = strArr[0] + " " + strArr[1] + " " + strArr[2] + " " + strArr[3] + " ";

        // Element 5 of the converted lunar date, with the period index, selects the favorable and
        // unfavorable entries; an empty one falls back to the zanwu string.
        String[] yiUarr = db.getHourFortune((int) gongli2nongli[5], index);
        if (TextUtils.isEmpty(yiUarr[0])) {
            bean.yi = ApplicationManager.appContext.getString(R.string.zanwu);
        } else {
            bean.yi = yiUarr[0];
        }
        if (TextUtils.isEmpty(yiUarr[1])) {
            bean.ji = ApplicationManager.appContext.getString(R.string.zanwu);
        } else {
            bean.ji = yiUarr[1];
        }
        return bean;
    }

    /**
     * 获取实况天气+月相数据
     */
    public static CalendarCardWeatherBean getWeatherCard(){
        CalendarCardWeatherBean bean = new CalendarCardWeatherBean();
        WeatherInfo weatherInfo = ApplicationManager.getInstance().getWeatherInfo();
        // Without cached weather or a 15-day forecast, an empty bean is returned.
        if (weatherInfo == null || weatherInfo.forecast15 == null) {
            return bean;
        }
        int index = weatherInfo.getCurrentIndex();
        // An index out of range, including -1, leaves weatherBean null.
        if (index >= 0 && index < weatherInfo.forecast15.size()) {
            bean.weatherBean = weatherInfo.forecast15.get(index);
        }
        // A selected moon phase wins; otherwise the first phase marked as today is used, and if
        // there is none weatherMoonBean stays null.
        if(weatherInfo.selectedMoon == null){
            for (WeatherMoonBean moonBean:weatherInfo.moonPhases) {
                if(moonBean.isToday()){
                    bean.weatherMoonBean = moonBean;
                    break;
                }
            }
        }else {
            bean.weatherMoonBean = weatherInfo.selectedMoon;
        }
        return bean;
    }

    /**
     * 获取天气预报趋势
     */
    public static CalendarCardTrendBean getWeatherTrend(){
        CalendarCardTrendBean bean = new CalendarCardTrendBean();
        WeatherInfo weatherInfo = ApplicationManager.getInstance().getWeatherInfo();
        if (weatherInfo == null || weatherInfo.forecast15 == null) {
            return bean;
        }
        bean.weatherBean = weatherInfo;
        bean.weatherList = new ArrayList<>();
        int index = weatherInfo.getCurrentIndex();
        // Index -1 keeps the whole forecast; otherwise the list starts at the current day, e.g.
        // index 2 of 15 entries keeps the last 13.
        if(index == -1){
            bean.weatherList.addAll(weatherInfo.forecast15);
        }else {
            bean.weatherList.addAll(weatherInfo.forecast15.subList(index, weatherInfo.forecast15.size()));
        }
        return bean;
    }

    /**
     * 获取最近要做的事情
     */
    public static ArrayList getUpcomingNotices(){
        ArrayList<RecordItemData> dataList = new ArrayList<>();
        ArrayList<EcalendarTableDataBean> tableDatas = new ArrayList<>();
        ArrayList<EcalendarNoticeLightBean> resultList = new ArrayList<>();
        ArrayList tmpList = new ArrayList();
        RecordListBuilder builder = new RecordListBuilder(ApplicationManager.appContext);
        // Reminders come from the notice items that RecordListBuilder loads into dataList.
        builder.loadNoticeItems(dataList);
        if (!dataList.isEmpty()) {
            for (RecordItemData recordItemData : dataList) {
                if (recordItemData != null && recordItemData.tableData != null) {
                    // Only sub-categories 1003, 1004 and 1005 pass; all other items are dropped.
                    if (recordItemData.tableData.subCatId == 1003
                            || recordItemData.tableData.subCatId == 1004
                            || recordItemData.tableData.subCatId == 1005) {
                        tableDatas.add(recordItemData.tableData);
                    }
                }
            }
        }

        for (EcalendarTableDataBean bean : tableDatas) {
            // Only EcalendarNoticeLightBean instances carry the second start fields read below.
            if(bean instanceof EcalendarNoticeLightBean){
                EcalendarNoticeLightBean tmpBean = (EcalendarNoticeLightBean) bean;
                tmpList.add(tmpBean);
            }
        }


        int size = tmpList.size();
        for (int i = 0; i < size; i++) {
            EcalendarNoticeLightBean bean = (EcalendarNoticeLightBean) tmpList.get(i);
            Calendar calendar = Calendar.getInstance();
            long timeStamp = 0;
            if(bean.subCatId == 1003) {
                // For 1003, isNormal 1 uses the start fields as a Gregorian date directly. Any
                // other value treats them as a lunar date, which nongliToGongli converts with
                // ringOn as its fourth argument. Seconds are set to 0.
                if (bean.isNormal == 1) {
                    calendar.set(bean.startYear2, bean.startMonth2 - 1, bean.startDate2, bean.startHour2, bean.startMinute2, 0);
                } else {
                    CnNongLiManager nongLiManager = new CnNongLiManager();
                    long[] lunarDate = nongLiManager.nongliToGongli(bean.startYear2, bean.startMonth2, bean.startDate2, bean.ringOn);
                    calendar.set((int) lunarDate[0], (int) lunarDate[1] - 1, (int) lunarDate[2], bean.startHour2, bean.startMinute2, 0);
                }
                timeStamp = calendar.getTimeInMillis();
            } else if(bean.subCatId == 1004 || bean.subCatId == 1005){
                // For 1004 and 1005, the lunarYear, lunarMonth and lunarDate fields and the start
                // hour and minute are joined without padding and parsed with the yyyy-MM-dd HH:mm
                // pattern.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                timeStamp =  DateUtil.parseTimeWithFormat(bean.lunarYear + "-" + bean.lunarMonth + "-" + bean.lunarDate + " " + bean.startHour2 +":" + bean.startMinute2, format);
            }
            // A time equal to now counts as upcoming; results keep input order, with no sorting.
            if(timeStamp >= System.currentTimeMillis() ){
                resultList.add(bean);
            }
        }

        return resultList;
    }
}
