package cn.ralvitor.ecalendar.bean.gson.know;

/**
 * A section of a topic, as handed from the topic page to the player.
 */
public class TransSectionsDataBean {
    public long id;
    public int section_type;
    public String title = "";
}
