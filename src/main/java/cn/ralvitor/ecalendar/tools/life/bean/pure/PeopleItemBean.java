package cn.ralvitor.ecalendar.tools.life.bean.pure;

/** A user in a list of people (who praised a post): name, avatar, when, and how the viewer follows them. */
public class PeopleItemBean {
    public String userKey = "";
    public String nick = "";
    public String avatar = "";
    public long time;
    public String timeString = "";
    public boolean isSelf;
    /** Whether the viewer follows the user (1) or not (0). */
    public int status;
    public int expertStatus;
    public int vipStatus;
    /** 0 male, 1 female, -1 not given. */
    public int sex = -1;
}
