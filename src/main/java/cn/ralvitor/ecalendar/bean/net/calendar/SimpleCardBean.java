package cn.ralvitor.ecalendar.bean.net.calendar;

/**
 * A home card's id and whether it is hidden, as the card order is saved.
 */
public class SimpleCardBean {
    public String id;
    public int hide_status;

    public SimpleCardBean(String id, int hide_status) {
        this.id = id;
        this.hide_status = hide_status;
    }
}
