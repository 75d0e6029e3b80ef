package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one long.
 */
public class LongValueBean {
    public long value;

    public LongValueBean(long value) {
        this.value = value;
    }
}
