package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: the video channel list changed.
 */
public class RangeIndexBean {
    public int count;
    public int position = -1;
}
