package cn.ralvitor.ecalendar.bus.event;

import cn.ralvitor.ecalendar.bean.MainTabBean;

/**
 * Sticky event bus message: the item a push or link asks the main tabs to open.
 */
public class MainTabEvent {
    public MainTabBean bean;
}
