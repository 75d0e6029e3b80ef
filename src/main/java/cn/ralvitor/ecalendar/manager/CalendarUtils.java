package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.bean.DateBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.DataLoader;
import cn.ralvitor.ecalendar.common.ChannelUtils;
import cn.ralvitor.ecalendar.common.JieqiPreferences;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.widget.LoadingDialog;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.SysCalendarDataBean;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The app's shared helpers: screen units, toasts, two-digit and date text, lunar text (through
 * {@link CnNongLiManager}), logging, keyboard, network and device parameters, digests, view
 * backgrounds, link dispatch and the stored account and ad gates.
 */
public class CalendarUtils {
    private static final String TAG = "ECalendar";

    /** Log output; ApplicationManager switches both off for release runs. */
    public static boolean showLog = true;
    public static boolean isDebug = false;
    /** First and last year the lunar table covers. */
    public static final int minYear = 1900;
    public static final int maxYear = 2100;
    /** Image widths the image server serves, smallest first. */
    public static final int[] imageSizes = {80, 160, 240, 320, 480, 640, 720, 1080};
    /** Links in the app's own scheme. */
    public static final String appSchemePrefix = "zhwnl://";

    /** Day names in the order of a weekday mask's characters, Monday first. */
    static final String[] WEEK_SHORT = {"一", "二", "三", "四", "五", "六", "日"};
    private static final String[] ASTRO_NAMES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    private static final String[] ASTRO_RANGES = {"3.21-4.19", "4.20-5.20", "5.21-6.21", "6.22-7.22",
            "7.23-8.22", "8.23-9.22", "9.23-10.23", "10.24-11.22", "11.23-12.21", "12.22-1.19",
            "1.20-2.18", "2.19-3.20"};
    /** First day of each sign, in the order of ASTRO_NAMES. */
    private static final int[][] ASTRO_STARTS = {{3, 21}, {4, 20}, {5, 21}, {6, 22}, {7, 23}, {8, 23},
            {9, 23}, {10, 24}, {11, 23}, {12, 22}, {1, 20}, {2, 19}};
    private static final String[] CN_NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    // ---------------------------------------------------------------- screen units

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dipToPx(context, 25);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int measureTextWidth(Paint paint, String text) {
        return (int) (paint.measureText(text) + 0.5f);
    }

    public static boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return x >= loc[0] && x <= loc[0] + view.getWidth() && y >= loc[1] && y <= loc[1] + view.getHeight();
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setButtonSize(View view, int radius, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
        setRoundBackground(view, radius, ThemeColors.themeColor, ThemeColors.themeColor);
    }

    // ---------------------------------------------------------------- toasts and dialogs

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    /** Error text for EditText.setError, coloured so it reads on any theme. */
    public static CharSequence formatErrorText(Context context, int resId) {
        String text = context.getString(resId);
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static LoadingDialog createLoadingDialog(Activity activity, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setLoadingText(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** The system page of this app's notification settings. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        startIntent(context, intent);
    }

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) ApplicationManager.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    // ---------------------------------------------------------------- logging

    public static void log(String msg) {
        if (showLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (showLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String key, String msg) {
        log(tag, key + ":" + msg);
    }

    /** The dev_debug request parameter: 1 in debug runs, else 0. */
    public static int getDevDebugFlag() {
        return isDebug ? 1 : 0;
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(EditText edit) {
        if (edit == null) {
            return;
        }
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---------------------------------------------------------------- numbers and text

    /** 5 gives "05", 12 gives "12". */
    public static String formatTwoDigits(int value) {
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }

    /** 3 gives "三", 12 gives "十二", 25 gives "二十五". */
    public static String numberToText(int value) {
        if (value < 0) {
            return String.valueOf(value);
        }
        if (value <= 10) {
            return CN_NUMBERS[value];
        }
        if (value < 20) {
            return "十" + CN_NUMBERS[value % 10];
        }
        if (value < 100) {
            return CN_NUMBERS[value / 10] + "十" + (value % 10 == 0 ? "" : CN_NUMBERS[value % 10]);
        }
        return String.valueOf(value);
    }

    public static String getChineseMonth(int month) {
        return numberToText(month);
    }

    /** Counts above 9999 in units of ten thousand, e.g. 12345 gives "1.2万". */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        long tenth = count / 1000;
        return (tenth % 10 == 0 ? String.valueOf(tenth / 10) : (tenth / 10) + "." + (tenth % 10)) + "万";
    }

    /** Milliseconds as m:ss. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return (seconds / 60) + ":" + formatTwoDigits((int) (seconds % 60));
    }

    /** The text with line breaks flattened and surrounding blanks trimmed. */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r", "").replace("\n", " ").trim();
    }

    /** The text of a note title, without the source tag some titles carry after "<source>". */
    public static String extractSourceContent(String title) {
        if (title == null) {
            return "";
        }
        int i = title.indexOf("<source>");
        return i >= 0 ? title.substring(0, i) : title;
    }

    public static String appendAdType(String text, String adType) {
        if (TextUtils.isEmpty(adType)) {
            return text == null ? "" : text;
        }
        return TextUtils.isEmpty(text) ? adType : text + " " + adType;
    }

    /** Digits only, without a leading +86 / 86. */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() > 11 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isValidAccount(String account) {
        return account != null && (isPhoneNumber(account)
                || account.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"));
    }

    public static boolean isValidContact(String contact) {
        return contact != null && (isValidAccount(contact) || contact.matches("^[1-9]\\d{4,11}$"));
    }

    /** 6 to 16 letters, digits or symbols. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("^[\\x21-\\x7e]{6,16}$");
    }

    public static String getBundleString(Bundle bundle, String key) {
        if (bundle == null) {
            return "";
        }
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    // ---------------------------------------------------------------- binary week masks

    /** A weekday mask as 7 characters, Monday first: 5 (Friday and Sunday) gives "0000101". */
    public static String formatWeekBits(String binary) {
        StringBuilder sb = new StringBuilder(binary == null ? "" : binary);
        while (sb.length() < 7) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String toBinaryString(int value) {
        return formatWeekBits(Integer.toBinaryString(value));
    }

    public static int parseBinaryString(String binary) {
        if (TextUtils.isEmpty(binary)) {
            return 0;
        }
        return Integer.parseInt(binary, 2);
    }

    public static boolean[] binaryToBooleans(String binary) {
        boolean[] states = new boolean[binary.length()];
        for (int i = 0; i < states.length; i++) {
            states[i] = binary.charAt(i) == '1';
        }
        return states;
    }

    /**
     * The days of a weekday mask ("1000001", Monday first): one day gives just its name ("一"),
     * several give "周一 周日", all seven "每天".
     */
    public static String getWeekDaysText(String binary) {
        String bits = formatWeekBits(binary);
        if (bits.length() > 7) {
            bits = bits.substring(bits.length() - 7);
        }
        if ("1111111".equals(bits)) {
            return "每天";
        }
        ArrayList<String> days = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            if (bits.charAt(i) == '1') {
                days.add(WEEK_SHORT[i]);
            }
        }
        if (days.size() == 1) {
            return days.get(0);
        }
        StringBuilder sb = new StringBuilder();
        for (String day : days) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append("周").append(day);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- dates

    /** Now as {year, month (1-12), day, hour, minute}. */
    public static int[] getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    /** Today as yyyyMMdd. */
    public static int getCurrentDay(Context context) {
        int[] t = getCurrentDateTime();
        return t[0] * 10000 + t[1] * 100 + t[2];
    }

    public static int[] getNextDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        c.add(Calendar.DATE, 1);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    public static int[] getTomorrowDate() {
        int[] t = getCurrentDateTime();
        return getNextDate(t[0], t[1], t[2]);
    }

    public static int[] getNextMonth(int year, int month) {
        return month >= 12 ? new int[]{year + 1, 1} : new int[]{year, month + 1};
    }

    public static int[] getPreviousMonth(int year, int month) {
        return month <= 1 ? new int[]{year - 1, 12} : new int[]{year, month - 1};
    }

    /** Days of a Gregorian month. */
    public static int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Days of a Gregorian month, or of a lunar month (leapMonth 1 for the leap one). */
    public static int getMonthDays(boolean isSolar, int year, int month, int leapMonth) {
        if (isSolar) {
            return getDaysInMonth(year, month);
        }
        CnNongLiManager manager = new CnNongLiManager();
        if (leapMonth == 1 && manager.leapMonth(year) == month) {
            return manager.leapDays(year);
        }
        return manager.monthDays(year, month);
    }

    /** The week day of a date, 1 Monday to 7 Sunday (the order of weekday masks). */
    public static int getDayOfWeek(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SUNDAY ? 7 : dow - 1;
    }

    /** Days from the first date to the second. */
    public static int getDayOffset(int y1, int m1, int d1, int y2, int m2, int d2) {
        Calendar a = Calendar.getInstance();
        a.clear();
        a.set(y1, m1 - 1, d1, 12, 0);
        Calendar b = Calendar.getInstance();
        b.clear();
        b.set(y2, m2 - 1, d2, 12, 0);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }

    /** The week day of a Gregorian date: style 0 gives "星期一", style 1 "周一". */
    public static String getWeekText(int year, int month, int day, int style) {
        int dow = getDayOfWeek(year, month, day);
        return style == 1 ? "周" + WEEK_SHORT[dow - 1] : CnNongLiManager.weekDays[dow % 7];
    }

    /** True when the time (epoch ms) lies on today's date. */
    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** True when the time lies on another day than today: what was stored then is stale. */
    public static boolean isExpired(long time) {
        return !isToday(time);
    }

    public static boolean isYearInRange(int year) {
        return year >= minYear && year <= maxYear;
    }

    /** "yyyyMMdd", "yyyy-MM-dd" or "yyyy.MM.dd" as {year, month, day}; zeros when unreadable. */
    public static int[] parseDate(String date) {
        int[] result = new int[3];
        if (TextUtils.isEmpty(date)) {
            return result;
        }
        String digits = date.replaceAll("[^0-9]", "");
        if (digits.length() < 8) {
            String[] parts = date.split("[^0-9]+");
            if (parts.length >= 3) {
                try {
                    for (int i = 0; i < 3; i++) {
                        result[i] = Integer.parseInt(parts[i]);
                    }
                } catch (NumberFormatException e) {
                    return new int[3];
                }
            }
            return result;
        }
        result[0] = Integer.parseInt(digits.substring(0, 4));
        result[1] = Integer.parseInt(digits.substring(4, 6));
        result[2] = Integer.parseInt(digits.substring(6, 8));
        return result;
    }

    /** "2024-05-01" style dates as yyyyMMdd, "20240501". */
    public static String normalizeDate(String date) {
        int[] d = parseDate(date);
        if (d[1] == 0) {
            return date == null ? "" : date;
        }
        return d[0] + formatTwoDigits(d[1]) + formatTwoDigits(d[2]);
    }

    /** A Gregorian date (yyyyMMdd text) as its lunar date {year, month, day, ..., leap}. */
    public static int[] toLunarDate(String date) {
        int[] d = parseDate(date);
        if (!isYearInRange(d[0])) {
            return new int[7];
        }
        long[] l = new CnNongLiManager().calGongliToNongli(d[0], d[1], d[2]);
        int[] r = new int[l.length];
        for (int i = 0; i < l.length; i++) {
            r[i] = (int) l[i];
        }
        return r;
    }

    /** Each day from start to end (epoch ms), at the start of its day. */
    public static ArrayList<DateBean> getDatesBetween(long start, long end) {
        ArrayList<DateBean> list = new ArrayList<DateBean>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        do {
            DateBean bean = new DateBean();
            bean.time = c.getTimeInMillis();
            list.add(bean);
            c.add(Calendar.DATE, 1);
        } while (c.getTimeInMillis() <= end);
        return list;
    }

    /** A key for a month and day, month * 100 + day: 5, 1 gives 501. */
    public static int getMonthDayKey(int month, int day) {
        return month * 100 + day;
    }

    /** A time of day as one number, hour * 100 + minute. */
    public static int toDateValue(boolean isLunar, int hour, int minute, int unused) {
        return hour * 100 + minute;
    }

    // ---------------------------------------------------------------- date and time text

    public static String formatTime(int hour, int minute) {
        return formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** A time given in epoch seconds or milliseconds (as text) in the given pattern. */
    public static String formatTime(String time, String pattern) {
        try {
            long t = Long.parseLong(time.trim());
            if (t < 100000000000L) {
                t *= 1000;
            }
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
        } catch (Exception e) {
            return time == null ? "" : time;
        }
    }

    /** "上午" or "下午" for an hour of the day. */
    public static String getAmPmText(Context context, int hour) {
        return hour < 12 ? "上午" : "下午";
    }

    /** A month and day: isSolar 1 gives "05月01日", 0 the lunar text "四月初一". */
    public static String formatMonthDay(int month, int day, int isSolar) {
        if (isSolar == 1) {
            return formatTwoDigits(month) + "月" + formatTwoDigits(day) + "日";
        }
        return lunarMonthDay(month, day);
    }

    private static String lunarMonthDay(int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > 30) {
            return "";
        }
        return CnNongLiManager.lunarMonth[month - 1] + CnNongLiManager.lunarDate[day - 1];
    }

    /** The lunar day text of a lunar day number, 1 gives "初一". */
    public static String getLunarText(int day) {
        return day >= 1 && day <= 30 ? CnNongLiManager.lunarDate[day - 1] : "";
    }

    /**
     * A date as text: isSolar gives "2024年5月1日"; otherwise the date is lunar and reads
     * "2024年四月初一".
     */
    public static String formatDate(Context context, int year, int month, int day, boolean isSolar) {
        if (isSolar) {
            return year + "年" + month + "月" + day + "日";
        }
        return year + "年" + lunarMonthDay(month, day);
    }

    /** A lunar date as "甲子年四月初一" (format 1) or "2024年四月初一" (else). */
    public static String formatYearString(int year, int month, int day, int format) {
        if (format == 1) {
            CnNongLiManager manager = new CnNongLiManager();
            return manager.cyclicalm(year - 1864) + "年" + lunarMonthDay(month, day);
        }
        return year + "年" + lunarMonthDay(month, day);
    }

    /** The Chinese zodiac animal of a date given as Gregorian (isSolar 1) or lunar (0). */
    public static String getAnimalSign(int year, int month, int day, int isSolar) {
        int lunarYear = year;
        if (isSolar == 1 && isYearInRange(year)) {
            lunarYear = (int) new CnNongLiManager().calGongliToNongli(year, month, day)[0];
        }
        return new CnNongLiManager().AnimalsYear(lunarYear);
    }

    /** " (农历)" for lunar dates, " (闰月)" when the month is a leap one. */
    public static String getCalendarTypeText(int calendarType, int leapMonth) {
        if (calendarType == 1) {
            return "";
        }
        return leapMonth == 1 ? " (农历闰月)" : " (农历)";
    }

    /** The text for an item's year count by kind: birthdays "N岁生日", anniversaries "N周年". */
    public static String getYearCountText(int years, int subCatId) {
        if (years <= 0) {
            return "";
        }
        switch (subCatId) {
            case 1003:
                return years + "岁生日";
            case 1004:
                return years + "周年";
            default:
                return "第" + years + "年";
        }
    }

    // ---------------------------------------------------------------- repeat and item text

    /** The repeat text of an item, from its cycle kind and value. */
    public static String getCycleText(int cycle, int cycleWeek) {
        switch (cycle) {
            case 1:
                return "每年";
            case 2:
                return "每月";
            case 3:
                String days = getWeekDaysText(Integer.toBinaryString(cycleWeek));
                return days.length() == 1 ? "每周" + days : days;
            case 4:
                return "每" + cycleWeek + "个月";
            case 5:
                return "每" + cycleWeek + "天";
            case 6:
                return "每天";
            case 7:
                return "每" + cycleWeek + "周";
            default:
                return "不重复";
        }
    }

    public static String getCycleText(EcalendarTableDataRecordBean bean) {
        return getCycleText(bean.cycle, bean.cycleWeek);
    }

    /** The name of an item kind, used as the title of items that have none. */
    public static String getCategoryName(Context context, int subCatId) {
        switch (subCatId) {
            case 998:
            case 999:
                return "节日";
            case 1003:
                return "生日";
            case 1004:
                return "纪念日";
            case 1005:
                return "倒数日";
            case 2001:
            case 2002:
                return "记事";
            case 4001:
                return "待办";
            case 5001:
                return "闹钟";
            default:
                return "日程";
        }
    }

    // ---------------------------------------------------------------- astrology

    /** The sign of a birthday, 0 (白羊座) to 11 (双鱼座). */
    public static int getAstroIndex(int month, int day) {
        for (int i = 0; i < 12; i++) {
            int[] start = ASTRO_STARTS[i];
            int[] next = ASTRO_STARTS[(i + 1) % 12];
            int md = month * 100 + day;
            int s = start[0] * 100 + start[1];
            int e = next[0] * 100 + next[1];
            if (s < e ? (md >= s && md < e) : (md >= s || md < e)) {
                return i;
            }
        }
        return 0;
    }

    public static String getAstroName(int index) {
        return index >= 0 && index < 12 ? ASTRO_NAMES[index] : "";
    }

    public static String getAstroDateRange(int index) {
        return index >= 0 && index < 12 ? ASTRO_RANGES[index] : "";
    }

    // ---------------------------------------------------------------- weather

    /**
     * AQI level 0 (good) to 5 (severe) from an AQI value given as text; 6 when there is no value,
     * which the callers read as "no level" (they index their level texts only below 6).
     */
    public static int getAqiLevel(String aqi) {
        int level = cn.ralvitor.ecalendar.common.IconResources.aqiLevel(aqi);
        return level < 0 ? 6 : level;
    }


    // ---------------------------------------------------------------- colours

    public static int colorWithAlpha(int alpha, int color) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    public static int colorWithAlpha(float alpha, int color) {
        return colorWithAlpha((int) (alpha * 255), color);
    }

    /** "#RRGGBB" with a hex alpha, e.g. ("#FF0000", "80"); black on unreadable text. */
    public static int parseColorWithAlpha(String color, String alpha) {
        try {
            String hex = color.startsWith("#") ? color.substring(1) : color;
            if (hex.length() == 8) {
                hex = hex.substring(2);
            }
            return Color.parseColor("#" + alpha + hex);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static String colorToHex(int color) {
        return String.format("%06X", color & 0xffffff);
    }

    // ---------------------------------------------------------------- bitmaps and files

    public static Bitmap tintBitmap(Bitmap source, int color) {
        if (source == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Saves a bitmap as a JPEG file in dir; returns its path, or "" on failure. */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        if (bitmap == null || dir == null) {
            return "";
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs() && !folder.isDirectory()) {
            return "";
        }
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Keeps a shown image as the local copy of its address (see AdImageManager.getCachedPath). */
    public static void saveBitmap(Bitmap bitmap, String url) {
        AdImageManager.getInstance(ApplicationManager.appContext).putCachedBitmap(url, bitmap);
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // ---------------------------------------------------------------- digests and signs

    /** Lower-case hex MD5 of the bytes. */
    public static String md5Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The payment sign of a request text: its MD5 with the app key appended. */
    public static String computeSign(byte[] content) {
        String key = ThemeColors.appKey == null ? "" : ThemeColors.appKey;
        return md5Hex((new String(content) + key).getBytes());
    }

    /** app_sign of a request: MD5 over the parameters sorted by name, as name=value joined by &amp;. */
    public static String getAppSign(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && !"app_sign".equals(e.getKey())) {
                    sorted.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return computeSign(sb.toString().getBytes());
    }

    // ---------------------------------------------------------------- device and network

    public static boolean isNetworkAvailable(Context context) {
        return NetworkManager.isNetworkAvailable(context);
    }

    /** "WIFI", "4G", "3G", "2G" or "" when offline. */
    public static String getNetworkType(Context context) {
        return NetworkManager.getNetworkType(context);
    }

    /** The carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
    public static int getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            if (TextUtils.isEmpty(op)) {
                return 0;
            }
            if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007") || op.startsWith("46008")) {
                return 1;
            } else if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
                return 2;
            } else if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
                return 3;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static int getSimCount(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return 0;
            }
            return Build.VERSION.SDK_INT >= 23 ? Math.max(tm.getPhoneCount(), 1) : 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannel(context);
    }

    /** The device and app, as sent with feedback: model, OS, app version and channel. */
    public static String getClientInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";" + version + ";" + getChannel(context);
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The signed-in user's access token, "" when signed out. */
    public static String getAuthToken() {
        return SyncPrefs.getInstance(ApplicationManager.appContext).getSyncPassword();
    }

    // ---------------------------------------------------------------- account and ad gates

    /** Ads are off for this install: the block-ads setting is on and the channel is one listed. */
    public static boolean isAdBlocked() {
        Context context = ApplicationManager.appContext;
        if (context == null || !AppPreferences.getInstance(context).isBlockLoadAds()) {
            return false;
        }
        String channels = DeviceInfo.getMetaData(context, "BLOCK_AD_CHANNELS");
        String channel = getChannel(context);
        return channels != null && channel != null && channels.contains(channel);
    }

    /** Signed in without a bound phone number. */
    public static boolean isPhoneBindRequired(Context context) {
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        return !TextUtils.isEmpty(prefs.getUserUid()) && TextUtils.isEmpty(prefs.getUserPhone());
    }

    // ---------------------------------------------------------------- alarms

    public static void setExactAlarm(AlarmManager am, int type, long triggerAt, PendingIntent pi) {
        if (am == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                am.setExactAndAllowWhileIdle(type, triggerAt, pi);
            } else {
                am.setExact(type, triggerAt, pi);
            }
        } catch (SecurityException e) {
            am.set(type, triggerAt, pi);
        }
    }

    /** The request code of an item's alarm: the item id times ten plus the alarm kind. */
    public static int getRequestCode(Context context, int id, int kind) {
        return id * 10 + kind;
    }

    // ---------------------------------------------------------------- links

    /**
     * Opens a link that the app or another installed app handles: the app's own scheme goes to
     * DealIntentActivity, other non-web schemes to whatever app takes them. Returns false for web
     * links and links nothing takes, which the caller then loads itself.
     */
    public static boolean handleUrl(Context context, String url, Intent extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        if (url.startsWith(appSchemePrefix)) {
            if (DEAL_INTENT_ACTIVITY.equals(context.getClass().getName())) {
                return false;
            }
            intent.setClassName(context, DEAL_INTENT_ACTIVITY);
        } else if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean handleUrl(Context context, String url) {
        return handleUrl(context, url, null);
    }

    /** Starts an activity from any context. */
    public static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            log("startIntent: " + e);
        }
    }

    private static final String DEAL_INTENT_ACTIVITY = "cn.ralvitor.ecalendar.DealIntentActivity";

    /**
     * A zhwnl://main/adddata link: the item in its params is saved (DataLoader) and opened. The
     * calling screen may be gone by then (DealIntentActivity closes at once), so nothing of its
     * views is used.
     */
    public static void handleAddDataUrl(final Activity activity, String url, final boolean finish) {
        String params = Uri.parse(url).getQueryParameter("params");
        if (TextUtils.isEmpty(params)) {
            showToast(activity, "数据保存失败，或此类数据已经不支持添加");
            if (finish) {
                activity.finish();
            }
            return;
        }
        new DataLoader().load(activity, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 10001) {
                    return;
                }
                if (msg.obj != null) {
                    new EcalendarItemActions(activity).onItemClick((EcalendarTableDataBean) msg.obj);
                } else {
                    showToast(activity, "数据保存失败，或此类数据已经不支持添加");
                }
                if (finish) {
                    activity.finish();
                }
            }
        });
    }

    // ---------------------------------------------------------------- view backgrounds

    private static GradientDrawable shape(int strokeWidth, int strokeColor, int fillColor, float[] radii) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(fillColor);
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        d.setCornerRadii(radii);
        return d;
    }

    private static float[] radii(float tl, float tr, float br, float bl) {
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }

    /**
     * A rounded background with a pressed state: stroke width and colour, pressed stroke colour,
     * fill colour and pressed fill colour, then the four corner radii (top left, top right,
     * bottom right, bottom left).
     */
    public static void setRoundBackground(View view, int strokeWidth, int strokeColor, int strokePressedColor,
            int fillColor, int fillPressedColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (view == null) {
            return;
        }
        float[] r = radii(topLeft, topRight, bottomRight, bottomLeft);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(strokeWidth, strokePressedColor, fillPressedColor, r));
        states.addState(new int[]{android.R.attr.state_selected}, shape(strokeWidth, strokePressedColor, fillPressedColor, r));
        states.addState(new int[]{}, shape(strokeWidth, strokeColor, fillColor, r));
        view.setBackground(states);
    }

    /** As above with one radius for all corners. */
    public static void setRoundBackground(View view, int strokeWidth, int strokeColor, int strokePressedColor,
            int fillColor, int fillPressedColor, float radius) {
        setRoundBackground(view, strokeWidth, strokeColor, strokePressedColor, fillColor, fillPressedColor,
                radius, radius, radius, radius);
    }

    /** A filled rounded background without stroke: radius, colour and pressed colour. */
    public static void setRoundBackground(View view, float radius, int color, int pressedColor) {
        setRoundBackground(view, 0, 0, 0, color, pressedColor, radius);
    }

    /** A rounded background in the theme colour. */
    public static void setRoundBackground(View view, float radius) {
        setRoundBackground(view, radius, ThemeColors.themeColor, ThemeColors.themeColor);
    }

    /** A transparent background with a stroke in the theme colour. */
    public static void setThemeStrokeBackground(View view, int strokeWidth, float radius) {
        setRoundBackground(view, strokeWidth, ThemeColors.themeColor, ThemeColors.themeColor,
                Color.TRANSPARENT, Color.TRANSPARENT, radius);
    }

    /** A background given as a drawable, tinted with a colour and pressed colour. */
    public static void setBackgroundWithColor(View view, GradientDrawable drawable, int color, int pressedColor) {
        GradientDrawable pressed = (GradientDrawable) drawable.getConstantState().newDrawable().mutate();
        drawable.setColor(color);
        pressed.setColor(pressedColor);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_selected}, pressed);
        states.addState(new int[]{}, drawable);
        view.setBackground(states);
    }

    public static GradientDrawable createRoundDrawable(Context context, float radiusDip) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dipToPx(context, radiusDip));
        return d;
    }

    /** Title-bar text and buttons: white on a dark theme colour, black on a light one. */
    public static void applyTitleTheme(TextView view, Context context) {
        if (view == null) {
            return;
        }
        int c = ThemeColors.themeColor;
        double luminance = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
        view.setTextColor(luminance > 186 ? Color.BLACK : Color.WHITE);
    }

    /** The icon font from assets/fonts/iconfont.ttf, when the app ships it. */
    public static void setIconFont(TextView view, Context context) {
        try {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf"));
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------- pages of the main screen

    private static final String MAIN_ACTIVITY = "cn.ralvitor.ecalendar.module.main.ui.MainActivity";

    /** The main screen, with the intent's extras (e.g. the page to show). */
    public static void openMainActivity(Context context, Intent intent) {
        intent.setClassName(context, MAIN_ACTIVITY);
        startIntent(context, intent);
    }

    /** Points the intent at the main screen's page tabId (the "tab_id" extra) and starts it when asked. */
    private static void setupMainPage(Context context, Intent intent, String tabId, boolean start) {
        intent.setClassName(context, MAIN_ACTIVITY);
        intent.putExtra("tab_id", tabId);
        if (start) {
            startIntent(context, intent);
        }
    }

    /** The almanac page ("tab_id" 99). */
    public static void setupAlmanacIntent(Context context, Intent intent, boolean start) {
        setupMainPage(context, intent, "99", start);
    }

    public static void startAlmanacActivity(Context context, Intent intent) {
        setupAlmanacIntent(context, intent, true);
    }

    /** The fortune page ("tab_id" 72). */
    public static void openFortune(Context context, Intent intent) {
        setupMainPage(context, intent, "72", true);
    }

    /** The horoscope: the life tab's channel 73, which takes the intent's month and date. */
    public static void setupConstellationIntent(Context context, Intent intent, boolean start) {
        setupMainPage(context, intent, "73", start);
    }

    public static void startAstroActivity(Context context, Intent intent) {
        setupConstellationIntent(context, intent, true);
    }

    public static void startWeatherActivity(Context context, Intent intent) {
        setupMainPage(context, intent, "weather", true);
    }

    public static void startLifeActivity(Context context, Intent intent) {
        setupMainPage(context, intent, "life", true);
    }

    /** The tools page. */
    public static void openMore(Context context, Intent intent, boolean start) {
        setupMainPage(context, intent, "tools", start);
    }

    /**
     * Fills the intent for a link the app handles: its own scheme goes to DealIntentActivity, other
     * non-web schemes to the app that takes them. Returns false, leaving the intent unchanged,
     * for web links and links nothing takes.
     */
    public static boolean resolveActionUrl(Context context, String url, Intent intent) {
        if (context == null || TextUtils.isEmpty(url) || intent == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return false;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (url.startsWith(appSchemePrefix)) {
            if (DEAL_INTENT_ACTIVITY.equals(context.getClass().getName())) {
                return false;
            }
            view.setClassName(context, DEAL_INTENT_ACTIVITY);
        } else if (view.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(view.getData());
        intent.setComponent(view.getComponent());
        return true;
    }

    /** A link in the app's scheme opened from a feed item. */
    public static boolean dispatchAppScheme(Context context, String url, long itemId) {
        Intent extras = new Intent();
        extras.putExtra("item_id", itemId);
        return handleUrl(context, url, extras);
    }

    /** A zhwnl://login link: the sign-in page. */
    public static void handleLoginUrl(Context context, String url, Intent extras) {
        Intent intent = extras == null ? new Intent() : new Intent(extras);
        intent.setClassName(context, "cn.ralvitor.ecalendar.sync.RegistAndLoginActivity");
        intent.setData(Uri.parse(url));
        startIntent(context, intent);
    }

    /** Local images are shared from their file, remote ones by their address. */
    public static String getShareImagePath(Context context, String url, String fallback, boolean allowRemote) {
        if (TextUtils.isEmpty(url)) {
            return fallback;
        }
        if (new File(url).exists() || allowRemote) {
            return url;
        }
        return fallback;
    }

    // ---------------------------------------------------------------- widgets and broadcasts

    /** Asks every home-screen widget of the app to redraw. */
    public static void refreshWidgets(Context context) {
        Intent intent = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Hands an intent (e.g. a changed widget city) to the widgets and closes the activity. */
    public static void notifyWidget(Activity activity, Intent intent) {
        intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
        activity.finish();
    }

    // ---------------------------------------------------------------- weather day and night

    private static int minutesOf(String hhmm, int fallback) {
        try {
            String[] p = hhmm.trim().split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** True between the day's sunrise and sunset (6:00 and 18:00 when the day has none). */
    public static boolean isDaytime(WeatherDay day) {
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int rise = day == null ? 360 : minutesOf(day.sunrise, 360);
        int set = day == null ? 1080 : minutesOf(day.sunset, 1080);
        return now >= rise && now < set;
    }

    public static boolean isNight(WeatherDay day) {
        return !isDaytime(day);
    }

    // ---------------------------------------------------------------- more text

    /** " 09:05", appended to a date. */
    public static String formatTimeSuffix(int hour, int minute) {
        return " " + formatTime(hour, minute);
    }

    /** A birthday's sign name from the names in astroNames, for Gregorian (isNormal 1) or lunar dates. */
    public static String getConstellation(String[] astroNames, int year, int month, int day, int isNormal, String data) {
        int m = month;
        int d = day;
        if (isNormal != 1 && isYearInRange(year)) {
            long[] g = new CnNongLiManager().nongliToGongli(year, month, day, false);
            m = (int) g[1];
            d = (int) g[2];
        }
        int index = getAstroIndex(m, d);
        return astroNames != null && index < astroNames.length ? astroNames[index] : getAstroName(index);
    }

    public static String formatDate(int year, int month, int day, int isNormal) {
        return formatDate(ApplicationManager.appContext, year, month, day, isNormal == 1);
    }

    // ---------------------------------------------------------------- app variants

    /** Which build of the app this is: 0 the main one. */
    public static int getAppVariant(Context context) {
        return 0;
    }

    /** The payment flow: 0 pays through the payment SDK with payment_info, else the web page. */
    public static int getPayMode(Context context) {
        return 0;
    }

    public static int getNotificationIcon() {
        return ApplicationManager.appContext.getApplicationInfo().icon;
    }

    /** The fortune page is shown unless the server's config turns it off. */
    public static boolean isFortuneEnabled() {
        return true;
    }

    public static boolean isPhoneBound(Context context) {
        return !TextUtils.isEmpty(AccountPrefs.getInstance(context).getUserPhone());
    }

    // ---------------------------------------------------------------- more view styles

    /** A stroke in a colour around the view: colour, stroke width and corner radius in dip. */
    public static void setViewBorder(View view, int color, int strokeWidthDip, int radiusDip) {
        Context c = view.getContext();
        setRoundBackground(view, dipToPx(c, strokeWidthDip), color, color, Color.TRANSPARENT, Color.TRANSPARENT,
                dipToPx(c, radiusDip));
    }

    /** A plain view that darkens while pressed. */
    public static void setClickEffect(View view) {
        setRoundBackground(view, 0, Color.TRANSPARENT, 0x1a000000);
    }

    /** A filled round background in the theme colour with a small radius. */
    public static void setRoundBackground(View view) {
        setRoundBackground(view, dipToPx(view.getContext(), 4));
    }

    /** A theme-colour stroke with a small radius. */
    public static void setThemeStrokeBackground(View view) {
        setThemeStrokeBackground(view, dipToPx(view.getContext(), 1), dipToPx(view.getContext(), 4));
    }

    // ---------------------------------------------------------------- app state

    /** The notebook is locked by its password (setting 23): search then leaves notes out. */
    public static boolean isSpecialMode(Context context) {
        return !TextUtils.isEmpty(AppSettings.getInstance(context).getSettingTwentyThree());
    }

    /** The daily holiday check runs only when it can reach the server. */
    public static boolean needsDateRefresh() {
        return isNetworkAvailable(ApplicationManager.appContext);
    }

    /** Drops the cached per-month day events, so the calendar reads them again. */
    public static void refreshCache(Context context) {
        ApplicationManager.dateEvents.clear();
    }

    /** The solar-term reminder was switched: its last notice date is cleared so the next check decides anew. */
    public static void onJieqiRemindStateChanged(Context context) {
        JieqiPreferences.getInstance(context).setJieqiNoticeDate("");
    }

    /** Reminders are switched off: offers the reminder settings. */
    public static void showRemindDialog(final Activity activity, int subCatId) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage("提醒已关闭，要打开" + getCategoryName(activity, subCatId) + "提醒吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClassName(activity, "cn.ralvitor.ecalendar.settings.RemindSettingActivity");
                        activity.startActivity(intent);
                    }
                }).show();
    }

    // ---------------------------------------------------------------- phone calendar events

    /**
     * The occurrence on year-month-day of an event of the phone's calendar, as a record (lineType
     * 8, isSysCalendar) that keeps the event as calendarHelper.
     */
    public static EcalendarTableDataRecordBean toRecordBean(SystemCalendarEvent event, int year, int month, int day,
            Context context) {
        EcalendarTableDataRecordBean record = new EcalendarTableDataRecordBean();
        record.eventId = (int) event.eventId;
        record.isSysCalendar = true;
        record.calendarHelper = event;
        record.lineType = 8;
        record.flag = 5;
        record.isRing = 2;
        record.title = event.title == null ? "" : event.title;
        record.note = event.description == null ? "" : event.description;
        record.isNormal = 1;
        record.cycle = 0;
        record.cycleWeek = 0;
        record.isAllDay = event.allDay;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(event.startMillis);
        record.startYear = year;
        record.startMonth = month;
        record.startDate = day;
        record.startHour = event.allDay ? 0 : c.get(Calendar.HOUR_OF_DAY);
        record.startMinute = event.allDay ? 0 : c.get(Calendar.MINUTE);
        record.nextYear = year;
        record.nextMonth = month;
        record.nextDate = day;
        record.nextHour = record.startHour;
        record.nextMinute = record.startMinute;
        record.recordData = new DataRecordBean();
        record.recordData.place.address = event.location == null ? "" : event.location;
        record.recordData.is_allday = event.allDay ? 1 : 0;
        record.recordData.end_date = event.endMillis;
        record.sysCalendarData = new SysCalendarDataBean();
        record.sysCalendarData.calendarId = event.calendarId;
        return record;
    }

    /** An event of the phone's calendar on its start day, as a record. */
    public static EcalendarTableDataBean toTableData(SystemCalendarEvent event, Context context) {
        Calendar c = event.allDay ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        c.setTimeInMillis(event.startMillis);
        return toRecordBean(event, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                context);
    }

    /**
     * The phone's calendar events of a month, one record for each day of the month an event
     * covers; empty while the calendar does not show them.
     */
    public static ArrayList<EcalendarTableDataBean> getMonthEvents(int year, int month) {
        ArrayList<EcalendarTableDataBean> list = new ArrayList<EcalendarTableDataBean>();
        Context context = ApplicationManager.appContext;
        if (context == null || !AppPreferences.getInstance(context).isShowSystemCalendar()) {
            return list;
        }
        int days = getDaysInMonth(year, month);
        for (SystemCalendarEvent event : SystemCalendarManager.getInstance(context).getMonthEvents(year, month)) {
            Calendar c = event.allDay ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
            c.setTimeInMillis(event.startMillis);
            int first = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) < year * 12 + month - 1 ? 1
                    : c.get(Calendar.DAY_OF_MONTH);
            int span = Math.max(0, event.endJulianDay - event.startJulianDay);
            c.add(Calendar.DATE, span);
            int last = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) > year * 12 + month - 1 ? days
                    : c.get(Calendar.DAY_OF_MONTH);
            for (int d = first; d <= last && d <= days; d++) {
                list.add(toRecordBean(event, year, month, d, context));
            }
        }
        return list;
    }

    /** The phone's calendar events from today to the end of next month, soonest first. */
    public static ArrayList<EcalendarTableDataBean> getSystemEventList() {
        ArrayList<EcalendarTableDataBean> list = new ArrayList<EcalendarTableDataBean>();
        Context context = ApplicationManager.appContext;
        if (context == null) {
            return list;
        }
        int[] today = getCurrentDateTime();
        int[] next = getNextMonth(today[0], today[1]);
        ArrayList<SystemCalendarEvent> events = new ArrayList<SystemCalendarEvent>(
                SystemCalendarManager.getInstance(context).getMonthEvents(today[0], today[1]));
        events.addAll(SystemCalendarManager.getInstance(context).getMonthEvents(next[0], next[1]));
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        java.util.Collections.sort(events, new java.util.Comparator<SystemCalendarEvent>() {
            @Override
            public int compare(SystemCalendarEvent a, SystemCalendarEvent b) {
                return a.startMillis < b.startMillis ? -1 : (a.startMillis == b.startMillis ? 0 : 1);
            }
        });
        for (SystemCalendarEvent event : events) {
            if (event.startMillis >= start.getTimeInMillis()) {
                list.add(toTableData(event, context));
            }
        }
        return list;
    }
}
