package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one state code.
 */
public class PlaybackStateBean {
    public int code;
}
