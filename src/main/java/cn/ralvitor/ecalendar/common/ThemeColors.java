/*
 * Static values shared across the app: screen size, colours, sizes, folder paths and keys. Java
 * runs these field initialisers once, in text order, when the class loads, so each alias copies
 * the default value of the field it names at that moment. A later assignment to screenWidth,
 * themeColorOne, themeColorTwo or the alert colours reaches the aliases only when applyThemeColors
 * runs. Folder paths are built once from the external storage directory and nothing here rebuilds
 * them.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;

/**
 * App-wide values: screen size, theme colours, folders and app keys. ApplicationManager fills the
 * screen size and theme colours at start; the colour names read by the screens all follow
 * themeColorOne (main theme colour), themeColorTwo (light theme colour) and the alert colour
 * through {@link #applyThemeColors()}.
 */
public class ThemeColors {

    // Screen and system
    public static int screenWidth = 720;
    /**
     * Defaults used until real values are stored; applyThemeColors copies screenWidth into the
     * width aliases but never touches screenHeight.
     */
    public static int screenHeight = 1280;
    public static int SCREEN_WIDTH = 720;
    public static float density = 2f;
    /**
     * All three hold the same SDK level, read when the class loads.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static int sdkInt = Build.VERSION.SDK_INT;
    public static int androidVersion = Build.VERSION.SDK_INT;

    // Theme colours
    public static int themeColorOne = 0xffd03d3d;
    public static int themeColorTwo = 0xfff6dcdc;
    public static int alertColor = 0xffff8a00;
    public static int alertColorRgb = 0xffff8a00;
    /**
     * applyThemeColors leaves these two flags unchanged.
     */
    public static boolean isScheduledColor = false;
    public static boolean themeChanged = false;

    /**
     * Copies the default at class load; assigning themeColorOne later leaves this and the other
     * aliases unchanged until applyThemeColors runs.
     */
    public static int themeColor = themeColorOne;
    public static int THEME_COLOR = themeColorOne;
    public static int primaryColor = themeColorOne;
    public static int mainColor = themeColorOne;
    public static int accentColor = themeColorOne;
    public static int themeTextColor = themeColorOne;
    public static int textColor = themeColorOne;
    public static int CHECK_COLOR = themeColorOne;
    public static int themeTabColor = themeColorOne;
    public static int titleBarColor = themeColorOne;
    public static int titleColor = themeColorOne;
    public static int navBarColor = themeColorOne;
    public static int buttonColor = themeColorOne;
    public static int mainTextColor = themeColorOne;
    public static int secondaryColor = themeColorOne;
    public static int secondaryThemeColor = themeColorOne;
    public static int praisedTextColor = themeColorOne;
    public static int praisedIconColor = themeColorOne;
    public static int wheelItemColor = themeColorOne;
    public static int dialogIconColor = themeColorOne;
    public static int themeBgColor = themeColorOne;
    public static int themeBackgroundColor = themeColorOne;
    public static int avatarBgColor = themeColorOne;
    /**
     * Default darker shade; applyThemeColors replaces it with a value derived from themeColorOne.
     */
    public static int primaryColorDark = 0xffa82f2f;
    public static int themeColorPressed = 0xffa82f2f;
    public static int themeColorLight = themeColorTwo;
    public static int themeLightColor = themeColorTwo;
    public static int backgroundColor = Color.WHITE;
    /**
     * alertColor is declared above, so this copies its initialised value rather than 0.
     */
    public static int redPointColor = alertColor;
    public static int dotColor = alertColorRgb;

    // Sizes
    public static int thumbnailSize = 200;
    public static int imageWidth = 720;
    public static int buttonWidth = 240;
    public static int buttonHeight = 80;
    public static int DIALOG_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;
    public static int DIALOG_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int visibleHeight = 0;
    public static int visibleBottom = 0;
    public static int bottomPadding = 0;
    public static int bottomOffset = 0;
    public static int bottomSpace = 0;
    public static int marginBottom = 0;
    public static int scrollPadding = 0;

    // Folders (each ends with "/")
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/ECalendar/";
    public static String appDir = ROOT_DIR;
    public static String appDirPath = ROOT_DIR;
    public static String dataDir = ROOT_DIR + "data/";
    public static String dataDirPath = dataDir;
    public static String cacheDir = ROOT_DIR + "cache/";
    public static String accountCacheDir = cacheDir + "account/";
    public static String imageCacheDir = cacheDir + "image/";
    public static String imageCachePath = imageCacheDir;
    public static String tempDir = ROOT_DIR + "temp/";
    public static String downloadDir = ROOT_DIR + "download/";
    public static String downloadPath = downloadDir;
    public static String imageDir = ROOT_DIR + "image/";
    public static String imageFolderPath = imageDir;
    public static String backupFolderPath = ROOT_DIR + "backup/";
    public static String notebookPicturePath = ROOT_DIR + "notebook/";
    public static String skinDir = ROOT_DIR + "skin/";
    /**
     * Lies inside the image cache folder, so it moves only if that folder string is changed before
     * this line runs.
     */
    public static String shareIconPath = imageCacheDir + "share_icon.png";
    public static String shareIconUrl = "";
    public static String defaultSharePicture = "";

    // Keys of the ad and statistics stand-ins
    public static String peacockKey = "ecalendar";
    public static String peacockAppKey = peacockKey;
    public static String PEACOCK_KEY = peacockKey;
    public static String PEACOCK_APP_ID = peacockKey;
    public static String appKey = peacockKey;
    public static String appId = peacockKey;
    public static String adAppKey = peacockKey;

    /** Copies the screen size and the three theme colours into the names that screens read. */
    public static void applyThemeColors() {
        // Only the width aliases follow the stored screen width.
        SCREEN_WIDTH = screenWidth;
        imageWidth = screenWidth;
        // A chained assignment is evaluated from the right, so every name in the chain receives
        // themeColorOne.
        themeColor = THEME_COLOR = primaryColor = mainColor = accentColor = themeTextColor = textColor
                = CHECK_COLOR = themeTabColor = titleBarColor = titleColor = navBarColor = buttonColor
                = mainTextColor = secondaryColor = secondaryThemeColor = praisedTextColor = praisedIconColor
                = wheelItemColor = dialogIconColor = themeBgColor = themeBackgroundColor = avatarBgColor
                = themeColorOne;
        themeColorLight = themeLightColor = themeColorTwo;
        // Darkens each channel to four fifths with integer division: a channel of 200 becomes 160
        // and 101 becomes 80.
        int r = Color.red(themeColorOne) * 4 / 5, g = Color.green(themeColorOne) * 4 / 5, b = Color.blue(themeColorOne) * 4 / 5;
        // Alpha is forced to 255, so the pressed shade is always opaque.
        primaryColorDark = themeColorPressed = Color.argb(255, r, g, b);
        // Brings the alert dots back in step after the alert colours change.
        redPointColor = alertColor;
        dotColor = alertColorRgb;
    }
}
