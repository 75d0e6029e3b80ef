package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: the channel list changed.
 */
public class IndexBean {
    public int offset;
    public int position = -1;
    public int total;
}
