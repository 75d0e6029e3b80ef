package cn.ralvitor.ecalendar.bean.net.calendar;

/**
 * A home card of the card editor: whether it can be hidden and whether it is.
 */
public class CardConfigBean {
    public String id = "";
    public String module_name = "";
    public String module_type = "";
    /** 1 the card can be hidden */
    public int can_hide;
    /** 1 hidden */
    public int hide_status;

    public boolean canHide() {
        return can_hide == 1;
    }

    public boolean isHide() {
        return hide_status == 1;
    }
}
