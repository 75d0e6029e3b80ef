package cn.ralvitor.ecalendar.bean;

/**
 * The account the app runs under.
 */
public class UserBean {
    public String uid = "";
    public String nick = "";
    public String logo = "";
}
