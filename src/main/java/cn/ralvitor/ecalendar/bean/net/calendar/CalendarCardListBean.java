/*
 * Response wrapper carrying CalendarCardBean entries as data, on top of NetResponse.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class CalendarCardListBean extends NetResponse {

    public List<CalendarCardBean> data;
}
