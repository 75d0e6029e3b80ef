package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one int.
 */
public class IntValueBean {
    public int count;
}
