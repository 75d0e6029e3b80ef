package cn.ralvitor.ecalendar.bean;

/**
 * A tool in the history of used tools, with how often and when it was last used.
 */
public class ToolsHistoryBean {
    public int id;
    public AdDex24Bean toolBean = new AdDex24Bean();
    public int iconRes = -1;
    public int useCount;
    public long lastUseTime;
}
