package cn.ralvitor.ecalendar.event;

import cn.ralvitor.ecalendar.bean.QianData;

/**
 * Event bus message carrying the sign of the day.
 */
public class ItemBeanHolder {
    public QianData itemBean;
}
