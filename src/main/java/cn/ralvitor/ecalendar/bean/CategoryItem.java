package cn.ralvitor.ecalendar.bean;

/**
 * A note book group (category) as sync sends it: its local id, server id, name, picture and time.
 */
public class CategoryItem {
    public String id = "";
    public String sid = "";
    public String uuid = "";
    public String name = "";
    public String image = "";
    public long time;
}
