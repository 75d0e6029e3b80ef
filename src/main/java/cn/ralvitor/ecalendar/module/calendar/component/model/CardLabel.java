/*
 * Public count and text fields; a new instance starts with 0 and null.
 */
package cn.ralvitor.ecalendar.module.calendar.component.model;

public class CardLabel
{
    public int count;
    public String text;

    public CardLabel()
    {

    }
}
