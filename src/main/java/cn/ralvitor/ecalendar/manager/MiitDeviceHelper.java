package cn.ralvitor.ecalendar.manager;

import android.content.Context;

/**
 * Stand-in for the device identifier (OAID) SDK of the mobile security alliance, which no
 * package registry serves: initDevice asks for no identifier.
 */
public class MiitDeviceHelper {
    private static MiitDeviceHelper instance;

    private MiitDeviceHelper(Context context) {
    }

    public static synchronized MiitDeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MiitDeviceHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** With no OAID SDK there is nothing to initialise. */
    public void initDevice() {
    }
}
