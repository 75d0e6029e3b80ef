/*
 * Response wrapper carrying the card configuration list as data, on top of NetResponse.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class CalendarCardConfigBean extends NetResponse {

    public List<CardConfigBean> data;
}
