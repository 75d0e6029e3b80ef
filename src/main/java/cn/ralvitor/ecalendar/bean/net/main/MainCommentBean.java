/*
 * Four public int counters and flags with no methods; has_praise is an int, not a boolean.
 */
package cn.ralvitor.ecalendar.bean.net.main;

public class MainCommentBean {
    public int click;
    public int comment;
    public int has_praise;
    public int praise;
}
