/*
 * Sends a GET request that reports a user by uid, together with the app's version code, a locale
 * and the common parameters, and returns the server's reply text.
 */
package cn.ralvitor.ecalendar.tools.life.request;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Hashtable;

public class IllegalReportRequest {
    /**
     * 举报违规用户
     *
     * @param uid 被举报人的uid
     * @return 服务端返回结果，出错时为空串
     */
    public String reportIllegal(Context context, String uid) {
        String result = "";
        Hashtable<String, String> params = new Hashtable<>();
        try {
            params.put("illegal_uid", uid);
            params.put("report_reason", String.valueOf(6));
            // A package lookup failure lands in the catch, so the method returns "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("local_svc_version", "" + info.versionCode);
            params.put("locale", "zh_CN");
            // The common parameters are added after the specific ones, just before the request is
            // sent.
            NetworkManager.addCommonParams(context, params);
            result = NetworkManager.getInstance().doGet(ApiUrls.REPORT_ILLEGAL, params);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            result = "";
        }
        return result;
    }
}
