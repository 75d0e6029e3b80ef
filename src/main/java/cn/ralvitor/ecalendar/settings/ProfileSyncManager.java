/*
 * Reconciles the logged-in user's account profile, held in AccountPrefs, with the birth profile
 * stored as JSON in AppPreferences, one field at a time. A non-empty account value overwrites the
 * birth profile, which is then saved and announced on the main thread. An empty account field is
 * filled from the birth profile and uploaded, and the account prefs are rewritten only when that
 * upload succeeds. A sync starts either directly through syncProfile or when both ready counts are
 * positive; RemoteConfigManager sets count B after a successful config pull.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UserProfileBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.event.CheckedFlagBean;
import cn.ralvitor.ecalendar.event.ContactSlot;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.almanac.BirthProfile;
import cn.ralvitor.ecalendar.weather.FortuneLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import de.greenrobot.event.EventBus;

/**
 * 负责个人资料与运势资料的同步管理
 */

public class ProfileSyncManager {
    /**
     * Bound to the main looper, so runnables posted from the background sync thread run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static ProfileSyncManager instance;
    private ProfileSyncManager(){}
    /**
     * Gate counters read by tryRefresh: a sync fires only when both are above zero, and both are
     * then cleared, so every later gated sync needs both set again.
     */
    private int readyCountA = 0;
    private int readyCountB = 0;
    public static ProfileSyncManager getInstance(){
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        synchronized (ProfileSyncManager.class){
            if(instance==null) instance = new ProfileSyncManager();
        }
        return instance;
    }

    /**
     * Unlike count B, this is recorded even when no user is logged in.
     */
    public void setReadyCountA(int count){
        readyCountA = count;
        tryRefresh();
    }

    public void setReadyCountB(int count){
        // When logged out, count B is not recorded, so count A alone can never trigger a gated
        // sync.
        if(!AccountUtils.isLoggedIn(ApplicationManager.appContext)) return;
        readyCountB = count;
        tryRefresh();
    }

    public void resetReadyCounts(){
        readyCountA = readyCountB = 0;
    }

    /**
     * Checks and clears both counts under the instance lock. The sync then runs on this same
     * thread (runInThread false), so the lock stays held for the whole reconciliation.
     */
    private synchronized void tryRefresh(){
        if(readyCountA>0&&readyCountB>0){
            resetReadyCounts();
            syncProfile(ApplicationManager.appContext,false);
        }
    }

    /**
     * 同步个人的资料和运势资料
     * @param context
     */
    public void syncProfile(final Context context,boolean runInThread){
        // Returns silently when no account is logged in; nothing is read or written.
        if(!AccountUtils.isLoggedIn(context)) return;
        // true runs the reconciliation on a new thread; false blocks the caller until it finishes.
        if(runInThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    supplementProfile(context);
                }
            }).start();
        }else{
            supplementProfile(context);
        }
    }

    /**
     * Each field follows the same rule. If the account value is set and differs, it replaces the
     * birth-profile value and marks a local save. If the account value is unset, a set
     * birth-profile value fills it, sets that field's changed flag, and marks an upload. When both
     * are unset nothing happens.
     */
    private void supplementProfile(final Context context){
        try {
            final UserProfileBean profile = new UserProfileBean();
            final AccountPrefs accountPrefs = AccountPrefs.getInstance(context);
            profile.uid =accountPrefs.getUserUid();
            profile.accessToken =accountPrefs.getUserAccessToken();
            profile.logo =accountPrefs.getUserLogo();
            profile.name =accountPrefs.getUserName();
            profile.sex =accountPrefs.getUserSex();
            profile.normal =accountPrefs.getUserNormal();
            profile.birth =accountPrefs.getUserBirth();
            profile.birthTime =accountPrefs.getBirthTime();
            profile.address =accountPrefs.getUserAddressNew();
            profile.birthAddress =accountPrefs.getBirthAddress();
            // local = birth profile was changed from the account; cloud = account was filled from
            // the birth profile. Both can be true in the same call.
            boolean needUpdateLocalForturn = false;
            boolean needUpdateCloudForturn = false;
            final BirthProfile birthProfile = new BirthProfile();
            birthProfile.parseJson(AppPreferences.getInstance(context).getHuangLiFeedInfoNew());
            //头像
            if(!TextUtils.isEmpty(profile.logo)){
                if(!TextUtils.equals(profile.logo,birthProfile.avatar)) {
                    birthProfile.avatar = profile.logo;
                    needUpdateLocalForturn =true;
                }
            }else{
                if(!TextUtils.isEmpty(birthProfile.avatar)){
                    profile.logo = birthProfile.avatar;
                    profile.logoChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            //姓名
            if(!TextUtils.isEmpty(profile.name)){
                if(!TextUtils.equals(profile.name,birthProfile.name)){
                    birthProfile.name = profile.name;
                    needUpdateLocalForturn = true;
                }
            }else{
                if(!TextUtils.isEmpty(birthProfile.name)){
                    profile.name = birthProfile.name;
                    profile.nameChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            //性别
            if(profile.sex!=-1){
                if(profile.sex!=birthProfile.sex){
                    birthProfile.sex = profile.sex;
                    needUpdateLocalForturn = true;
                }
            }else{
                if(birthProfile.sex!=-1){
                    profile.sex = birthProfile.sex;
                    profile.sexChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            //出生属性
            if(profile.normal!=-1){
                // Account "normal" maps to the birth profile's normalFlag and reuses birthChanged
                // as its changed flag.
                if(profile.normal!=birthProfile.normalFlag){
                    birthProfile.normalFlag = profile.normal;
                    needUpdateLocalForturn = true;
                }
            }else{
                if(birthProfile.normalFlag!=-1){
                    profile.normal = birthProfile.normalFlag;
                    profile.birthChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            //出生日期
            if(!TextUtils.isEmpty(profile.birth)){
                // Account dates use dashes and birth-profile dates do not, so "1990-05-07" is
                // compared and stored as "19900507".
                if(!TextUtils.equals(profile.birth.replace("-",""),birthProfile.birthDate)){
                    birthProfile.birthDate = profile.birth.replace("-","");
                    needUpdateLocalForturn = true;
                }
            }else{
                if(!TextUtils.isEmpty(birthProfile.birthDate)){
                    // Reverse conversion: "19900507" becomes "1990-05-07". A value shorter than 8
                    // characters throws here; the catch below stops the sync before any upload or
                    // save.
                    profile.birth = birthProfile.birthDate.substring(0,4)+"-"+birthProfile.birthDate.substring(4,6)+"-"+birthProfile.birthDate.substring(6,8);
                    profile.birthChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            //出生时辰
            if(!TextUtils.isEmpty(profile.birthTime)){
                if(!TextUtils.equals(profile.birthTime,birthProfile.birthTime)){
                    birthProfile.birthTime = profile.birthTime;
                    needUpdateLocalForturn = true;
                }
            }else{
                if(!TextUtils.isEmpty(birthProfile.birthTime)){
                    profile.birthTime = birthProfile.birthTime;
                    profile.birthChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            //住址
            if(!TextUtils.isEmpty(profile.address)){
                if(!TextUtils.equals(profile.address,birthProfile.address)){
                    birthProfile.address = profile.address;
                    needUpdateLocalForturn = true;
                }
            }else{
                if(!TextUtils.isEmpty(birthProfile.address)){
                    profile.address = birthProfile.address;
                    profile.addressChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            //出生地
            if(!TextUtils.isEmpty(profile.birthAddress)){
                if(!TextUtils.equals(profile.birthAddress,birthProfile.birthAddress)){
                    birthProfile.birthAddress = profile.birthAddress;
                    needUpdateLocalForturn = true;
                }
            }else{
                if(!TextUtils.isEmpty(birthProfile.birthAddress)){
                    profile.birthAddress = birthProfile.birthAddress;
                    // The birth address shares addressChanged with the home address.
                    profile.addressChanged = true;
                    needUpdateCloudForturn = true;
                }
            }
            // The upload runs before the local save. Its callback rewrites the account prefs only
            // on success.
            if(needUpdateCloudForturn){
                AccountApi.updateUserInfo(profile, new AccountApi.Callback() {
                    @Override
                    public void onSuccess() {
                        // Writes back all eight fields, not just the ones that changed, then posts
                        // ContactSlot. On failure nothing is stored, so the account fields stay
                        // empty and the next sync tries the upload again.
                        accountPrefs.setUserLogo(profile.logo);
                        accountPrefs.setUserName(profile.name);
                        accountPrefs.setUserSex(profile.sex);
                        accountPrefs.setUserNormal(profile.normal);
                        accountPrefs.setUserBirth(profile.birth);
                        accountPrefs.setBirthTime(profile.birthTime);
                        accountPrefs.setUserAddressNew(profile.address);
                        accountPrefs.setBirthAddress(profile.birthAddress);
                        EventBus.getDefault().post(new ContactSlot());
                        MLog.e("运势资料成功补充到个人资料");
                    }
                    @Override
                    public void onFailure(String message) {

                    }
                }, context);
            }
            if(needUpdateLocalForturn){
                // Saves under the same preference key the birth profile was parsed from above.
                final String json = birthProfile.toJson();
                AppPreferences.getInstance(context).setHuangLiFeedInfoNew(json);
                // Runs on the main thread: it sets FortuneLoader.requesting, posts a checked
                // CheckedFlagBean, and sends the almanac-notification broadcast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FortuneLoader.requesting = true;
                        final CheckedFlagBean checkBean = new CheckedFlagBean();
                        checkBean.checked = true;
                        EventBus.getDefault().post(checkBean);
                        BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification");
                    }
                });
                MLog.e("个人资料覆盖了运势资料");
            }
        }catch (Exception e){
            // Any exception is printed and swallowed. Changes already made before the failure,
            // such as a started upload, are not undone.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
