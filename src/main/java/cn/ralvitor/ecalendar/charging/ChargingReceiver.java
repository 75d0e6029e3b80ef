package cn.ralvitor.ecalendar.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.ralvitor.ecalendar.common.AppPreferences;

/**
 * Opens the charging screen when a charger is plugged in, while charging protection is on in
 * the settings. Plug-in broadcasts reach only receivers registered at run time, so the app's
 * long-running service registers one.
 */
public class ChargingReceiver extends BroadcastReceiver {
    private static ChargingReceiver registered;

    public static synchronized void register(Context context) {
        if (registered != null) {
            return;
        }
        registered = new ChargingReceiver();
        context.getApplicationContext().registerReceiver(registered, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                && AppPreferences.getInstance(context).isChargingProtectionEnabled()) {
            Intent screen = new Intent(context, ChargingActivity.class);
            screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(screen);
        }
    }
}
