/*
 * Opens the phone maker's auto-start settings screen for this app, shows a one-time prompt about
 * it, and supplies a brand-specific menu-path hint. All three methods branch on the brand string
 * from CalendarSettings.getPhoneBrand(). HUAWEI, XIAOMI, OPPO and VIVO get a dedicated screen and
 * the prompt; other brands fall back to the app details page.
 */
package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.settings.CalendarSettings;

/**
 * 开机自启动管理器
 */
public class AutoStartManager {

    /**
     * 开启应用自启动系统设置界面
     */
    public static void startAutoStartSettings(Context context) {
        Intent intent = new Intent();
        try {
            // The flag is needed because context may be a non-Activity context, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Case order does not matter in a Java switch, so the default placed in the middle
            // still handles only unlisted brands. A null brand makes the switch throw
            // NullPointerException, which the catch turns into opening the general settings
            // screen.
            switch (CalendarSettings.getPhoneBrand()) {
                case "HUAWEI"://华为
                    intent.setComponent(new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui" + ".StartupNormalAppListActivity"));
                    break;
                case "XIAOMI"://小米
                    intent.setComponent(new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart" + ".AutoStartManagementActivity"));
                    break;
                default://其它品牌，跳转到应用信息界面
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    break;
                case "OPPO"://oppo
                    intent.setComponent(new ComponentName("com.coloros.safecenter",
                            "com.coloros.privacypermissionsentry" + ".PermissionTopActivity"));
                    break;
                case "VIVO"://vivo
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity" + ".PurviewTabActivity"));
                    break;
            }
            // If the vendor activity does not exist on this device, startActivity throws
            // ActivityNotFoundException and control passes to the catch.
            context.startActivity(intent);
        } catch (Exception e) {
            //对于跳转失败的可以跳转到系统设置尝试让用户手动设置
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 自启动提示对话框，返回是否显示
     */
    public static boolean showSelfStartTipsIfNeeded(Activity activity, int type) {
        String brand = CalendarSettings.getPhoneBrand();
        if ("XIAOMI".equals(brand) || "HUAWEI".equals(brand) || "OPPO".equals(brand) || "VIVO".equals(brand)) {
            AppPreferences pref = AppPreferences.getInstance(activity);
            // The prompt appears at most once per type: the flag is set right after showing it, so
            // a second call with the same type returns false.
            if (!pref.isShowSelfStartTips(type)) {
                SelfStartTipsDialog.show(activity, type);
                pref.setShowSelfStartTips(type, true);
                return true;
            }
        }
        return false;
    }

    /**
     * 自启动提示文案
     */
    public static String getAutoStartTips() {
        String tips;
        switch (CalendarSettings.getPhoneBrand()) {
            case "XIAOMI"://小米
                tips = "【安全中心-授权管理-自启动管理】";
                break;
            case "VIVO"://vivo
                tips = "【i管家-权限管理-自启动】";
                break;
            case "OPPO"://oppo
                tips = "【手机管家-权限隐私-自启动管理】";
                break;
            // HUAWEI and every unlisted brand share this generic menu path.
            default:
                tips = "【手机管家-自启管理】";
                break;
        }
        return tips;
    }

}
