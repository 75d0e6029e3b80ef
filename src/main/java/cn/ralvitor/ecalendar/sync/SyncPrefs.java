/*
 * Keeps the sync account, credentials, device token and sync bookkeeping in PreferenceStore, each
 * as a string under a numeric key with a boolean flag. Getters turn a missing value into "" or a
 * fixed default, and numeric values are written as decimal text and parsed back. getChannel fills
 * its key lazily from CalendarUtils. getYunNumOrCached falls back to a separate SharedPreferences
 * file when its own key is unset.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.PreferenceStore;

public class SyncPrefs {
    private static SyncPrefs instance;
    private PreferenceStore settings = null;

    private SyncPrefs(Context context) {
        // Uses the application context passed in by getInstance, so the cached singleton does not
        // keep an Activity alive.
        settings = PreferenceStore.getInstance(context);
    }

    public static SyncPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SyncPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void setSyncAccount(String syncAccount) {
        settings.putString(1, syncAccount, true);
    }

    public String getSyncAccount() {
        // Each getter here reads with the same key and flag pair that its setter writes with.
        String syncAccount = settings.getString(1, true);
        return syncAccount == null ? "" : syncAccount;
    }

    public void setSyncPassword(String pwd) {
        settings.putString(2, pwd, true);
    }

    public String getSyncPassword() {
        String pwd = settings.getString(2, true);
        return pwd == null ? "" : pwd;
    }

    public void setDeviceToken(String token) {
        settings.putString(68, token, true);
    }

    public String getDevice() {
        String token = settings.getString(68, true);
        return token == null ? "" : token;
    }

    /** The highest server tx already fetched; the next sync asks for changes after it. */
    public void setLastSyncTx(long tx) {
        // The value is stored as text, so 1234 becomes "1234".
        settings.putString(98, tx + "", true);
    }

    public long getLastSyncTx() {
        String tx = settings.getString(98, true);
        // A missing or empty value gives 0. A non-numeric value makes Long.valueOf throw
        // NumberFormatException, which reaches the caller.
        return TextUtils.isEmpty(tx) ? 0 : Long.valueOf(tx);
    }

    public void setLastSyncTime(long date) {
        settings.putString(3, date + "", false);
    }

    public long getLastSyncTime() {
        String date = settings.getString(3, false);
        // Parsed the same way as getLastSyncTx: empty gives 0.
        return TextUtils.isEmpty(date) ? 0 : Long.valueOf(date);
    }

    public void setLastLocalSyncTime(long date) {
        settings.putString(4, date + "", false);
    }

    public long getLastLocalSyncTime() {
        String date = settings.getString(4, false);
        return TextUtils.isEmpty(date) ? 0 : Long.valueOf(date);
    }

    public void setSyncCode(String code) {
        settings.putString(5, code, true);
    }

    public String getSyncCode() {
        String code = settings.getString(5, true);
        return code == null ? "" : code;
    }

    public void setSyncStatus(String status) {
        settings.putString(59, status, true);
    }

    public String getSyncStatus() {
        String status = settings.getString(59, true);
        return status == null ? "" : status;
    }

    public void setSyncSession(String session) {
        settings.putString(6, session, true);
    }

    public String getSyncSession() {
        String session = settings.getString(6, true);
        return session == null ? "" : session;
    }

    public void setChannel(String channel) {
        settings.putString(7, channel, false);
    }

    public String getChannel() {
        String channel = settings.getString(7, false);
        // When nothing is stored, the channel is looked up and cached. If the lookup finds
        // nothing, "" is stored, so the next call sees an empty value again and repeats the
        // lookup.
        if (TextUtils.isEmpty(channel)) {
            channel = CalendarUtils.getChannel(ApplicationManager.appContext);

            if (TextUtils.isEmpty(channel)) {
                channel = "";
            }
            setChannel(channel);
        }

        return channel;
    }

    public void setAppInfo(String appInfo) {
        settings.putString(10, appInfo, false);
    }

    public String getAppInfo() {
        String appInfo = settings.getString(10, false);
        // The default applies only when the key is absent; a stored empty string is returned as
        // is.
        return appInfo == null ? "and;1.0.0;appchina" : appInfo;
    }

    public void setYunNum(String yunNum) {
        settings.putString(11, yunNum, false);
    }

    public String getYunNumOrCached(Context context) {
        String yunNum = settings.getString(11, false);

        // Only an unset key (null) triggers the fallback to lastSynYunNum in the eCalendarSync
        // file; a stored empty string is returned directly. The fallback value is returned but not
        // copied back into this store.
        if (yunNum == null) {
            String randomStr = "eCalendarSync";
            SharedPreferences randomPrefs = context.getSharedPreferences(randomStr, Context.MODE_PRIVATE);
            String randomTemp = randomPrefs.getString("lastSynYunNum", "");
            if (!TextUtils.isEmpty(randomTemp)) {
                return randomTemp;
            }
        } else {
            return yunNum;
        }

        return "";
    }

    public void setSyncEnabled(boolean enabled) {
        // Stored as the text "1" or "0".
        settings.putString(75, enabled ? "1" : "0", false);
    }

    public void setSyncMark(String syncMark) {
        settings.putString(74, syncMark, true);
    }

    public String getSyncMark() {
        String syncMark = settings.getString(74, true);
        return syncMark == null ? "" : syncMark;
    }

    public void setSyncFlag(String flag) {
        settings.putString(78, flag, true);
    }

    public void setSyncFlagAlt(String flag) {
        settings.putString(97, flag, true);
    }

    public String getSyncFlagAlt() {
        String flag = settings.getString(97, true);
        return flag == null ? "" : flag;
    }
}
