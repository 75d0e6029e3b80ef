package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one index.
 */
public class IndexHolder {
    public int index;
}
