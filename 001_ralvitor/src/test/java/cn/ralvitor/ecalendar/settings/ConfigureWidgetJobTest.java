package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.SeekBar;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.widget.myWidget_Month;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

/**
 * C4 setup screen: the home screen opens the month widget's setup for a new widget; the chosen
 * transparency is stored under the widget's id and the widget is reported set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConfigureWidgetJobTest.FrameworkWallpaperManager.class)
public class ConfigureWidgetJobTest {

    /**
     * Runs the framework's own WallpaperManager (it finds no wallpaper here) in place of
     * Robolectric 4.18.1's shadow of it, which names android.app.wallpaper.WallpaperDescription, an
     * SDK 36 class that android-all 35 lacks, and so fails when WallpaperManager first loads.
     */
    @Implements(WallpaperManager.class)
    public static class FrameworkWallpaperManager {
    }

    private int widgetId;

    @After
    public void tearDown() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).removeCommit("widget" + widgetId);
    }

    @Test
    public void monthWidgetSetupStoresTheTransparency() {
        // The home screen places a month widget, then opens its setup screen.
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(myWidget_Month.class, R.layout.widget_month);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), ConfigureMonthActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ConfigureMonthActivity screen = Robolectric.buildActivity(ConfigureMonthActivity.class, configure).setup().get();
        ((SeekBar) screen.findViewById(R.id.sb_widgetset_seekBar)).setProgress(50);
        screen.findViewById(R.id.btn_widgetset_save).performClick();

        assertEquals("1127", AppPreferences.getInstance(screen).getString("widget" + widgetId, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
    }
}
