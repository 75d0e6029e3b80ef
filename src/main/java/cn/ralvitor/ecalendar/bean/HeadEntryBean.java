package cn.ralvitor.ecalendar.bean;

/**
 * An entry of the notice list's header.
 */
public class HeadEntryBean {
    public int type;
    public int iconResId;
    public String text = "";

    public HeadEntryBean(int type, int iconResId, String text) {
        this.type = type;
        this.iconResId = iconResId;
        this.text = text;
    }
}
