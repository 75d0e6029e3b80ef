/*
 * Builds ChargingActivity through setup and sends it a battery-changed broadcast and a time tick.
 * It then idles the main looper so the registered receivers run, and checks the percent and clock
 * views. The activity is taken through pause, stop and destroy at the end.
 */
package cn.ralvitor.ecalendar.charging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The charging screen's first page (ChargingPanel, what ChargingActivity shows) shows the battery
 * level it is told and the time of day.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingJobTest {

    @Test
    public void showsBatteryLevelAndTime() {
        ActivityController<ChargingActivity> controller = Robolectric.buildActivity(ChargingActivity.class).setup();
        ChargingActivity activity = controller.get();

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // With a scale of 100, the level 57 is expected to show as "57%".
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent broadcasts are queued on the main looper and reach receivers only during the idle()
        // call below.
        activity.sendBroadcast(battery);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        TextView percent = activity.findViewById(R.id.tv_battery_percent);
        assertEquals("57%", percent.getText().toString());
        TextView hour = activity.findViewById(R.id.time_hour_view);
        TextView minute = activity.findViewById(R.id.time_minute_view);
        // The expected time comes from the default clock; for example, "09:05" gives hour "09"
        // from substring(0, 2) and minute "05" from substring(3).
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        assertEquals(now.substring(0, 2), hour.getText().toString());
        assertEquals(now.substring(3), minute.getText().toString());
        controller.pause().stop().destroy();
    }
}
