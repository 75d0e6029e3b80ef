package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour names the screens read all follow the theme colours set at start. */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    @After
    public void tearDown() {
        ThemeColors.themeColorOne = 0xffd03d3d;
        ThemeColors.themeColorTwo = 0xfff6dcdc;
        ThemeColors.applyThemeColors();
    }

    @Test
    public void theNamesFollowTheThemeColours() {
        ThemeColors.themeColorOne = 0xff2a6fdb;
        ThemeColors.themeColorTwo = 0xffdde8fa;
        ThemeColors.alertColor = 0xffff0000;
        ThemeColors.screenWidth = 1080;

        ThemeColors.applyThemeColors();

        assertEquals(0xff2a6fdb, ThemeColors.themeColor);
        assertEquals(0xff2a6fdb, ThemeColors.THEME_COLOR);
        assertEquals(0xff2a6fdb, ThemeColors.accentColor);
        assertEquals(0xffdde8fa, ThemeColors.themeLightColor);
        assertEquals(0xffff0000, ThemeColors.redPointColor);
        assertEquals(1080, ThemeColors.SCREEN_WIDTH);
        // The pressed shade is the theme colour at four fifths.
        assertEquals(0xff2158af, ThemeColors.themeColorPressed);
    }
}
