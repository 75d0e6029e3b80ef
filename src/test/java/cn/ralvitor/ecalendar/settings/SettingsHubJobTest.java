/*
 * Checks the settings hub reached from the mine tab through MineTab, which taps a view and builds
 * the activity the tap asked to start. The tests check where the hub rows lead, the account
 * screen's log-off entry, that the cover-story switch state survives into a new screen, that
 * toggling the week start sends package-addressed broadcasts, and that a colour picked in the
 * notification colour picker shows by name on the notification settings screen. Tests that write
 * shared state, the login data and the notification text colour, reset it in a finally block so
 * that later tests do not inherit it.
 */
package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.cover.CoverStoryActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.sync.MineTab;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** U5: the settings hub opens each settings screen, and a screen keeps the value set on it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubJobTest {

    @Test
    public void hubOpensEachScreen() throws Exception {
        // MineTab.tap drops earlier start requests, taps the settings entry and builds the started
        // screen, failing unless it is SettingsActivity.
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        assertEquals("当前版本：1.0", ((TextView) hub.findViewById(R.id.tv_more_isnewversion_code)).getText().toString());
        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i, so both must be edited together; for example index 1, the status bar row, must open
        // WeatherNotificationSettingActivity.
        int[] rows = {R.id.text_setting_theme, R.id.text_setting_statusbar, R.id.text_settings_calendar,
                R.id.text_settings_ring, R.id.text_settings_weather, R.id.text_settings_account_data,
                R.id.text_about_us, R.id.tv_private, R.id.tv_cover_story};
        Class<?>[] screens = {DiySkinActivity.class, WeatherNotificationSettingActivity.class,
                CalendarSettingActivity.class, RemindSettingActivity.class, WeatherSettingActivity.class,
                AccountAndDataActivity.class, AboutActivity.class, PrivateSettingActivity.class,
                CoverStoryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The hub row is clicked directly, and getNextStartedActivity takes the earliest
            // recorded start and removes it, so reading it right after each tap pairs that tap
            // with its own screen.
            hub.findViewById(rows[i]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theAccountLogOffEntryNamesTheLogOffPageItOpens() throws Exception {
        // The stored login values make the account screen see a logged-in user; the finally block
        // clears them even when an assertion fails.
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncAccount("u5");
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncPassword("tk5");
        try {
            SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
            AccountAndDataActivity data = MineTab.tap(hub, R.id.text_settings_account_data, AccountAndDataActivity.class);
            TextView entry = data.findViewById(R.id.settings_logout_account_txt);
            assertEquals("注销账号", entry.getText().toString());
            MineTab.tap(entry);
            // The log-off entry is checked by the webUrl extra of the started intent, which must
            // end with the log-off page path, not by the started class.
            assertTrue(shadowOf(data).getNextStartedActivity().getStringExtra("webUrl").endsWith("/logoff.html"));
        } finally {
            AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void coverStoryKeepsItsValue() throws Exception {
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        CoverStoryActivity screen = MineTab.tap(hub, R.id.tv_cover_story, CoverStoryActivity.class);
        // The switch is not looked up by id; the first Switch in a depth-first walk of the
        // screen's views is taken.
        Switch coverSwitch = findSwitch((ViewGroup) screen.getWindow().getDecorView());
        coverSwitch.setChecked(false);
        // The first screen is finished and a new one is built from a fresh tap, so the unchecked
        // state seen below has to come from what the screen saved, not from the old view.
        screen.finish();
        CoverStoryActivity again = MineTab.tap(hub, R.id.tv_cover_story, CoverStoryActivity.class);
        assertFalse(findSwitch((ViewGroup) again.getWindow().getDecorView()).isChecked());
    }

    @Test
    public void weekStartChangeIsSentToTheAppsReceiver() throws Exception {
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        CalendarSettingActivity screen = MineTab.tap(hub, R.id.text_settings_calendar, CalendarSettingActivity.class);
        // Two clicks toggle the week-start box and toggle it back, leaving the setting as it was;
        // each change is expected to send one broadcast, hence the count of 2 below.
        screen.findViewById(R.id.checkBox_settings_weekfirst).performClick();
        screen.findViewById(R.id.checkBox_settings_weekfirst).performClick();
        // The weekly notification's receiver is declared in the manifest: only a broadcast
        // addressed to the app's package reaches it.
        int sent = 0;
        // Robolectric records broadcasts sent through the application rather than delivering them;
        // broadcasts with other actions are skipped.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification".equals(i.getAction())) {
                assertEquals(screen.getPackageName(), i.getPackage());
                sent++;
            }
        }
        assertEquals(2, sent);
    }

    @Test
    public void notificationTextColourShowsOnTheSettingsScreen() throws Exception {
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        WeatherNotificationSettingActivity screen = MineTab.tap(hub, R.id.text_setting_statusbar, WeatherNotificationSettingActivity.class);
        // The text colour row asks for the picker with a request for a result; its recorded intent
        // builds the picker and later identifies the request when the answer comes back.
        screen.findViewById(R.id.linearLayout_weather_text_color).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        ConfigureNotificationActivity picker = Robolectric.buildActivity(ConfigureNotificationActivity.class, asked.intent).setup().get();
        // The second colour of the grid, 宝蓝.
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Confirming sets the picker's result code and data, which receiveResult passes on to the
        // settings screen so it can show the chosen colour's name.
        picker.findViewById(R.id.tv_confirm).performClick();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        try {
            assertEquals("宝蓝", ((TextView) screen.findViewById(R.id.tv_weather_text_color)).getText().toString());
        } finally {
            // The chosen colour is stored in AppSettings; writing -1 afterwards keeps the colour
            // picked here from staying stored for later tests.
            AppSettings.getInstance(screen).setWeatherNotificationTextColor(-1);
        }
    }

    /**
     * Children are visited in order, and each child is checked for being a Switch before its own
     * subtree is searched, so the first Switch in depth-first order is returned, or null if the
     * tree holds none.
     */
    private static Switch findSwitch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Switch) {
                return (Switch) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                Switch found = findSwitch((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
