package cn.ralvitor.ecalendar.widget.skin;

/**
 * A text of a widget skin (widgetSettings.xml "text"): which value (key), where, how big and in
 * which colour, all as the file writes them.
 */
public class WidgetTextElement {
    public String key = "";
    public String x = "";
    public String y = "";
    public String size = "";
    public String color = "";
    public String align = "";
    public String shadow = "";
    public String shadowSize = "";
    public String shadowColor = "";
    public String shadowOffsetX = "";
    public String shadowOffsetY = "";
}
