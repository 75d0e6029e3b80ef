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
    public float highX;
    public float highY;
    public float lowX;
    public float lowY;
    public Bitmap iconBitmap;
}
