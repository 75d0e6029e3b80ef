package cn.ralvitor.ecalendar.bean;

/**
 * A note book group (folder).
 */
public class NoteBookGroupBean {
    public int id;
    public String sid = "";
    public int flag;
    public int isSyn;
    public String name = "";
    public String image = "";
    public long time;
    public int sequence = -1;
    /** notes in the group; -1 not counted */
    public int count;
    /** a colour resource id */
    public int color;
}
