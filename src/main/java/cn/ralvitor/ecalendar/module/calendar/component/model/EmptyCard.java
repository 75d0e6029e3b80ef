/*
 * Stateless type with no fields, methods or constructor logic.
 */
package cn.ralvitor.ecalendar.module.calendar.component.model;

/**
 * 占位空卡片
 */
public class EmptyCard
{
    public EmptyCard()
    {

    }
}
