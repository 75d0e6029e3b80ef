package cn.ralvitor.ecalendar.bean.net;

/**
 * A private message.
 */
public class PrivateMessageItemBean {
    public long id;
    /** the server's id of the message; 0 before it is sent */
    public long messageId;
    /** the id the app gives a message before it is sent */
    public String localMsgId = "";
    /** 1 text, 2 picture */
    public int type = 1;
    public String from_user_key = "";
    public String content = "";
    public long time;
}
