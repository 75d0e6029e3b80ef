package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The server's reply to an album change.
 */
public class UpdateAlbumBean extends NetResponse {
    private boolean data;

    /** whether the album may be deleted */
    public boolean getData() {
        return data;
    }
}
