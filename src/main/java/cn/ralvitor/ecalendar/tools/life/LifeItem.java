package cn.ralvitor.ecalendar.tools.life;

/**
 * One row of a life list: the adapter's view type and the row's data (a LifeItemBean, a
 * LifeCardBean or whatever that view type shows).
 */
public class LifeItem {
    public int type;
    public Object data;
}
