/*
 * Calendar table row shared by the event kinds, carrying event fields, reminder start and next
 * times, repeat settings and list-display state. The data moves three ways: through a Parcel,
 * where writeToParcel and the Parcel constructor must list the same fields in the same order;
 * through a short-keyed JSON string built by toJson and read by fromJson, which covers only a
 * subset of fields; and through a shallow clone. Display helpers turn the start fields into time,
 * date, lunar and weekday text, converting through CnNongLiManager when the event is lunar. equals
 * and hashCode depend on eventId alone.
 */
package cn.ralvitor.ecalendar.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/***********日历管理表，lineType=2表示生日，lineType=10表示文章******
 */
public class EcalendarTableDataBean implements Parcelable, Cloneable {

    /**
     * Always rebuilds the base class, so a subclass sent through a Parcel comes back as
     * EcalendarTableDataBean without its own fields.
     */
    public static final Creator<EcalendarTableDataBean> CREATOR =
        new Creator<EcalendarTableDataBean>() {

            @Override
            public EcalendarTableDataBean createFromParcel(Parcel source) {
                return new EcalendarTableDataBean(source);
            }

            @Override
            public EcalendarTableDataBean[] newArray(int size) {
                return new EcalendarTableDataBean[size];
            }
        };

    /******** 事件基本信息 *****/
    public int eventId = -1, isSync = 0;
    public long txTime = 0;
    /**
     * Subclass constructors overwrite this default; fromJson falls back to 2, not 1, when the key
     * is missing.
     */
    public int lineType = 1;

    public String serverId = "";
    public long updateTime;                                             //更新时间
    public int flag = 5;                                                //本地标记
    /** 事件标题 */
    public String title = "";
    public String subtitle = "";                                        //副标题
    public String extraTitle;
    /** 备注 */
    public String note = "";
    public String extraNote;
    /** 内容 */
    public String extraText = "";
    public int catId = -1;
    /** 是否需要提醒 */
    public int isRing = 2;
    /** 提示音地址 */
    public String ring = "";
    /**
     * Every date helper tests for exactly 1; any other value takes the lunar branch.
     */
    public int isNormal = 1;// 1公历，0农历
    /** 事件开始--年月日时分 */
    public int startYear;
    public int startMonth;
    public int startDate;
    public int startHour;
    public int startMinute;
    /** 提醒时间--年月日时分 */
    public int nextYear;
    public int nextMonth;
    public int nextDate;
    public int nextHour;
    public int nextMinute;
    /** 提醒提前时间 */
    public long advanceMillis = 0;
    /** 提醒循环 */
    public int cycle = 0;
    public int cycleWeek = 0;
    public String data = "";
    public String otherData = "";
    public long time = 0;
    public String tag = "";
    /**
     * Loaded from resources by the no-arg constructor and carried through the Parcel; getWeekText
     * reads indexes 0 (Sunday) to 6 (Saturday), so it needs at least seven entries.
     */
    private String[] weekNames;

    public boolean isLocked = false;   //是否加锁
    public boolean isHidden = false;   //是否隐藏
    public boolean isFavorite = false; //是否收藏

    public String extraJson = "";

    public int extInt = 0;                                              //扩展字段1
    /******** 重复事件字段 *****/
    public int repeatMode;                                              //重复模式
    public String repeatText = "";                                      //重复描述
    public boolean isRepeat;

    public int[] weekFlags;
    public boolean isWeekly;

    public boolean isMonthly;
    public boolean isYearly;

    public int subCatId = 0;
    /**
     * fromJson uses optInt for this key, so a JSON string without it sets 0 rather than keeping
     * 38.
     */
    public int formatVersion = 38;

    public int star;//星级标记
    public int remindOffset = -1;

    public boolean isTop;                      //是否置顶
    public String remark = "";
    public int sourceType = 1;
    public int version = 1;
    public String avatarUrl;
    public boolean isDone;    //是否完成

    public boolean isShare;    //是否分享
    public boolean isPublic;   //是否公开

    public String extJson = "";//扩展json
    public String linkUrl;//跳转链接

    public long createTime; //事件创建时间

    public boolean isVisible = true;//是否可见
    public boolean isEnabled = true;

    /**
     * A shallow copy: weekNames, weekFlags, dayFlags and other arrays stay shared with the
     * original. The catch cannot fire because the class implements Cloneable, so null is never
     * returned here.
     */
    @Override
    public Object clone() {
        EcalendarTableDataBean bean = null;
        try {
            bean = (EcalendarTableDataBean) super.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }

    public EcalendarTableDataBean() {
        super();
        // Needs ApplicationManager.appContext to be set before any bean is constructed, subclasses
        // included.
        weekNames = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * one on only one side shifts every later value. It does not run the no-arg constructor, so
     * weekNames comes from the Parcel, not from resources.
     */
    protected EcalendarTableDataBean(Parcel in) {
        eventId = in.readInt();
        serverId = in.readString();
        flag = in.readInt();
        isSync = in.readInt();
        txTime = in.readLong();
        lineType = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        note = in.readString();
        extraText = in.readString();
        catId = in.readInt();
        isRing = in.readInt();
        ring = in.readString();
        isNormal = in.readInt();
        startYear = in.readInt();
        startMonth = in.readInt();
        startDate = in.readInt();
        startHour = in.readInt();
        startMinute = in.readInt();
        nextYear = in.readInt();
        nextMonth = in.readInt();
        nextDate = in.readInt();
        nextHour = in.readInt();
        nextMinute = in.readInt();
        advanceMillis = in.readLong();
        cycle = in.readInt();
        cycleWeek = in.readInt();
        data = in.readString();
        otherData = in.readString();
        time = in.readLong();
        tag = in.readString();
        weekNames = in.createStringArray();
        isLocked = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
        extraJson = in.readString();
        remark = in.readString();
        extraTitle = in.readString();
        extraNote = in.readString();
        // level, weight, rank and dayFlags are declared near the end of the class but travel in
        // the middle of the Parcel sequence.
        level = in.readInt();
        weight = in.readInt();
        rank = in.readInt();
        avatarUrl = in.readString();
        linkUrl = in.readString();
        version = in.readInt();
        dayFlags = in.createIntArray();
        remindOffset = in.readInt();
        isRepeat = in.readByte() != 0;
        isWeekly = in.readByte() != 0;
        isMonthly = in.readByte() != 0;
        isYearly = in.readByte() != 0;
        subCatId = in.readInt();
        formatVersion = in.readInt();
        createTime = in.readLong();

        isVisible = in.readByte() != 0;
        isEnabled = in.readByte() != 0;
        repeatMode = in.readInt();
        repeatText = in.readString();
        isTop = in.readByte() != 0;
        sourceType = in.readInt();
        isShare = in.readByte() != 0;
        isPublic = in.readByte() != 0;
        extJson = in.readString();

        weekFlags = in.createIntArray();
        extInt = in.readInt();
        star = in.readInt();
        updateTime = in.readLong();

        isDone = in.readByte() != 0;
    }

    /**
     * 以当前时间5分钟后为开始时间，按提前秒数设置提醒时间
     */
    public void setAdvance(long milli, int cycle) {
        // Start is now plus five minutes; for example at 09:58:30 the start fields become 10:03.
        Calendar cur = Calendar.getInstance();
        cur.add(Calendar.MINUTE, 5);

        startYear = cur.get(Calendar.YEAR);
        startMonth = cur.get(Calendar.MONTH) + 1;
        startDate = cur.get(Calendar.DAY_OF_MONTH);
        startHour = cur.get(Calendar.HOUR_OF_DAY);
        startMinute = cur.get(Calendar.MINUTE);
        // Setting the same fields again leaves the current seconds and milliseconds in place, so
        // time still carries them.
        cur.set(startYear, startMonth - 1, startDate, startHour, startMinute);
        time = cur.getTimeInMillis();
        // The amount is applied as seconds: with milli 600 and a start of 10:03, the next fields
        // become 09:53. The cast to int limits the offset to the int range.
        cur.add(Calendar.SECOND, (int) -milli);
        nextYear = cur.get(Calendar.YEAR);
        nextMonth = cur.get(Calendar.MONTH) + 1;
        nextDate = cur.get(Calendar.DAY_OF_MONTH);
        nextHour = cur.get(Calendar.HOUR_OF_DAY);
        nextMinute = cur.get(Calendar.MINUTE);
        // Marks the bean with the same reminder and sync defaults that the field initialisers use,
        // whatever it held before.
        isRing = 2;
        advanceMillis = milli;
        this.cycle = cycle;
        flag = 5;
        isSync = 0;
    }

    /**
     * 获取时分字符串
     */
    public String getTimeText() {
        String time =
            CalendarUtils.formatTime(startHour, startMinute);
        return time;
    }

    /**
     * 获取年月日字符串
     */
    public String getDateText() {
        String dateText = "";
        // A Gregorian start is printed as stored; a lunar start is first converted to Gregorian so
        // both branches give year-month-day in the Gregorian calendar.
        if (isNormal == 1) {
            dateText = startYear + "-" + CalendarUtils.formatTwoDigits(startMonth)
                + "-" + CalendarUtils.formatTwoDigits(startDate);
        } else {
            CnNongLiManager manager = new CnNongLiManager();
            // Result indexes 0, 1 and 2 are read as the Gregorian year, month and day and narrowed
            // from long to int.
            long[] nongliDates = manager.nongliToGongli(startYear, startMonth, startDate, false);
            dateText = (int) nongliDates[0] + "-"
                + CalendarUtils.formatTwoDigits((int) nongliDates[1]) + "-" + CalendarUtils
                .formatTwoDigits((int) nongliDates[2]);
        }
        return dateText;
    }

    /**
     * 获取农历月日字符串
     */
    public String getLunarText() {
        String lunarText = "";
        if (isNormal == 1) {
            CnNongLiManager manager = new CnNongLiManager();
            long[] nonglidata = manager.calGongliToNongli(startYear, startMonth, startDate);
            // Index 6 equal to 1 adds the R.string.run prefix; months and days are 1-based, so
            // month 1 and day 15 read lunarMonth[0] and lunarDate[14].
            if (nonglidata[6] == 1) {
                lunarText = ApplicationManager.appContext.getResources().getString(R.string.run)
                    + CnNongLiManager.lunarMonth[(int) nonglidata[1] - 1]
                    + CnNongLiManager.lunarDate[(int) nonglidata[2] - 1];
            } else {
                lunarText = CnNongLiManager.lunarMonth[(int) nonglidata[1] - 1]
                    + CnNongLiManager.lunarDate[(int) nonglidata[2] - 1];
            }
        } else {
            // A lunar start is converted to Gregorian and back so the text comes from the
            // converter rather than from the stored fields. This branch never adds the index-6
            // prefix.
            CnNongLiManager manager = new CnNongLiManager();
            long[] nongliDates = manager.nongliToGongli(startYear, startMonth, startDate, false);
            nongliDates = new CnNongLiManager().calGongliToNongli((int) nongliDates[0], (int) nongliDates[1],
                (int) nongliDates[2]);
            lunarText = CnNongLiManager.lunarMonth[(int) nongliDates[1] - 1]
                + CnNongLiManager.lunarDate[(int) nongliDates[2] - 1];
        }
        return lunarText;
    }

    /*   *获取星期几   */
    public String getWeekText(int curY, int curM, int curD) {
        CnNongLiManager manager;
        String weekText = "";
        Calendar curC = Calendar.getInstance();
        // A year of 0 means no date was given, and the empty text is returned without touching the
        // calendar.
        if (curY == 0) {
            return weekText;
        }
        // Gregorian events use the date passed in; lunar events ignore curY, curM and curD and use
        // their own start date converted to Gregorian.
        if (isNormal == 1) {
            curC.set(curY, curM - 1, curD, startHour, startMinute);
        } else {
            manager = new CnNongLiManager();
            long[] nongliDates = manager.nongliToGongli(startYear, startMonth, startDate, false);
            curC.set((int) nongliDates[0], (int) nongliDates[1] - 1, (int) nongliDates[2],
                startHour, startMinute);
        }

        // DAY_OF_WEEK runs from SUNDAY as 1 to SATURDAY as 7, so each branch reads weekNames at
        // that value minus one; Wednesday, value 4, gives weekNames[3].
        int week = curC.get(Calendar.DAY_OF_WEEK);
        if (week == Calendar.SUNDAY) {
            weekText = weekNames[0];
        } else if (week == Calendar.MONDAY) {
            weekText = weekNames[1];
        } else if (week == Calendar.TUESDAY) {
            weekText = weekNames[2];
        } else if (week == Calendar.WEDNESDAY) {
            weekText = weekNames[3];
        } else if (week == Calendar.THURSDAY) {
            weekText = weekNames[4];
        } else if (week == Calendar.FRIDAY) {
            weekText = weekNames[5];
        } else if (week == Calendar.SATURDAY) {
            weekText = weekNames[6];
        }
        return weekText;
    }

    /**
     * Writes only the core event, start, next, reminder and repeat fields plus subCatId,
     * formatVersion and star; subtitle, tag, the flags and the display fields are not included. On
     * failure the JSON built so far is returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {

            json.put("id", eventId);
            json.put("sid", serverId);
            json.put("flag", flag);
            json.put("isSyn", isSync);
            json.put("tx", txTime);
            json.put("lineType", lineType);
            json.put("title", title);
            json.put("note", note);
            json.put("catId", catId);
            json.put("isRing", isRing);
            json.put("ring", ring);
            json.put("isNormal", isNormal);
            json.put("syear", startYear);
            json.put("smonth", startMonth);
            json.put("sdate", startDate);
            json.put("shour", startHour);
            json.put("sminute", startMinute);
            json.put("nyear", nextYear);
            json.put("nmonth", nextMonth);
            json.put("ndate", nextDate);
            json.put("nhour", nextHour);
            json.put("nminute", nextMinute);
            json.put("advance", advanceMillis);
            json.put("cycle", cycle);
            json.put("cycleWeek", cycleWeek);
            json.put("data", data);
            json.put("otherData", otherData);
            json.put("time", time);
            json.put("sub_catid", subCatId);
            json.put("format_versioncode", formatVersion);
            json.put("star", star);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json.toString();
    }

    /**
     * Null or empty input leaves the bean unchanged. Every listed key is assigned even when
     * absent, using its fallback, so {"title":"A"} yields eventId -1, lineType 2, catId 0, isRing
     * 0, isNormal 0 and formatVersion 0. A value of the wrong type throws inside the try, and
     * fields assigned before it keep their new values.
     */
    public void fromJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(str);
            eventId = json.has("id") ? json.getInt("id") : -1;
            serverId = json.has("sid") ? json.getString("sid") : "";
            flag = json.has("flag") ? json.getInt("flag") : 5;
            isSync = json.has("isSyn") ? json.getInt("isSyn") : 0;
            txTime = json.has("tx") ? json.getLong("tx") : 0;
            lineType = json.has("lineType") ? json.getInt("lineType") : 2;
            title = json.has("title") ? json.getString("title") : "";
            note = json.has("note") ? json.getString("note") : "";
            catId = json.has("catId") ? json.getInt("catId") : 0;
            isRing = json.has("isRing") ? json.getInt("isRing") : 0;
            ring = json.has("ring") ? json.getString("ring") : "";
            isNormal = json.has("isNormal") ? json.getInt("isNormal") : 0;
            startYear = json.has("syear") ? json.getInt("syear") : 0;
            startMonth = json.has("smonth") ? json.getInt("smonth") : 0;
            startDate = json.has("sdate") ? json.getInt("sdate") : 0;
            startHour = json.has("shour") ? json.getInt("shour") : 0;
            startMinute = json.has("sminute") ? json.getInt("sminute") : 0;
            nextYear = json.has("nyear") ? json.getInt("nyear") : 0;
            nextMonth = json.has("nmonth") ? json.getInt("nmonth") : 0;
            nextDate = json.has("ndate") ? json.getInt("ndate") : 0;
            nextHour = json.has("nhour") ? json.getInt("nhour") : 0;
            nextMinute = json.has("nminute") ? json.getInt("nminute") : 0;
            advanceMillis = json.has("advance") ? json.getLong("advance") : 0;
            cycle = json.has("cycle") ? json.getInt("cycle") : 0;
            cycleWeek = json.has("cycleWeek") ? json.getInt("cycleWeek") : 0;
            data = json.has("data") ? json.getString("data") : "";
            otherData = json.has("otherData") ? json.getString("otherData") : "";
            time = json.has("time") ? json.getLong("time") : 0;
            // Unlike the keys above, these three use optInt, so a missing or non-numeric value
            // gives 0 instead of aborting the parse.
            subCatId = json.optInt("sub_catid");
            formatVersion = json.optInt("format_versioncode");
            star = json.optInt("star", 0);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 给json串添加字段，jsonExtKey为0时添加snoozeAtTime，为1时添加shareUrl
     *
     * @return json串
     */
    public static String addJsonField(String value, String json, int jsonExtKey) {
        // Only 0 and 1 choose a key name.
        String key = "";
        switch (jsonExtKey) {
            case 0:
                key = "snoozeAtTime";
                break;
            case 1:
                key = "shareUrl";
                break;
        }
        // json must be non-null because trim is called on it; blank or whitespace-only input
        // builds a new object holding only the added key.
        if (TextUtils.isEmpty(json.trim())) {
            JSONObject j = new JSONObject();
            try {
                j.put(key, value);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return j.toString();
        } else {
            try {
                JSONObject j = new JSONObject(json);
                // An existing key with the same name is replaced by put, and other fields are
                // kept.
                j.put(key, value);
                return j.toString();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Reached only when json fails to parse, so an empty string signals that failure.
        return "";
    }

    /**
     * The base class ignores extJson; subclasses that store extra data override this.
     */
    public void applyExtraData(String extJson) {
        //This is to be overridden by a child class
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two beans match when they are of the exact same runtime class and share eventId; all other
     * fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EcalendarTableDataBean that = (EcalendarTableDataBean) o;

        if (eventId != that.eventId) {
            return false;
        }
        return true;
    }

    /**
     * Consistent with equals, since both use eventId alone.
     */
    @Override
    public int hashCode() {
        return eventId;
    }

    /**
     * 两个事件是否一样
     * @param isContainsData 是否同时比较data
     */
    public static boolean isSameEvent(EcalendarTableDataBean oldData,
                                      EcalendarTableDataBean newData, boolean isContainsData) {
        // Compares title, start year, month and day and note, plus data when isContainsData is
        // true; times are ignored. oldData's title, note and, when compared, data must be
        // non-null, because equals is called on them.
        if (isContainsData) {
            if (oldData.title.equals(newData.title) &&
                oldData.startYear == newData.startYear &&
                oldData.startMonth == newData.startMonth && oldData.startDate == newData.startDate
                && oldData.note.equals(newData.note) &&
                oldData.data.equals(newData.data)) {
                return true;
            }
        } else {
            if (oldData.title.equals(newData.title) &&
                oldData.startYear == newData.startYear &&
                oldData.startMonth == newData.startMonth && oldData.startDate == newData.startDate
                && oldData.note.equals(newData.note)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order here is the contract for the Parcel constructor; any new field must be added at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventId);
        dest.writeString(this.serverId);
        dest.writeInt(this.flag);
        dest.writeInt(this.isSync);
        dest.writeLong(this.txTime);
        dest.writeInt(this.lineType);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.note);
        dest.writeString(this.extraText);
        dest.writeInt(this.catId);
        dest.writeInt(this.isRing);
        dest.writeString(this.ring);
        dest.writeInt(this.isNormal);
        dest.writeInt(this.startYear);
        dest.writeInt(this.startMonth);
        dest.writeInt(this.startDate);
        dest.writeInt(this.startHour);
        dest.writeInt(this.startMinute);
        dest.writeInt(this.nextYear);
        dest.writeInt(this.nextMonth);
        dest.writeInt(this.nextDate);
        dest.writeInt(this.nextHour);
        dest.writeInt(this.nextMinute);
        dest.writeLong(this.advanceMillis);
        dest.writeInt(this.cycle);
        dest.writeInt(this.cycleWeek);
        dest.writeString(this.data);
        dest.writeString(this.otherData);
        dest.writeLong(this.time);
        dest.writeString(this.tag);
        dest.writeStringArray(this.weekNames);
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.extraJson);
        dest.writeString(this.remark);
        dest.writeString(this.extraTitle);
        dest.writeString(this.extraNote);
        dest.writeInt(this.level);
        dest.writeInt(this.weight);
        dest.writeInt(this.rank);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.linkUrl);
        dest.writeInt(this.version);
        dest.writeIntArray(this.dayFlags);
        dest.writeInt(this.remindOffset);
        dest.writeByte(this.isRepeat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWeekly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMonthly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isYearly ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subCatId);
        dest.writeInt(this.formatVersion);
        dest.writeLong(this.createTime);
        dest.writeByte(this.isVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.repeatMode);
        dest.writeString(this.repeatText);

        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sourceType);
        dest.writeByte(this.isShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPublic ? (byte) 1 : (byte) 0);
        dest.writeString(this.extJson);
        dest.writeIntArray(this.weekFlags);
        dest.writeInt(this.extInt);
        dest.writeInt(this.star);
        dest.writeLong(this.updateTime);
        dest.writeByte(this.isDone ? (byte) 1 : (byte) 0);
    }

    public int level;
    public int weight;
    public int rank;

    public int[] dayFlags;

    /******** 读取时算出、不入库的字段 *****/
    public boolean isAllDay;                   //是否全天
    public int isLeapMonth;                    //农历闰月，1为闰月
    public int[] lunarDateParts;               //存储的农历年月日
    public int[] nextOccurrence;               //下次发生：[相隔天数, 年, 月, 日, ...]
    public int nextOffset;                     //距下次发生的天数
    public String location;
    public boolean isSysCalendar;              //来自系统日历
    public boolean isReadOnly;
    public String dateKey;
    public String dateTimeText;
    public String lunarText;
    public int lunarCode;                      //农历日
    public int advanceUnit;
    /******** 列表显示用 *****/
    public int itemType;
    public int rowType;
    public int itemState;
    public int itemStyle;
    public int displayType;
    public int cellStyle;
    public int dateMode;
    public int statusFlag;
    public int moduleType;
    public int yearFlag;
    public int headerFlag;
    public int headerYear;
    public int headerMonth;
    public boolean isFutureNotice;
    public boolean showBottomLine;
    public boolean showDivider;
    public boolean isGroupEnd;
    public boolean isAscending;
    public boolean isEmptyItem;
    public boolean isRecent;
    public boolean isRecord;
    public boolean isSearchResult;
    public boolean isToday;
    public boolean pastShown;
}
