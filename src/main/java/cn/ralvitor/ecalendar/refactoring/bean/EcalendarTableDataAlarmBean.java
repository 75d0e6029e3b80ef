/*
 * Holds one alarm row from the shared calendar table, plus the state worked out for its next ring,
 * and keeps the row's extra JSON in a DataAlarmBean that is created on first use. applyExtraData
 * fills that bean and getDataStr serializes it back, and each creates an empty bean first if none
 * exists. parseSnoozeAtTime reads the snooze moment from otherData by itself, and getAlarmDesc
 * turns the inherited cycle and cycleWeek fields, together with the bean's holiday flags, into a
 * display label.
 */
package cn.ralvitor.ecalendar.refactoring.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class EcalendarTableDataAlarmBean extends EcalendarTableDataBean {
    /**
     * Next ring date and time; toString prints these under the names without the trailing 2.
     */
    public int nextYear2;
    public int nextMonth2;
    public int nextDate2;
    public int nextHour2;
    public int nextMinute2;
    public int jiangeDays = 0;//距下一次提醒的天数
    public String nextString = "";//下一次提醒时间的显示文本
    public long nextRemindTimeMills = 0;//下一次提醒时间的毫秒数
    public int alarmCount;
    public boolean isTodayAlarmButPassed = false;//今日的闹钟已经过了

    public boolean isSoozing = false;//是否处于贪睡状态，默认否
    public String snoozeAtTime = "";//贪睡时刻

    public DataAlarmBean dataAlarmBean;

    /**
     * Never works on a null bean: an empty DataAlarmBean is created first, so until applyExtraData
     * has run the result is that bean's default serialization.
     */
    public String getDataStr() {
        if (dataAlarmBean == null) {
            dataAlarmBean = new DataAlarmBean();
        }
        return dataAlarmBean.getDataStr();
    }

    @Override
    public void applyExtraData(String json) {
        if (dataAlarmBean == null) {
            dataAlarmBean = new DataAlarmBean();
        }
        dataAlarmBean.json2DataBean(json);
    }


    /**
     * Leaves snoozeAtTime at "0" when otherData is empty, is not valid JSON, or lacks the key; a
     * found value is stored as the string it is, not checked as a number.
     */
    public void parseSnoozeAtTime() {
        if (TextUtils.isEmpty(otherData)) {
            snoozeAtTime = "0";
        } else {
            snoozeAtTime = "0";
            try {
                JSONObject jsonObject = new JSONObject(otherData);
                if (jsonObject.has("snoozeAtTime")) {
                    snoozeAtTime = jsonObject.getString("snoozeAtTime");
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    @Override
    public String toString() {
        return "EcalendarTableDataAlarmBean{" +
                "nextYear=" + nextYear2 +
                ", nextMonth=" + nextMonth2 +
                ", nextDate=" + nextDate2 +
                ", nextHour=" + nextHour2 +
                ", nextMinute=" + nextMinute2 +
                ", jiangeDays=" + jiangeDays +
                ", nextString='" + nextString + '\'' +
                ", nextRemindTimeMills=" + nextRemindTimeMills +
                ", isTodayAlarmButPassed=" + isTodayAlarmButPassed +
                ", isSoozing=" + isSoozing +
                ", snoozeAtTime='" + snoozeAtTime + '\'' +
                ", dataAlarmBean=" + dataAlarmBean +
                '}';
    }
    /**
     * Picks a label from the alarm_select_new array: index 0 when there is no repeat, index 3
     * whenever a holiday-skip flag is set, index 1 for cycleWeek 127, index 2 for 124, and
     * otherwise a weekday list built from the bits of cycleWeek.
     */
    public String getAlarmDesc() {
        String alarmDescText;
        String[] alarmArray = ApplicationManager.appContext.getResources().getStringArray(R.array.alarm_select_new);
        if (cycle == 0 || cycleWeek == 0) {// 无重复
            alarmDescText = alarmArray[0];
        } else {
            boolean isSkipHoliday = false;//默认不跳过节假日
            if (dataAlarmBean != null) {
                // Either flag is enough; with no bean loaded the label falls through to the
                // cycleWeek cases. The holiday test comes first, so even cycleWeek 127 gets index
                // 3 when a flag is set.
                isSkipHoliday = dataAlarmBean.skip_holiday == 1 || dataAlarmBean.custom_skip_holidays == 1;
            }
            if (isSkipHoliday) {
                alarmDescText = alarmArray[3];
            } else if (cycleWeek == 127) {
                alarmDescText = alarmArray[1];
            } else if (cycleWeek == 124) {
                alarmDescText = alarmArray[2];
            } else {
                // cycleWeek is passed as its binary string, e.g. 5 gives "101", and CalendarUtils
                // formats those bits into weekday text; a one-character result gets the week
                // prefix below.
                String weekName = CalendarUtils.getWeekDaysText(CalendarUtils.formatWeekBits(Integer.toBinaryString(cycleWeek)));//星期几
                if (weekName.length() == 1) {//只有一天时加上星期前缀
                    weekName = ApplicationManager.appContext.getResources().getString(R.string.str_week) + weekName;
                }
                alarmDescText = weekName;
            }
        }
        return alarmDescText;
    }
}
