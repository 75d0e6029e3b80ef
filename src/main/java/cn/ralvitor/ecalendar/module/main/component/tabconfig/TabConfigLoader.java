/*
 * Reads the cached main-tab response on a background thread. When its status is 1000, it stores
 * the gy_login is_open flag in preferences and hands a parsed MainTabBean to the caller's handler.
 * Nothing is sent when the cache row is missing or empty, when the status differs, or when the
 * JSON fails to parse, so the handler must cope with getting no message.
 */
package cn.ralvitor.ecalendar.module.main.component.tabconfig;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.MainTabBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TabConfigLoader {

    private ApplicationManager appManager;
    protected AppPreferences settingManager;

    public TabConfigLoader(Context context) {
        appManager = ApplicationManager.getInstance();
        settingManager = AppPreferences.getInstance(context);
    }

    public void loadTabConfig(final Context context, final Handler handler) {
        appManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Column 2 of the first cached row holds the response text; a null cursor or an
                // empty result leaves this empty, which skips all parsing below.
                String reponseString = "";
                Cursor c = CacheManager.getInstance(context).queryCache("MainActivity_MainTabBean");
                if (c != null) {
                    if (c.moveToFirst()) {
                        reponseString = c.getString(2);
                    }
                    c.close();
                }
                if (!TextUtils.isEmpty(reponseString)) {
                    try {
                        JSONObject json = new JSONObject(reponseString);
                        int status = json.getInt("status");
                        if (status == 1000) {
                            JSONObject data = json.optJSONObject("data");
                            JSONObject gyLoginObj = data.optJSONObject("gy_login");
                            if (gyLoginObj != null) {
                                // optInt gives 0 when is_open is missing or not a number, so in
                                // that case 0 is stored under ct_login.
                                int setting = gyLoginObj.optInt("is_open");
                                Logger.debug("Gy login setting result is [" + setting + "]");
                                AppPreferences.getInstance(ApplicationManager.appContext).setInt("ct_login", setting);
                            }
                            MainTabBean tabBean = new MainTabBean();
                            tabBean.parse(context, data);
                            // 4008: the tab config was loaded from cache
                            Message msg = handler.obtainMessage(4008);
                            msg.obj = tabBean;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }
}
