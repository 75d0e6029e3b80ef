package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.module.main.config.TodayInfo;

/**
 * The server's reply with the day's guide, fortune and history.
 */
public class TodayInfoResult extends NetResponse {
    private TodayInfo data;

    public TodayInfo getData() {
        return data;
    }
}
