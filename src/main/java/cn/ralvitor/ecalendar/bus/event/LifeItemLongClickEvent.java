package cn.ralvitor.ecalendar.bus.event;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

/**
 * Event bus message: a feed item was long-pressed.
 */
public class LifeItemLongClickEvent {
    public LifeItemBean item;
    public int sourceType;

    public LifeItemLongClickEvent(LifeItemBean item, int sourceType) {
        this.item = item;
        this.sourceType = sourceType;
    }
}
