package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: an album changed (type), timeMillis holds its id.
 */
public class MessageRecordBean {
    public int type;
    public long timeMillis;
    public String label = "";
}
