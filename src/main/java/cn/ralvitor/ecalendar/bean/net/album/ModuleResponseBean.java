package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.ArrayList;

/**
 * The server's reply with a list of album templates.
 */
public class ModuleResponseBean extends NetResponse {
    private ArrayList<ModuleBean> data;

    public ArrayList<ModuleBean> getData() {
        return data;
    }
}
