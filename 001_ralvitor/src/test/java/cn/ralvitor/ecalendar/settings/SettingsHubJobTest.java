package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.cover.CoverStoryActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.sync.MineTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U5: the settings hub opens each settings screen, and a screen keeps the value set on it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubJobTest {

    @Test
    public void hubOpensEachScreen() throws Exception {
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        assertEquals("当前版本：1.0", ((TextView) hub.findViewById(R.id.tv_more_isnewversion_code)).getText().toString());
        int[] rows = {R.id.text_setting_theme, R.id.text_setting_statusbar, R.id.text_settings_calendar,
                R.id.text_settings_ring, R.id.text_settings_weather, R.id.text_settings_account_data,
                R.id.text_about_us, R.id.tv_private, R.id.tv_cover_story};
        Class<?>[] screens = {DiySkinActivity.class, WeatherNotificationSettingActivity.class,
                CalendarSettingActivity.class, RemindSettingActivity.class, WeatherSettingActivity.class,
                AccountAndDataActivity.class, AboutActivity.class, PrivateSettingActivity.class,
                CoverStoryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void coverStoryKeepsItsValue() throws Exception {
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        CoverStoryActivity screen = MineTab.tap(hub, R.id.tv_cover_story, CoverStoryActivity.class);
        Switch coverSwitch = findSwitch((ViewGroup) screen.getWindow().getDecorView());
        coverSwitch.setChecked(false);
        screen.finish();
        CoverStoryActivity again = MineTab.tap(hub, R.id.tv_cover_story, CoverStoryActivity.class);
        assertFalse(findSwitch((ViewGroup) again.getWindow().getDecorView()).isChecked());
    }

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
