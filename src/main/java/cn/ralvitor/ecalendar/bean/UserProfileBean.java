package cn.ralvitor.ecalendar.bean;

/**
 * The profile fields the user edits, with which of them changed.
 */
public class UserProfileBean {
    public String uid = "";
    public String accessToken = "";
    public String name = "";
    public String logo = "";
    public int sex;
    public String birth = "";
    public String birthTime = "";
    public String birthAddress = "";
    public int normal;
    public String address = "";
    public boolean nameChanged;
    public boolean logoChanged;
    public boolean sexChanged;
    public boolean birthChanged;
    public boolean addressChanged;
}
