/*
 * Pairs a calendar card with an int position in two public mutable fields, set by the constructor.
 */
package cn.ralvitor.ecalendar.module.calendar.component.model;

import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;

/**
 * 日历页卡片
 */
public class CalendarCardItem
{
    public int position;
    public CalendarCardBean card;

    public CalendarCardItem(int position, CalendarCardBean card)
    {
        this.position = position;
        this.card = card;
    }
}
