package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.ArrayList;

/**
 * The server's reply with a list of music.
 */
public class MusicResponseBean extends NetResponse {
    private ArrayList<MusicBean> data;

    public ArrayList<MusicBean> getData() {
        return data;
    }
}
