package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply with the preference tags.
 */
public class TagResponseBean extends NetResponse {
    public TagCollectionBean data;
}
