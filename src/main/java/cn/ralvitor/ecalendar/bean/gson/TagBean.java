package cn.ralvitor.ecalendar.bean.gson;

/**
 * An interest tag the user can pick.
 */
public class TagBean {
    public int id;
    public String name = "";
}
