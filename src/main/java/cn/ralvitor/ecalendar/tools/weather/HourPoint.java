package cn.ralvitor.ecalendar.tools.weather;

import android.graphics.Point;

/**
 * One hour on the 24-hour temperature curve: where it is drawn, its time, temperature, weather
 * text, and the weather icon to draw there (-1 for none).
 */
public class HourPoint {
    public Point point;
    public String time = "";
    public int temp;
    public String desc = "";
    public int iconRes = -1;
}
