package cn.ralvitor.ecalendar.event.bean;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

/**
 * Event bus message: a feed item changed in the list named by label.
 */
public class LifeItemEvent {
    public String label = "";
    public LifeItemBean lifeItem;
}
