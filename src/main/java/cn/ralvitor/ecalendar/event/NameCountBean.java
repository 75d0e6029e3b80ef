package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying a name and a count.
 */
public class NameCountBean {
    public String name = "";
    public int count;
}
