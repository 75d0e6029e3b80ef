/*
 * Extends the calendar table bean with a second title, category and note, lunar year, month and
 * day, a year offset, a second reminder start time and on/off flags for the event, ringing and
 * vibration, with no behaviour of its own.
 */
package cn.ralvitor.ecalendar.bean;

public class EcalendarNoticeLightBean extends EcalendarTableDataBean {
    /********事件基本信息**********
     */
    public String title2 = "";//事件显示title
    public int lineType2 = 0;//事件类别
    public String note2 = "";//备注

    public int lunarYear;
    public int lunarMonth;
    public int lunarDate;
    public int yearOffset;//距开始的年数

    /********提醒设置**********
     */
    public int startYear2;//提醒开始--年--月--日
    public int startMonth2;
    public int startDate2;
    public int startHour2;//提醒开始--时--分
    public int startMinute2;

    public boolean enabled = false;//事件是否开启
    public boolean ringOn = false;//是否响铃
    public boolean vibrateOn = false;//是否震动

    public EcalendarNoticeLightBean() {
        super();
    }
}
