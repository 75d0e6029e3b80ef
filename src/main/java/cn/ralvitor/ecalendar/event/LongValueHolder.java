package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one long (a paid item id).
 */
public class LongValueHolder {
    public long value;

    public LongValueHolder(long value) {
        this.value = value;
    }
}
