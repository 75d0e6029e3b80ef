package cn.ralvitor.ecalendar.tools.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import cn.ralvitor.ecalendar.common.ApplicationManager;

/**
 * Backgrounds of the weather pages: the default sky (a blue gradient drawn once), the user's own
 * picture (kept as the app-wide wallpaper bitmap) and the plain colour used when neither fits.
 */
public class BackgroundCache {
    private static final int TOP = 0xFF3A6EA5;
    private static final int BOTTOM = 0xFF7FB3D5;
    private static Bitmap defaultBackground;

    public static synchronized Bitmap getDefaultBackground() {
        if (defaultBackground == null) {
            defaultBackground = Bitmap.createBitmap(8, 256, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 0, 256, TOP, BOTTOM, Shader.TileMode.CLAMP));
            new Canvas(defaultBackground).drawRect(0, 0, 8, 256, paint);
        }
        return defaultBackground;
    }

    public static Bitmap getCustomBackground() {
        return ApplicationManager.getInstance().getWallpaperBitmap();
    }

    public static void setCustomBackground(Bitmap bitmap) {
        ApplicationManager.getInstance().setWallpaperBitmap(bitmap);
    }

    public static int getBackgroundColor() {
        return TOP;
    }
}
