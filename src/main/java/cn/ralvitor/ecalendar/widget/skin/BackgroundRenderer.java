/*
 * Composes a widget skin into a single bitmap of the skin's size. render first draws each picture
 * file from the skin folder in list order, so later pictures cover earlier ones. It then draws
 * each text whose key textOf maps to a non-empty value from WeatherData. Sizes, colours and
 * positions arrive as strings and are parsed with fallbacks, so a bad value changes a style rather
 * than stopping the drawing. As a side effect, render records the background picture's file in the
 * config.
 */
package cn.ralvitor.ecalendar.widget.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileInputStream;

/**
 * Draws a custom widget skin into one bitmap: its pictures from the skin's folder, then its
 * texts filled from the widget's data.
 */
public class BackgroundRenderer {

    public Bitmap render(Context context, String dir, SkinConfig config, WeatherData data) {
        // Bitmap.createBitmap refuses a zero size, so a skin without a size still gets a 1 by 1
        // bitmap.
        int width = Math.max(config.width, 1);
        int height = Math.max(config.height, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (WidgetPictureElement picture : config.pictures) {
            // The folder and the path are joined as they are, so dir must end with a separator. A
            // missing or undecodable file is skipped.
            Bitmap image = decode(dir + picture.path);
            if (image == null) {
                continue;
            }
            // A size of 0, which is also what an empty or bad value parses to, means the picture's
            // own size.
            int w = picture.getWidth() > 0 ? picture.getWidth() : image.getWidth();
            int h = picture.getHeight() > 0 ? picture.getHeight() : image.getHeight();
            canvas.drawBitmap(image, null, new Rect(picture.getX(), picture.getY(), picture.getX() + w,
                    picture.getY() + h), null);
            // Each picture is freed as soon as it is drawn, so only one decoded picture is held at
            // a time.
            image.recycle();
            if ("eBg".equals(picture.key)) {
                config.bgPath = dir + picture.path;
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (WidgetTextElement text : config.texts) {
            String value = textOf(text.key, data);
            if (value == null || value.length() == 0) {
                continue;
            }
            // One Paint serves every text, so each text sets its size, colour, alignment and
            // shadow again. A bad size falls back to 24 px.
            paint.setTextSize(toFloat(text.size, 24));
            paint.setColor(toColor(text.color, Color.WHITE));
            if ("center".equals(text.align)) {
                paint.setTextAlign(Paint.Align.CENTER);
            } else if ("right".equals(text.align)) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
            }
            if ("true".equals(text.shadow) || "1".equals(text.shadow)) {
                paint.setShadowLayer(toFloat(text.shadowSize, 1), toFloat(text.shadowOffsetX, 1),
                        toFloat(text.shadowOffsetY, 1), toColor(text.shadowColor, Color.BLACK));
            } else {
                paint.clearShadowLayer();
            }
            // The skin's y is the top of the text, but drawText wants the baseline, so the text
            // size is added. With y 10 and size 24, the baseline is at 34.
            canvas.drawText(value, toFloat(text.x, 0), toFloat(text.y, 0) + paint.getTextSize(), paint);
        }
        return bitmap;
    }

    private static Bitmap decode(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The widget value a skin text key stands for; null for a key this widget has no value of. */
    static String textOf(String key, WeatherData data) {
        if (key == null) {
            return null;
        }
        switch (key) {
            case "eCity":
                return data.cityName;
            case "eWeather":
                return data.weatherText;
            case "eTemp":
                // An empty reading gives an empty string, which render skips, instead of a lone
                // degree sign.
                return data.currentTemp.length() > 0 ? data.currentTemp + "°" : "";
            case "eTempRange":
                // Only the low value is checked. Low 3 and high 12 give "3~12°".
                return data.lowTemp.length() > 0 ? data.lowTemp + "~" + data.highTemp + "°" : "";
            case "eWind":
                return data.wind;
            case "eAqi":
                return data.aqiText;
            case "eTime":
                // Zero-padded, so 9:05 shows as "09:05".
                return two(data.hour) + ":" + two(data.minute);
            case "eDate":
                return data.solarMonth + "月" + data.solarDay + "日";
            case "eWeek":
                return data.weekName;
            case "eLunar":
                return data.lunarMonth + data.lunarDay;
            case "eGanzhi":
                return data.yearGanzhi + "年 " + data.monthGanzhi + "月 " + data.dayGanzhi + "日";
            case "eNotice":
                return data.notice;
            default:
                return null;
        }
    }

    private static String two(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static float toFloat(String value, float def) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static int toColor(String value, int def) {
        try {
            // A colour may be written with or without '#', so "FF0000" becomes "#FF0000". Anything
            // Color.parseColor rejects gives the default.
            return Color.parseColor(value.trim().startsWith("#") ? value.trim() : "#" + value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
