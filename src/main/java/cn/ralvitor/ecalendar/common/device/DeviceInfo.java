/*
 * Reads app and device facts from the platform: this package's version and name, the distribution
 * channel and other manifest meta-data, a gray version code, the OS release, the model and the
 * mobile operator. The constructor looks up this package once, and the instance getters read that
 * snapshot, falling back to defaults if the lookup failed. The static helpers query the package
 * manager or telephony service on each call. The gray version code is cached in a static field
 * shared by every instance.
 */
package cn.ralvitor.ecalendar.common.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ChannelUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DeviceInfo {
    /**
     * Stays null when the constructor's lookup throws; each getter below checks for this.
     */
    private PackageInfo packageInfo = null;
    private PackageManager packageManager;
    private static String grayVersion;

    public DeviceInfo(Context context) {
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public int getVersionCode() {
        // Falls back to Integer.MAX_VALUE, not 0, when package info is unavailable.
        return packageInfo != null ? packageInfo.versionCode : Integer.MAX_VALUE;
    }

    public String getVersionName() {
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public String getPackageName() {
        return packageInfo != null ? packageInfo.packageName : "";
    }

    public static String getChannel(Context context) {
        // A channel already held by ChannelUtils is used as is. Manifest meta-data is read only
        // when that value is empty. The result is then stored in ChannelUtils.channel and, if
        // non-empty, passed to ChannelUtils.reset.
        String channelId = ChannelUtils.getChannel(context);
        if (TextUtils.isEmpty(channelId)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channelId = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
                ChannelUtils.channel = channelId;
                if (!TextUtils.isEmpty(channelId))
                    ChannelUtils.reset(context, channelId);
            } catch (NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return channelId;
    }

    public static String getMetaData(Context context, String key) {
        // Stays empty if the lookup or read throws, since every exception is caught below.
        String metaData = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = String.valueOf(appInfo.metaData.getString(key));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return metaData;
    }

    public String getGrayVersionCode() {
        // Because the cache is static, once a non-empty value has been read, later calls on any
        // instance skip the lookup.
        if (!StringUtils.isEmptyOrNull(grayVersion)) return grayVersion;
        try {
            ApplicationInfo appInfo = ApplicationManager.appContext.getPackageManager().getApplicationInfo(ApplicationManager.appContext.getPackageName(), PackageManager.GET_META_DATA);
            grayVersion = String.valueOf(appInfo.metaData.getString("GRAY_VERSION_CODE"));
            // Strips the prefix, so a meta-data value of GRAY_VERSION_CODE_12 yields 12.
            grayVersion = grayVersion.replace("GRAY_VERSION_CODE_", "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // If the first read fails, this returns null.
        return grayVersion;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    // 根据IMSI前缀判断运营商
    public static String getOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = "";
        String imsi = "";
        // Without READ_PHONE_STATE or a telephony service, the IMSI stays empty and the method
        // returns an empty string.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && telephonyManager != null) {
            imsi = telephonyManager.getSubscriberId();
        }
        if (!TextUtils.isEmpty(imsi)) {
            // The IMSI's first five digits pick the operator name. Two prefixes map to the same
            // name, and any other prefix leaves the result empty.
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                operator = "中国移动";
            } else if (imsi.startsWith("46001")) {
                operator = "中国联通";
            } else if (imsi.startsWith("46003")) {
                operator = "中国电信";
            }
        }
        return operator;
    }

    public String getOperatorCode(String operatorName) {
        String operatorCode = "";
        // Expects the names returned by getOperator; any other name, including empty, yields an
        // empty code. Null throws because equals is called on it.
        if (operatorName.equals("中国移动")) {
            operatorCode = "CMCC";
        } else if (operatorName.equals("中国联通")) {
            operatorCode = "CUCC";
        } else if (operatorName.equals("中国电信")) {
            operatorCode = "CTCC";
        }
        return operatorCode;
    }
}
