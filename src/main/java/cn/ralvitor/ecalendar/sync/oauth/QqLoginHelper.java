package cn.ralvitor.ecalendar.sync.oauth;

import android.content.Context;

import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;

/** Forgets the Qq authorisation stored on this device when the user logs out. */
public class QqLoginHelper {
    private static QqLoginHelper instance;
    private final Context context;

    private QqLoginHelper(Context context) {
        this.context = context;
    }

    public static QqLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QqLoginHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void logout() {
        new SnsAccountManager(context).clear("Tencent");
    }
}
