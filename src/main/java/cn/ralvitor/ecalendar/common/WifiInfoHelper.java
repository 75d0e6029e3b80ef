/*
 * Reads the Wi-Fi MAC address through the application context's WifiManager, going from manager to
 * connection info to address, and turns any null step into an empty string.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInfoHelper {

    /** The Wi-Fi MAC address the system gives the app, or "" when it gives none. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            // Any exception thrown along the way, such as a SecurityException from the Wi-Fi
            // service, also yields "".
            return "";
        }
    }
}
