package cn.ralvitor.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the device-id service the app reports to its ad service: it answers with the
 * system's Android id of this device.
 */
public class DeviceIdHelper {

    public interface Callback {
        void onResult(String deviceId);
    }

    public static void init(Context context, String channel, Callback callback) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (callback != null) {
            callback.onResult(id == null ? "" : id);
        }
    }
}
