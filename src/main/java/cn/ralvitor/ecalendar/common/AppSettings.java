/*
 * Gives typed access to app-wide settings that PreferenceStore keeps as strings under integer
 * keys, and to device identifiers. Every accessor goes through settingsCache.getString or
 * putString with the flag false. Numbers are written as decimal text and parsed back with Integer
 * or Long, and most flags are stored as "1" or "0". Each getter maps a missing value to its own
 * default, so the same empty store reads as 0, -1, true, false or "" depending on the key.
 * getImei, getImsi and getMac try the store first, then the JSON from SystemInfoFiles, then the
 * system, and copy the result back into the store.
 */
package cn.ralvitor.ecalendar.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.PreferenceStore;
import cn.ralvitor.ecalendar.manager.SystemInfoFiles;
import cn.ralvitor.ecalendar.push.PushRegistrar;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 应用程序公共参数设置(例如 IMEI、MAC)
public class AppSettings {
    /**
     * Backing store for every setting in this class; each call here passes false as the last
     * argument.
     */
    private PreferenceStore settingsCache = null;
    private Context appContext;

    private static AppSettings instance;
    /**
     * The first call creates the instance on the application context; the context given on later
     * calls is ignored.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both fields use the application context, so the long-lived singleton holds no Activity.
     */
    private AppSettings(Context context) {
        appContext = context.getApplicationContext();
        settingsCache = PreferenceStore.getInstance(context.getApplicationContext());
    }

    /**
     * 获取IMEI
     * <p>依次从设置、本地缓存和 TelephonyManager 读取，都取不到时生成随机值
     * @return 无读取手机状态权限时为 empty string
     */
    public String getImei() {
        // Key 12 is the first tier: a non-empty value there returns at once, without reading the
        // file or asking the system.
        String imei = settingsCache.getString(12, false);
        if (TextUtils.isEmpty(imei)) {
            // 尝试从本地缓存获取 IMEI
            String sysInfoFilesString = SystemInfoFiles.readInfo();
            // A JSON parse failure is only logged and leaves imei as it came from key 12, so the
            // telephony tier runs next.
            if (!TextUtils.isEmpty(sysInfoFilesString)) {
                JSONObject json;
                try {
                    json = new JSONObject(sysInfoFilesString);
                    imei = json.optString("imei");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 若从本地缓存中未获取到 IMEI，尝试从 TelephonyManager 获取
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager tm = (TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The permission check comes after the file tier, so a value cached in the file is
                // still returned without the permission. Without it this returns "" before key 12
                // is written, and the next call repeats the whole lookup.
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                // When the telephony service is absent, imei keeps its empty value and key 12
                // receives it, so later calls again try every tier.
                if (tm != null) {
                    String deviceId = tm.getDeviceId();
                    if (TextUtils.isEmpty(deviceId)) {
                        Random random = new Random();
                        // The fallback is "01" followed by 13 random digits, 15 characters in all,
                        // for example 01 then 4829103847561. Saving it to the file and to key 12
                        // keeps the same value on later calls.
                        StringBuilder tempImei = new StringBuilder("01");
                        for (int i = 0; i < 13; i++) {
                            tempImei.append(random.nextInt(10));
                        }
                        imei = tempImei.toString();
                    } else {
                        imei = deviceId;
                    }
                    SystemInfoFiles.putInfoValue("imei", imei);
                }
            }
            // Whichever tier supplied the value, it is copied into key 12 so the next call stops
            // at the first tier.
            settingsCache.putString(12, imei, false);
        }
        return imei;
    }

    /**
     * 获取IMSI
     * <p>依次从设置、本地缓存和 TelephonyManager 读取，都取不到时生成随机值
     * @return 无读取手机状态权限时为 empty string
     */
    public String getImsi() {
        String imsi = settingsCache.getString(13, false);
        // Same tiers, permission rule and write-back as getImei, using key 13 and the JSON field
        // imsi.
        if (TextUtils.isEmpty(imsi)) {
            // 尝试从本地缓存获取 IMSI
            String sysInfoFilesString = SystemInfoFiles.readInfo();
            if (!TextUtils.isEmpty(sysInfoFilesString)) {
                JSONObject json;
                try {
                    json = new JSONObject(sysInfoFilesString);
                    imsi = json.optString("imsi");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 若从本地缓存中未获取到 IMSI，尝试从 TelephonyManager 获取
            if (TextUtils.isEmpty(imsi)) {
                TelephonyManager tm = (TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                if (tm != null) {
                    String subId = tm.getSubscriberId();
                    if (TextUtils.isEmpty(subId)) {
                        Random random = new Random();
                        // The fallback is "46001" plus 10 random digits, also 15 characters.
                        StringBuilder sb = new StringBuilder("46001");
                        for (int i = 0; i < 10; i++)
                            sb.append(random.nextInt(10));
                        imsi = sb.toString();
                    } else {
                        imsi = subId;
                    }
                    SystemInfoFiles.putInfoValue("imsi", imsi);
                }
            }
            settingsCache.putString(13, imsi, false);
        }
        return imsi;
    }

    /**
     * 获取 MAC
     * <p>依次从设置、本地缓存和网卡读取
     *
     * <p>提示：若需判断是否是有效的 MAC 地址，通过 {@link #isValidMac(String)} 辅助判断
     * @return empty string 或者真实的 MAC
     */
    public String getMac() {
        // Same first two tiers as getImei, using key 80 and the JSON field mac; the network tier
        // needs no permission check.
        String mac = settingsCache.getString(80, false);
        if (TextUtils.isEmpty(mac)) {
            // 尝试从本地缓存获取 MAC
            String sysInfoFilesString = SystemInfoFiles.readInfo();
            if (!TextUtils.isEmpty(sysInfoFilesString)) {
                JSONObject json;
                try {
                    json = new JSONObject(sysInfoFilesString);
                    mac = json.optString("mac");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 若从本地缓存中未获取到 MAC，尝试从网卡获取
            if (TextUtils.isEmpty(mac)) {
                // This reads through ApplicationManager.appContext rather than appContext. A null
                // result becomes "", so the final write to key 80 always stores a string.
                mac = WifiInfoHelper.getMacAddress(ApplicationManager.appContext);
                if (TextUtils.isEmpty(mac)) {
                    mac = "";
                }
                // The placeholder 02:00:00:00:00:00 is kept out of the file but is still written
                // to key 80 below. Later calls therefore return it straight from key 80, and
                // callers test it with isValidMac.
                if (!TextUtils.isEmpty(mac) && isValidMac(mac))
                    SystemInfoFiles.putInfoValue("mac", mac);
            }
            settingsCache.putString(80, mac, false);
        }
        return mac;
    }

    /**
     * 判断是否是有效的 MAC 地址
     * "02:00:00:00:00:00" 为无效
     * @param mac 待验证的 MAC 地址
     * @return true 为有效，false 为无效
     */
    public static boolean isValidMac(String mac) {
        // Only this one placeholder is rejected; an empty string or any other text counts as
        // valid, so callers must also check for emptiness.
        return !"02:00:00:00:00:00".equals(mac);
    }

    public void setWeatherBackgroundPath(String path) {
        settingsCache.putString(90, path, false);
    }

    public String getWeatherBackgroundPath() {
        String path = settingsCache.getString(90, false);
        // Only null is mapped to ""; the same null-to-"" pattern is used by most string getters
        // here.
        if (path == null) path = "";
        return path;
    }

    public void setThemeName(String themeName) {
        settingsCache.putString(86, themeName, false);
    }

    public String getThemeName() {
        String themeName = settingsCache.getString(86, false);
        if (themeName == null) themeName = "";
        return themeName;
    }

    /**
     * Colours are stored as hex text without '#'. The int getters add "#" and pass the alpha "FF"
     * to CalendarUtils.parseColorWithAlpha.
     */
    public void setThemeColors(String themeColorsOne, String themeColorsTwo) {
        settingsCache.putString(83, themeColorsOne, false);
        settingsCache.putString(84, themeColorsTwo, false);
    }

    public void setAlertColors(String alertColorsOne, String alertColorsTwo) {
        settingsCache.putString(104, alertColorsOne, false);
        settingsCache.putString(105, alertColorsTwo, false);
    }

    /**
     * 获取提醒颜色1
     *
     * @return 返回数的格式为：rgb()
     */
    public int getAlertColorInt() {
        String alertColore = settingsCache.getString(104, false);
        if (TextUtils.isEmpty(alertColore)) {
            // Unlike the other colour getters, an unset first alert colour falls back to white,
            // and no hex getter exists for it.
            return Color.WHITE;
        } else {
            return CalendarUtils.parseColorWithAlpha("#" + alertColore, "FF");
        }
    }

    /**
     * 获取提醒颜色2
     *
     * @return 返回数的格式为：hex
     */
    public String getAlertColorHex() {
        String alertColorTwo = settingsCache.getString(105, false);
        // The default FF3322 is the same colour as the Color.rgb(255, 51, 34) default of
        // getAlertColorRgb: FF = 255, 33 = 51, 22 = 34.
        return TextUtils.isEmpty(alertColorTwo) ? "FF3322" : alertColorTwo;
    }

    /**
     * 获取提醒颜色2
     *
     * @return 返回数的格式为：rgb()
     */
    public int getAlertColorRgb() {
        String alertColorTwo = settingsCache.getString(105, false);
        if (TextUtils.isEmpty(alertColorTwo)) {
            return Color.rgb(255, 51, 34);
        } else {
            return CalendarUtils.parseColorWithAlpha("#" + alertColorTwo, "FF");
        }
    }

    /**
     * 获取主题色2
     *
     * @return 返回数的格式为：hex
     */
    public String getThemeColorTwoHex() {
        String themeColorTwo = settingsCache.getString(84, false);
        // D03D3D matches getThemeColorTwoInt's default rgb(208, 61, 61): D0 = 208, 3D = 61.
        return TextUtils.isEmpty(themeColorTwo) ? "D03D3D" : themeColorTwo;
    }

    /**
     * 获取主题色1
     * @return 返回数的格式为：hex
     */
    public String getThemeColorOneHex() {
        String themeColorOne = settingsCache.getString(83, false);
        // D03F3F matches rgb(208, 63, 63), the default of getThemeColorOneInt and
        // getThemeColorOneIntOr, since 3F = 63. It differs from colour two only in the last
        // digits.
        return TextUtils.isEmpty(themeColorOne) ? "D03F3F" : themeColorOne;
    }

    /**
     * 获取主题色1
     * @return 返回数的格式为：rgb()
     */
    public int getThemeColorOneInt() {
        String themeColorOne = settingsCache.getString(83, false);
        if (TextUtils.isEmpty(themeColorOne)) {
            return Color.rgb(208, 63, 63);
        } else {
            return CalendarUtils.parseColorWithAlpha("#" + themeColorOne, "FF");
        }
    }

    /**
     * 获取主题色2
     * @return 返回数的格式为：rgb()
     */
    public int getThemeColorTwoInt() {
        String themeColorTwo = settingsCache.getString(84, false);
        if (TextUtils.isEmpty(themeColorTwo)) {
            return Color.rgb(208, 61, 61);
        } else {
            return CalendarUtils.parseColorWithAlpha("#" + themeColorTwo, "FF");
        }
    }

    /**
     * 获取主题色1
     * @return 返回数的格式为：rgb()
     */
    public int getThemeColorOneIntOr(String alpha) {
        // Like getThemeColorOneInt, except the caller supplies the alpha string. The unset default
        // ignores alpha and stays fully opaque.
        String themeColorOne = settingsCache.getString(83, false);
        if (TextUtils.isEmpty(themeColorOne)) {
            return Color.rgb(208, 63, 63);
        } else {
            return CalendarUtils.parseColorWithAlpha("#" + themeColorOne, alpha);
        }
    }

    public void setFirstCustomText(String value) {
        settingsCache.putString(15, value, false);
    }

    public String getFirstCustomText() {
        String text = settingsCache.getString(15, false);
        if (text == null) text = "";
        return text;
    }

    public void setSecondCustomText(String value) {
        settingsCache.putString(16, value, false);
    }

    public String getSecondCustomText() {
        String text = settingsCache.getString(16, false);
        if (text == null) text = "";
        return text;
    }

    public void setThirdCustomText(String value) {
        settingsCache.putString(17, value, false);
    }

    public String getThirdCustomText() {
        String text = settingsCache.getString(17, false);
        if (text == null) text = "";
        return text;
    }

    /**
     * The two values are written as separate puts to keys 18 and 19 and are read back by separate
     * getters.
     */
    public void setCustomPair(String key, String value) {
        settingsCache.putString(18, key, false);
        settingsCache.putString(19, value, false);
    }

    public String getCustomPairFirst() {
        String value = settingsCache.getString(18, false);
        if (value == null) value = "";
        return value;
    }

    public String getCustomPairSecond() {
        String value = settingsCache.getString(19, false);
        if (value == null) value = "";
        return value;
    }

    /**
     * The old key is read before key 102 is overwritten so the two can be compared; topics are
     * re-registered only when they differ.
     */
    public void updatePushTopics(String subscriptionKey) {
        String scribeKey = getPushSubscriptionKey();
        settingsCache.putString(102, subscriptionKey, false);
        // A repeated call with the same key does nothing more. A null subscriptionKey always
        // counts as a change, because getPushSubscriptionKey never returns null.
        if (!scribeKey.equals(subscriptionKey)) {
            String pushTopicList = getPushTopicList();
            if (!TextUtils.isEmpty(pushTopicList)) {
                JSONArray jsonArray;
                try {
                    // Key 101 must hold a JSON array; each element is read with optString and the
                    // whole list goes to PushRegistrar.setTopics. If parsing fails the error is
                    // only logged, but key 102 is already updated, so a later call with the same
                    // key will not retry.
                    jsonArray = new JSONArray(pushTopicList);
                    int length = jsonArray.length();
                    ArrayList<String> subscribeTopics = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        subscribeTopics.add(jsonArray.optString(i));
                    }
                    PushRegistrar.setTopics(appContext, subscribeTopics);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getPushSubscriptionKey() {
        String subKey = settingsCache.getString(102, false);
        if (subKey == null) subKey = "";
        return subKey;
    }

    public void setPushTopicList(String topicList) {
        settingsCache.putString(101, topicList, false);
    }

    public String getPushTopicList() {
        String topicList = settingsCache.getString(101, false);
        if (topicList == null) topicList = "";
        return topicList;
    }

    public void setRefreshInterval(long interval) {
        // Numbers are stored as decimal text via + "", and the matching getter parses them back.
        settingsCache.putString(20, interval + "", false);
    }

    public long getRefreshInterval() {
        String interval = settingsCache.getString(20, false);
        // Unset reads as 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours. A non-numeric stored value
        // makes Long.valueOf throw NumberFormatException, and the same holds for the other
        // unguarded numeric getters.
        return TextUtils.isEmpty(interval) ? 6 * 60 * 60 * 1000 : Long.valueOf(interval);
    }

    public void setDisplayMode(int mode) {
        settingsCache.putString(21, mode + "", false);
    }

    public int getDisplayMode() {
        String mode = settingsCache.getString(21, false);
        return TextUtils.isEmpty(mode) ? 0 : Integer.valueOf(mode);
    }

    public String getSettingTwentyTwo() {
        // Reads the same key 22 as getSettingTwentyTwoText, with the same null handling.
        String twentyTwo = settingsCache.getString(22, false);
        if (twentyTwo == null) twentyTwo = "";
        return twentyTwo;
    }

    public void setSettingTwentyThree(String twentyThree) {
        settingsCache.putString(23, twentyThree, false);
    }

    public String getSettingTwentyThree() {
        String twentyThree = settingsCache.getString(23, false);
        if (twentyThree == null) twentyThree = "";
        return twentyThree;
    }

    public void setCityInfo(String cityName, String cityKey, String cityExtra) {
        settingsCache.putString(25, cityName, false);
        settingsCache.putString(26, cityKey, false);
        settingsCache.putString(27, cityExtra, false);
    }

    public String getCityName() {
        String name = settingsCache.getString(25, false);
        // Only null gets the default "未设置"; a stored empty string is returned as is. getCityKey
        // treats "default" the same way.
        if (name == null) name = "未设置";
        return name;
    }

    public String getCityKey() {
        String key = settingsCache.getString(26, false);
        if (key == null) key = "default";
        return key;
    }

    public String getCityExtra() {
        String extra = settingsCache.getString(27, false);
        if (extra == null) extra = "";
        return extra;
    }

    public boolean isSettingThirtyTwo() {
        String extra = settingsCache.getString(32, false);
        // Default-false flag: only the exact text "1" reads as true.
        return !TextUtils.isEmpty(extra) && extra.equals("1");
    }

    public void setSettingThirtyThree(boolean on) {
        settingsCache.putString(33, on ? "1" : "0", false);
    }

    public boolean isSettingThirtyThree() {
        String thirty_three = settingsCache.getString(33, false);
        return !TextUtils.isEmpty(thirty_three) && thirty_three.equals("1");
    }

    public void setSettingThirtyFour(int index) {
        settingsCache.putString(34, index + "", false);
    }

    public int getSettingThirtyFour() {
        String s = settingsCache.getString(34, false);
        return TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
    }

    public void setSettingThirtyFive(boolean on) {
        settingsCache.putString(35, on ? "1" : "0", false);
    }

    public boolean isSettingThirtyFive() {
        String thirty_five = settingsCache.getString(35, false);
        return !TextUtils.isEmpty(thirty_five) && thirty_five.equals("1");
    }

    public void setSettingThirtySix(String value) {
        settingsCache.putString(36, value, false);
    }

    public String getSettingThirtySix() {
        String thirty_six = settingsCache.getString(36, false);
        if (thirty_six == null) thirty_six = "";
        return thirty_six;
    }

    public void setSettingThirtySeven(boolean on) {
        settingsCache.putString(37, on ? "1" : "0", false);
    }

    public boolean isSettingThirtySeven() {
        String thirty_seven = settingsCache.getString(37, false);
        // Default-true flag: an unset key reads as true, and only a stored value other than "1"
        // turns it off.
        return TextUtils.isEmpty(thirty_seven) || thirty_seven.equals("1");
    }

    public void setSettingSeventySix(boolean on) {
        settingsCache.putString(76, on ? "1" : "0", false);
    }

    public boolean isSettingSeventySix() {
        String seventySix = settingsCache.getString(76, false);
        return TextUtils.isEmpty(seventySix) || seventySix.equals("1");
    }

    public void setSettingSeventyThree(boolean on) {
        settingsCache.putString(73, on ? "1" : "0", false);
    }

    public boolean isSettingSeventyThree() {
        String seventy_three = settingsCache.getString(73, false);
        return !TextUtils.isEmpty(seventy_three) && seventy_three.equals("1");
    }

    public void setSettingThirtyEight(int thirtyEight) {
        settingsCache.putString(38, thirtyEight + "", false);
    }

    public int getSettingThirtyEight() {
        String s = settingsCache.getString(38, false);
        // Unset reads as -1 here, not 0 as for most integer settings; getSettingSeventySeven and
        // getSettingOneHundredEight do the same.
        return TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s);
    }

    public void setSettingSeventySeven(int seventySeven) {
        settingsCache.putString(77, seventySeven + "", false);
    }

    public int getSettingSeventySeven() {
        String s = settingsCache.getString(77, false);
        return TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s);
    }

    public void setSettingFortyOne(boolean on) {
        settingsCache.putString(41, on ? "1" : "0", false);
    }

    public boolean isSettingFortyOne() {
        String forty_one = settingsCache.getString(41, false);
        return TextUtils.isEmpty(forty_one) || forty_one.equals("1");
    }

    public void setSettingFortyFour(long value) {
        settingsCache.putString(44, value + "", false);
    }

    public long getSettingFortyFour() {
        String forty_four = settingsCache.getString(44, false);
        return TextUtils.isEmpty(forty_four) ? 0 : Long.valueOf(forty_four);
    }

    public void setSettingFortyFive(boolean on) {
        settingsCache.putString(45, on ? "1" : "0", false);
    }

    public void setSettingFortySix(String value) {
        settingsCache.putString(46, value, false);
    }

    public String getSettingFortySix() {
        String forty_six = settingsCache.getString(46, false);
        if (forty_six == null) forty_six = "";
        return forty_six;
    }

    public void setSettingSeventyOne(String value) {
        settingsCache.putString(71, value, false);
    }

    public String getSettingSeventyOne() {
        String seventy_one = settingsCache.getString(71, false);
        if (seventy_one == null) seventy_one = "";
        return seventy_one;
    }

    public void setSettingTwentyTwoText(String value) {
        settingsCache.putString(22, value, false);
    }

    /**
     * Both this pair and getSettingTwentyTwo use key 22.
     */
    public String getSettingTwentyTwoText() {
        String twenty_two = settingsCache.getString(22, false);
        if (twenty_two == null) twenty_two = "";
        return twenty_two;
    }

    public void setSettingFortySeven(int fortySeven) {
        settingsCache.putString(47, fortySeven + "", false);
    }

    public int getSettingFortySeven() {
        String s = settingsCache.getString(47, false);
        return TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
    }

    public void setSettingFortyEight(int count) {
        settingsCache.putString(48, count + "", false);
    }

    public int getSettingFortyEight() {
        String s = settingsCache.getString(48, false);
        return TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
    }


    public void setLastDate(int year, int month, int day) {
        // Packs the date into one decimal number: the year times 10000, the month times 100, and
        // the day in the last two digits, so month 7 and day 9 add 709. A month or day of 100 or
        // more would spill into the neighbouring field.
        int v = year * 10000 + month * 100 + day;
        settingsCache.putString(56, String.valueOf(v), false);
    }

    public int getLastDate() {
        String s = settingsCache.getString(56, false);
        if(TextUtils.isEmpty(s)) {
            return 0;
        } else {
            // This is the only integer getter that guards the parse, so a corrupt value reads as
            // 0, the same as unset.
            try {
                return Integer.valueOf(s);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public void setSettingFiftyFive(boolean on) {
        // Stores "true" or "false" rather than "1" or "0". isSettingFiftyFive parses with
        // Boolean.valueOf, so a "1" written by setFlagByKey(55, …) would read as false.
        settingsCache.putString(55, on + "", false);
    }

    public boolean isSettingFiftyFive() {
        String s = settingsCache.getString(55, false);
        return !TextUtils.isEmpty(s) && Boolean.valueOf(s);
    }

    public void setSettingSixtyFive(String value) {
        settingsCache.putString(65, value, false);
    }

    public String getSettingSixtyFive() {
        // Unlike most string getters, this returns the store's value without mapping null to "";
        // getSettingOneHundred, getSettingOneHundredEighteen and getRawSetting do the same.
        return settingsCache.getString(65, false);
    }

    // 首次读取时生成 15 位随机小写字母并保存
    public String getOrCreateRandomKey() {
        String uid = settingsCache.getString(70, false);
        if (TextUtils.isEmpty(uid)) {
            StringBuffer sb = new StringBuffer();
            Random random = new Random();
            for (int i = 0; i < 15; i++) {
                // 97 is 'a', so nextInt(26) + 97 spans 'a' to 'z'; for example, ran 25 gives 122,
                // which is 'z'.
                int ran = random.nextInt(26);
                int code = ran + 97;
                sb.append((char) code);
            }
            // The key is stored before it is returned, so every later call gets the same 15
            // letters.
            settingsCache.putString(70, sb.toString(), false);
            return sb.toString();
        } else {
            return uid;
        }
    }

    public JSONObject getLocationInfo() {
        // Reads key 117 and never returns null: empty or unparsable text gives an empty
        // JSONObject, and the parse error is logged through MLog. setLocationDetails writes key
        // 81, not this one.
        JSONObject json = null;
        try {
            String info = settingsCache.getString(117, false);
            if (!TextUtils.isEmpty(info)) json = new JSONObject(info);
            else json = new JSONObject();
        } catch (Exception e) {
            if (json == null) {
                json = new JSONObject();
            }
            MLog.e("get location info error is [" + e.getMessage() + "]");
        }
        return json;
    }

    public void setLocationDetails(String cityName, String cityKey, String villageName, String vcityKey, String lat, String lng, String address) {
        try {
            JSONObject json = new JSONObject();
            json.put("city1", cityName);
            json.put("cityKey1", cityKey);
            json.put("city2", villageName);
            json.put("cityKey2", vcityKey);
            json.put("lat", lat);
            // The lng argument is stored under "lon", the field getLongitude reads back. Each call
            // replaces all seven fields at key 81.
            json.put("lon", lng);
            json.put("address", address);
            settingsCache.putString(81, json.toString(), false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    // 解析失败时返回 null
    public JSONObject getLocationDetails() {
        JSONObject result = null;
        try {
            String location = settingsCache.getString(81, false);
            // An empty key 81 yields an empty JSONObject; only a parse failure leads to the null
            // result.
            if (!TextUtils.isEmpty(location)) result = new JSONObject(location);
            else if (result == null) result = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getLatitude() {
        JSONObject json = getLocationDetails();
        // getLocationDetails can return null, so each of these getters falls back to ""; optString
        // also gives "" for a missing field.
        return json != null ? json.optString("lat") : "";
    }
    
    public String getLongitude() {
        JSONObject json = getLocationDetails();
        return json != null ? json.optString("lon") : "";
    }

    public String getCityKeyTwo() {
        JSONObject json = getLocationDetails();
        return json != null ? json.optString("cityKey2") : "";
    }

    public void setSettingEightyTwo(int i) {
        settingsCache.putString(82, i + "", false);
    }

    public int getSettingEightyTwo() {
        String s = settingsCache.getString(82, false);
        return TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
    }

    public void setSettingOneHundredThree(int i) {
        settingsCache.putString(103, i + "", false);
    }

    public int getSettingOneHundredThree() {
        String s = settingsCache.getString(103, false);
        return TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);

    }

    public void setSettingOneHundred(String ft) {
        settingsCache.putString(100, ft, false);
    }

    public String getSettingOneHundred() {
        return settingsCache.getString(100, false);
    }

    public void setSettingNinetyOne(boolean b) {
        settingsCache.putString(91, b ? "1" : "0", false);
    }

    public boolean isSettingNinetyOne() {
        String s = settingsCache.getString(91, false);
        return TextUtils.isEmpty(s) || s.equals("1");
    }

    /**
     * Generic form of the "1"/"0" flags for any key.
     */
    public void setFlagByKey(int key, boolean b) {
        settingsCache.putString(key, b ? "1" : "0", false);
    }

    /**
     * An unset key reads as true, which matches default-true flags such as 37, 41 or 91.
     * Default-false keys such as 33 or 107 read differently here than through their own getters.
     */
    public boolean isFlagByKey(int key) {
        String s = settingsCache.getString(key, false);
        return TextUtils.isEmpty(s) || s.equals("1");
    }

    public void setSettingOneHundredEight(int i) {
        settingsCache.putString(108, i + "", false);
    }

    public int getSettingOneHundredEight() {
        String s = settingsCache.getString(108, false);
        return TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s);
    }

    public void setSettingOneHundredSeven(boolean b) {
        settingsCache.putString(107, b ? "1" : "0", false);
    }

    public boolean isSettingOneHundredSeven() {
        String s = settingsCache.getString(107, false);
        return !TextUtils.isEmpty(s) && s.equals("1");
    }

    public long getSettingOneHundredNine() {
        String s = settingsCache.getString(109, false);
        return TextUtils.isEmpty(s) ? 0 : Long.valueOf(s);
    }

    public void setSettingOneHundredNine(long time) {
        settingsCache.putString(109, time + "", false);
    }

    public boolean isSettingOneHundredTen() {
        String s = settingsCache.getString(110, false);
        return TextUtils.isEmpty(s) || s.equals("1");
    }

    public void setSettingOneHundredTen(boolean b) {
        settingsCache.putString(110, b ? "1" : "0", false);
    }

    public boolean isSettingOneHundredEleven() {
        String s = settingsCache.getString(111, false);
        return TextUtils.isEmpty(s) || s.equals("1");
    }

    public void setSettingOneHundredEleven(boolean b) {
        settingsCache.putString(111, b ? "1" : "0", false);
    }

    public long getSettingOneHundredTwelveMillis() {
        String s = settingsCache.getString(112, false);
        // Unset reads as 30L * 60L * 1000 = 1,800,000 ms, thirty minutes.
        return TextUtils.isEmpty(s) ? 30L * 60L * 1000 : Long.valueOf(s);
    }

    public void setSettingOneHundredTwelve(long time) {
        // Values below 5,000 ms, including 0 and negatives, are replaced by that same 1,800,000
        // before storing.
        if (time < 5 * 1000) {
            time = 30L * 60L * 1000;
        }
        settingsCache.putString(112, time + "", false);
    }

    public void setSettingOneHundredEighteen(String s){
        settingsCache.putString(118, s, false);
    }
    public String getSettingOneHundredEighteen(){
        return settingsCache.getString(118, false);
    }
    /** Whether the weather in the notification bar. */
    public boolean isWeatherNotificationOn() {
        String v = settingsCache.getString(141, false);
        // Unset reads as false, and only the text "1" is true; the other three notification
        // switches behave the same way.
        return TextUtils.isEmpty(v) ? false : "1".equals(v);
    }

    public void setWeatherNotificationOn(boolean on) {
        settingsCache.putString(141, on ? "1" : "0", false);
    }

    /** Whether the week's items in the notification bar. */
    public boolean isWeeklyNotificationOn() {
        String v = settingsCache.getString(142, false);
        return TextUtils.isEmpty(v) ? false : "1".equals(v);
    }

    public void setWeeklyNotificationOn(boolean on) {
        settingsCache.putString(142, on ? "1" : "0", false);
    }

    /** Whether the almanac in the notification bar. */
    public boolean isAlmanacNotificationOn() {
        String v = settingsCache.getString(143, false);
        return TextUtils.isEmpty(v) ? false : "1".equals(v);
    }

    public void setAlmanacNotificationOn(boolean on) {
        settingsCache.putString(143, on ? "1" : "0", false);
    }

    /** Whether the extra line of the weather notification. */
    public boolean isExtraNotificationOn() {
        String v = settingsCache.getString(144, false);
        return TextUtils.isEmpty(v) ? false : "1".equals(v);
    }

    public void setExtraNotificationOn(boolean on) {
        settingsCache.putString(144, on ? "1" : "0", false);
    }

    /** The text colour of the weather notification (-1: the system's). */
    public int getWeatherNotificationTextColor() {
        String v = settingsCache.getString(146, false);
        // -1 is returned only when nothing is stored; a non-numeric value makes Integer.parseInt
        // throw.
        return TextUtils.isEmpty(v) ? -1 : Integer.parseInt(v);
    }

    public void setWeatherNotificationTextColor(int value) {
        settingsCache.putString(146, String.valueOf(value), false);
    }

    /** The text colour of the weekly notification (-1: the system's). */
    public int getWeeklyNotificationTextColor() {
        String v = settingsCache.getString(147, false);
        return TextUtils.isEmpty(v) ? -1 : Integer.parseInt(v);
    }

    public void setWeeklyNotificationTextColor(int value) {
        settingsCache.putString(147, String.valueOf(value), false);
    }

    /** The text colour of the almanac notification (-1: the system's). */
    public int getAlmanacNotificationTextColor() {
        String v = settingsCache.getString(148, false);
        return TextUtils.isEmpty(v) ? -1 : Integer.parseInt(v);
    }

    public void setAlmanacNotificationTextColor(int value) {
        settingsCache.putString(148, String.valueOf(value), false);
    }

    /** Whether whether records show in the calendar. */
    public boolean isRecordShowInCal() {
        String v = settingsCache.getString(149, false);
        // Unset reads as true, so records show until this is turned off.
        return TextUtils.isEmpty(v) ? true : "1".equals(v);
    }

    public void setRecordShowInCal(boolean on) {
        settingsCache.putString(149, on ? "1" : "0", false);
    }

    /** The festival pinned to the top of the list (0: none). */
    public int getTopNoticeId() {
        String v = settingsCache.getString(150, false);
        return TextUtils.isEmpty(v) ? 0 : Integer.parseInt(v);
    }

    public void setTopNoticeId(int value) {
        settingsCache.putString(150, String.valueOf(value), false);
    }

    /** When the data was last updated by itself. */
    public long getLastAutoUpdateTime() {
        String v = settingsCache.getString(151, false);
        return TextUtils.isEmpty(v) ? 0L : Long.parseLong(v);
    }

    public void setLastAutoUpdateTime(long value) {
        settingsCache.putString(151, String.valueOf(value), false);
    }

    /** Whether whether the day theme (not the night one) is on. */
    public boolean isDayMode() {
        String v = settingsCache.getString(152, false);
        // Unset reads as true, so the day theme is the default.
        return TextUtils.isEmpty(v) ? true : "1".equals(v);
    }

    public void setDayMode(boolean on) {
        settingsCache.putString(152, on ? "1" : "0", false);
    }

    /** The system's Android id of this device; "" when it gives none. */
    @android.annotation.SuppressLint("HardwareIds")
    public String getAndroidId() {
        String id = android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device's serial number as the system gives it to apps. */
    public String getDeviceSerial() {
        return android.os.Build.SERIAL == null ? "" : android.os.Build.SERIAL;
    }

    /** The weather widget's stored setting; empty while none is stored. */
    public String getWeatherWidgetSetting() {
        String v = settingsCache.getString(154, false);
        return v == null ? "" : v;
    }

    /** When the weather was last brought up to date. */
    public void setWeatherUpdateTime(long time) {
        settingsCache.putString(153, String.valueOf(time), false);
    }

    /** The notebook's lock password (setting 23, the one getSettingTwentyThree reads); "" when none is set. */
    public void setLockPassword(String password) {
        settingsCache.putString(23, password, false);
    }

    public String getLockPassword() {
        String password = settingsCache.getString(23, false);
        return password == null ? "" : password;
    }

    /**
     * Bypasses the typed accessors. Storing text in a format a typed getter does not expect, such
     * as non-digits at key 20, makes that getter throw.
     */
    public void setRawSetting(int key,String value){
        settingsCache.putString(key, value, false);
    }

    public String getRawSetting(int key){
        return settingsCache.getString(key, false);
    }

    public String getOaid() {
        // Unlike getImei, a value found in the JSON from SystemInfoFiles.readDevice is not copied
        // into key 125, so each call with key 125 empty reads the file again. No system source is
        // asked, and only setSettingOneHundredTwentyFive fills key 125 here.
        String oaid = settingsCache.getString(125, false);
        if (TextUtils.isEmpty(oaid)) {
            // 尝试从本地缓存获取 OAID
            String sysInfo = SystemInfoFiles.readDevice();
            if (!TextUtils.isEmpty(sysInfo) && !TextUtils.isEmpty(sysInfo)) {
                JSONObject json;
                try {
                    json = new JSONObject(sysInfo);
                    oaid = json.optString("oaid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 若从本地缓存中未获取到 OAID，返回空串
            if(TextUtils.isEmpty(oaid)) {
                oaid = "";
            }
        }
        return oaid;
    }

    public String getAaid() {
        // Same lookup as getOaid, using key 126, the JSON field aaid and
        // setSettingOneHundredTwentySix.
        String aaid = settingsCache.getString(126, false);
        if (TextUtils.isEmpty(aaid)) {
            // 尝试从本地缓存获取 AAID
            String sysInfo = SystemInfoFiles.readDevice();
            if (!TextUtils.isEmpty(sysInfo) && !TextUtils.isEmpty(sysInfo)) {
                JSONObject json;
                try {
                    json = new JSONObject(sysInfo);
                    aaid = json.optString("aaid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 若从本地缓存中未获取到 AAID，返回空串
            if(TextUtils.isEmpty(aaid)) {
                aaid = "";
            }
        }
        return aaid;
    }

    public void setSettingOneHundredTwentyFive(String values){
        settingsCache.putString(125, values, false);
    }

    public void setSettingOneHundredTwentySix(String values){
        settingsCache.putString(126, values, false);
    }

    public boolean isSupported() {
        return true;
    }

    @Deprecated
    public boolean isLegacyEnabled() {
        return false;
    }

    @Deprecated
    public void resetLegacyFlag(boolean enabled) {

    }
}
