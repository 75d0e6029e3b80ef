package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply on whether a novel is collected.
 */
public class NovelCollectStatusBean extends NetResponse {
    /** 1 collected */
    public int data;
}
