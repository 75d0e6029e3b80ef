/*
 * Tests that a widget skin on disk becomes a picture, that the skin provider hands out the skin's
 * image but not its settings XML, and that the month widget redraws when the week start is changed
 * in the settings screen. Graphics run in native mode, so the rendered bitmaps hold real pixels
 * and the tests can check colours at chosen points. The first two tests share one skin folder
 * built by skinDir, and each test gets a fresh TemporaryFolder. The third test depends on a stored
 * setting, which it puts back when it finishes.
 */
package cn.ralvitor.ecalendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.CalendarSettingActivity;

import cn.ralvitor.ecalendar.provider.WidgetSkinProvider;
import cn.ralvitor.ecalendar.widget.skin.BackgroundRenderer;
import cn.ralvitor.ecalendar.widget.skin.WeatherData;
import cn.ralvitor.ecalendar.widget.skin.SkinConfig;
import cn.ralvitor.ecalendar.widget.skin.WidgetPictureElement;
import cn.ralvitor.ecalendar.widget.skin.WidgetTextElement;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetSkinTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a blue 40 x 20 PNG and a settings XML that places it over a 200 x 100 widget, then
     * returns the folder path with a trailing slash so callers can append file names directly, as
     * in dir + "bg.png".
     */
    private String skinDir() throws Exception {
        File dir = folder.newFolder("skin");
        // The image is much smaller than the 200 x 100 area it must fill, so a blue pixel far from
        // the origin shows that the renderer stretched it.
        Bitmap bg = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "bg.png"))) {
            bg.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileWriter w = new FileWriter(new File(dir, "widgetSettings.xml"))) {
            w.write("<skin><information name=\"blue\" author=\"a\" description=\"d\" version=\"1.0\" versionCode=\"3\"/>"
                    + "<widget_setting resolution=\"720x1280\" widget_type=\"4x2\">"
                    + "<picture key=\"eBg\" x=\"0\" y=\"0\" width=\"200\" height=\"100\" path=\"bg.png\"/>"
                    + "<text key=\"eCity\" x=\"10\" y=\"10\" size=\"30\" color=\"#FFFFFF\" align=\"left\"/>"
                    + "</widget_setting></skin>");
        }
        return dir.getAbsolutePath() + "/";
    }

    @Test
    public void customSkinIsDrawn() throws Exception {
        String dir = skinDir();
        // The config is filled in by hand with the same element values that the XML in skinDir
        // holds.
        SkinConfig config = new SkinConfig();
        config.width = 200;
        config.height = 100;
        WidgetPictureElement bg = new WidgetPictureElement();
        bg.key = "eBg";
        bg.x = "0";
        bg.y = "0";
        bg.width = "200";
        bg.height = "100";
        bg.path = "bg.png";
        config.pictures.add(bg);
        WidgetTextElement city = new WidgetTextElement();
        city.key = "eCity";
        city.x = "10";
        city.y = "10";
        city.size = "30";
        city.color = "#FFFFFF";
        config.texts.add(city);
        WeatherData data = new WeatherData();
        data.cityName = "北京";
        Bitmap bitmap = new BackgroundRenderer().render(RuntimeEnvironment.getApplication(), dir, config, data);
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // the background fills the widget, the city is written over it
        assertEquals(Color.BLUE, bitmap.getPixel(190, 90));
        // Scans a 50 x 35 box starting at the text origin and stops at the first pixel that is not
        // pure blue, which can only come from the drawn city name.
        boolean written = false;
        for (int x = 10; x < 60 && !written; x++) {
            for (int y = 10; y < 45 && !written; y++) {
                written = bitmap.getPixel(x, y) != Color.BLUE;
            }
        }
        assertEquals(true, written);
        // After rendering, config.bgPath holds the background's full path: the skin folder joined
        // with the element's path.
        assertEquals(dir + "bg.png", config.bgPath);
    }

    @Test
    public void skinImagesReachTheLauncherThroughTheProvider() throws Exception {
        String dir = skinDir();
        // Registers the provider under its authority so the application's resolver can route
        // content URIs to it.
        Robolectric.setupContentProvider(WidgetSkinProvider.class, WidgetSkinProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A content URI here is CONTENT_PREFIX followed by the absolute file path.
        assertNotNull(resolver.openFileDescriptor(Uri.parse(WidgetSkinProvider.CONTENT_PREFIX + dir + "bg.png"), "r"));
        try {
            // The settings XML sits in the same folder, yet it must be refused; fail is reached
            // only if no exception is thrown.
            resolver.openFileDescriptor(Uri.parse(WidgetSkinProvider.CONTENT_PREFIX + dir + "widgetSettings.xml"), "r");
            fail("only images are handed out");
        } catch (FileNotFoundException expected) {
            // The refusal must carry a non-empty message.
            assertNotEquals("", expected.getMessage());
        }
    }

    @Test
    public void monthWidgetFollowsTheWeekStartChosenInTheSettings() {
        // The shadow manager creates a widget instance whose drawn views the test can read back.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(myWidget_Month.class, R.layout.widget_month);
        CalendarSettingActivity settings = Robolectric.setupActivity(CalendarSettingActivity.class);
        try {
            // Weeks from Monday: the setting's toggle tells the month widget to redraw.
            settings.findViewById(R.id.checkBox_settings_weekfirst).performClick();
            // Runs the work posted to the main looper, including the widget redraw, before
            // anything is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Setting thirty-four holds 1 once the week-first box has been clicked.
            assertEquals(1, AppSettings.getInstance(settings).getSettingThirtyFour());
            ImageView grid = widgets.getViewFor(id).findViewById(R.id.iv_widget_month_grid);
            Bitmap month = ((BitmapDrawable) grid.getDrawable()).getBitmap();
            Calendar c = Calendar.getInstance();
            int today = c.get(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DAY_OF_MONTH, 1);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and (d + 5) % 7 turns it into a
            // Monday-first column, where Monday gives 0 and Sunday gives 6. If the 1st falls on a
            // Wednesday (4) and today is the 10th, the column is 2 and the cell is 2 + 9 = 11,
            // that is column 4 of week row 1, so the test checks pixel (96 * 4 + 18, 84 * 2 + 42)
            // = (402, 210).
            int cell = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + today - 1;
            // Today's mark, left of its number, in its Monday-first cell (96 x 84 under a title row).
            assertEquals(ThemeColors.themeColor, month.getPixel(96 * (cell % 7) + 18, 84 * (1 + cell / 7) + 42));
        } finally {
            // The setting is restored in finally, so a failed assertion cannot leave Monday-first
            // stored for the tests that follow.
            AppSettings.getInstance(settings).setSettingThirtyFour(0);
        }
    }
}
