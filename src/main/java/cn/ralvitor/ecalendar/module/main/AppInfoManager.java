/*
 * Holds one shared, in-memory view of app and account state. init() reads the install channel, the
 * ad-block flag and the calendar-card preference, then copies the stored account fields into an
 * AccountInfo. refreshSyncInfo and saveSyncInfo keep that object's VIP fields in step with
 * AccountPrefs. isSyncValid checks VIP state from the cached object, while isSyncEnabled re-reads
 * AccountPrefs on every call. Every read goes through ApplicationManager.appContext, so that
 * context must be set before any method here is used.
 */
package cn.ralvitor.ecalendar.module.main;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AccountInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ChannelUtils;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;

public class AppInfoManager {
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static AppInfoManager instance;
    /**
     * Starts empty and is filled by loadSyncConfig() during init(); refreshSyncInfo() replaces it
     * with a fresh empty object once the user is logged out.
     */
    private AccountInfo info = new AccountInfo();
    private String channel;
    private boolean loaded;
    /**
     * True only when the stored preference asks to block ads and this install's channel appears in
     * the BLOCK_AD_CHANNELS metadata.
     */
    private boolean blockAds;
    private boolean calendarCard;

    public static AppInfoManager getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    private AppInfoManager() {
    }

    public void init() {
        this.channel = ChannelUtils.getChannel(ApplicationManager.appContext);
        // Both conditions must hold: with the preference on but a channel missing from the
        // metadata string, ads stay unblocked.
        this.blockAds = AppPreferences.getInstance(ApplicationManager.appContext).isBlockLoadAds() && StringUtils.contains(DeviceInfo.getMetaData(ApplicationManager.appContext, "BLOCK_AD_CHANNELS"), channel);
        // With no stored value this falls back to true, so the card layout is the default.
        this.calendarCard = AppPreferences.getInstance(ApplicationManager.appContext).getBoolean("calendar_is_card", true);
        loadSyncConfig();
        // Set only after the account fields are loaded, so isLoaded() cannot report true while
        // info is still half filled.
        this.loaded = true;
        Logger.info("init app info:\nchannel=" + channel + "\nisBlockLoadAds=" + blockAds);
    }

    public boolean isCalendarCard() {
        return calendarCard;
    }

    public boolean isLoaded() {
        // Both init() and a stored login flag are needed; calling init() alone gives false until
        // that preference is set.
        return this.loaded && AppPreferences.getInstance(ApplicationManager.appContext).isSyLogin();
    }

    /**
     * When logged in, this copies only the VIP status and expiry from AccountPrefs and leaves the
     * other cached fields as loaded.
     */
    public void refreshSyncInfo() {
        if (AccountUtils.isLoggedIn(ApplicationManager.appContext)) {
            if (info != null) {
                info.vipStatus = AccountPrefs.getInstance(ApplicationManager.appContext).getVipStatus();
                info.vipExpireDate = AccountPrefs.getInstance(ApplicationManager.appContext).getVipExpireDate();
            }
        } else {
            // Logging out drops every cached account field, so isSyncValid() then works from an
            // empty object.
            info = new AccountInfo();
        }

    }

    /**
     * When logged out this does nothing, so VIP values are neither stored nor cached.
     */
    public void saveSyncInfo(int vipStatus, long vipExpireDate) {
        if (AccountUtils.isLoggedIn(ApplicationManager.appContext)) {
            AccountPrefs.getInstance(ApplicationManager.appContext).setVipStatus(vipStatus);
            AccountPrefs.getInstance(ApplicationManager.appContext).setVipExpireDate(vipExpireDate);
            // Refreshing right after the write means isSyncValid() sees the new values at once.
            refreshSyncInfo();
        }
    }

    /**
     * Valid means status 1 and an expiry still in the future: with status 1 and an expiry 5000 ms
     * from now this gives true, while status 0 or a past expiry gives false.
     */
    public boolean isSyncValid() {
        if (!AccountUtils.isLoggedIn(ApplicationManager.appContext)) {
            return false;
        } else if (info != null) {
            return info.vipStatus == 1 && System.currentTimeMillis() < info.vipExpireDate;
        } else {
            return AccountPrefs.getInstance(ApplicationManager.appContext).getVipStatus() == 1 && System.currentTimeMillis() < AccountPrefs.getInstance(ApplicationManager.appContext).getVipExpireDate();
        }
    }

    public boolean isSyncEnabled() {
        if (!AccountUtils.isLoggedIn(ApplicationManager.appContext)) {
            return false;
        } else {
            // Unlike isSyncValid(), this reads AccountPrefs directly, so it reflects stored values
            // even before refreshSyncInfo() runs.
            return AccountPrefs.getInstance(ApplicationManager.appContext).getVipStatus() == 1 && System.currentTimeMillis() < AccountPrefs.getInstance(ApplicationManager.appContext).getVipExpireDate();
        }
    }

    /**
     * Copies each stored profile and VIP field into info once; later changes reach info only
     * through refreshSyncInfo(), and that updates the VIP fields alone.
     */
    private void loadSyncConfig() {
        AccountPrefs mAccountPrefs = AccountPrefs.getInstance(ApplicationManager.appContext);
        info.accessToken = mAccountPrefs.getUserAccessToken();
        info.signature = mAccountPrefs.getUserSignature();
        info.uid = mAccountPrefs.getUserUid();
        info.phone = mAccountPrefs.getUserPhone();
        info.sex = mAccountPrefs.getUserSex();
        info.email = mAccountPrefs.getUserEmail();
        info.nick = mAccountPrefs.getUserNick();
        info.logo = mAccountPrefs.getUserLogo();
        info.birth = mAccountPrefs.getUserBirth();
        info.address = mAccountPrefs.getUserAddress();
        info.addressNew = mAccountPrefs.getUserAddressNew();
        info.emailVerified = mAccountPrefs.getEmailVerified();
        info.phoneVerified = mAccountPrefs.getMobilePhoneVerified();
        info.normal = mAccountPrefs.getUserNormal();
        info.accountsType = mAccountPrefs.getAccountsType();
        info.medals = mAccountPrefs.getMedals();
        info.nickForbidden = mAccountPrefs.isNickForbidden();
        info.userName = mAccountPrefs.getUserName();
        info.birthTime = mAccountPrefs.getBirthTime();
        info.birthAddress = mAccountPrefs.getBirthAddress();
        info.expertStatus = mAccountPrefs.getExpertStatus();
        info.uploadContact = mAccountPrefs.getUploadContact();
        // The stored boolean is turned into 1 or 0 for the int field.
        info.wxMpSubscribed = mAccountPrefs.isWxMpSubscribed() ? 1 : 0;
        info.inviteCode = mAccountPrefs.getInviteCode();
        info.openId = mAccountPrefs.getOpenId();
        info.vipStatus = mAccountPrefs.getVipStatus();
        info.vipExpireDate = mAccountPrefs.getVipExpireDate();
    }
}
