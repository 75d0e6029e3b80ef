package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying two ids or times.
 */
public class TimestampPairBean {
    public long startTime = -1L;
    public long endTime = -1L;
}
