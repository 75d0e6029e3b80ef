package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one text.
 */
public class StringHolder {
    public String text = "";
}
