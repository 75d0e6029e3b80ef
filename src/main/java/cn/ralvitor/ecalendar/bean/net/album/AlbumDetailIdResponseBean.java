package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply to a new album: its id.
 */
public class AlbumDetailIdResponseBean extends NetResponse {
    /** the new album's id */
    public long data;
}
