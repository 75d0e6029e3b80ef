package cn.ralvitor.ecalendar.widget.skin;

import java.util.ArrayList;

/**
 * One "widget_setting" of a widget skin: its pictures and texts for one resolution, and the size
 * they cover.
 */
public class SkinConfig {
    public String name = "";
    public String author = "";
    public String description = "";
    public String version = "";
    public int versionCode;
    public String resolution = "";
    public String widgetType = "";
    public ArrayList<WidgetTextElement> texts = new ArrayList<>();
    public ArrayList<WidgetPictureElement> pictures = new ArrayList<>();
    public int width;
    public int height;
    /** The background picture's file once it has been drawn. */
    public String bgPath = "";

    /** How far the skin's size is from a target size (sum of both differences). */
    public int sizeDifference(int targetWidth, int targetHeight) {
        return Math.abs(targetWidth - width) + Math.abs(targetHeight - height);
    }
}
