package cn.ralvitor.ecalendar.widget.skin;

/**
 * A picture of a widget skin (widgetSettings.xml "picture"): its key ("eBg" is the background),
 * place, size and file path relative to the skin's folder.
 */
public class WidgetPictureElement {
    public String key = "";
    public String x = "";
    public String y = "";
    public String width = "";
    public String height = "";
    public String path = "";

    public int getX() {
        return toInt(x);
    }

    public int getY() {
        return toInt(y);
    }

    public int getWidth() {
        return toInt(width);
    }

    public int getHeight() {
        return toInt(height);
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
