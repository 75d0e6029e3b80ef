package cn.ralvitor.ecalendar.bean;

/**
 * A nick name change sent with a post.
 */
public class NickUpdateBean {
    public String uid = "";
    public String accessToken = "";
    public String nick = "";
    public boolean updateNick;
}
