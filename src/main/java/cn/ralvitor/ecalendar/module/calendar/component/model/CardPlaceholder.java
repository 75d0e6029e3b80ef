/*
 * Has no fields or behavior, so instances differ only by type.
 */
package cn.ralvitor.ecalendar.module.calendar.component.model;

/**
 * 占位卡片
 */
public class CardPlaceholder
{
    public CardPlaceholder()
    {

    }
}
