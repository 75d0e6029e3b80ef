package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;

/**
 * One day of a temperature chart: its label, temperatures and where the chart draws them.
 */
public class TemperatureItem {
    public String date = "";
    public String label = "";
    public int highTemp;
    public int lowTemp;
    public int highX;
    public int highY;
    public int lowX;
    public int lowY;
    public Bitmap iconBitmap;
}
