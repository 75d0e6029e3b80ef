/*
 * Response for web-link info: NetResponse's shared fields plus a data object holding the link's
 * extended title, image and URL, a video flag and share images. Strings default to empty and
 * share_imgs to an empty list, so unset parts read as blank rather than null.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.gson.ImgWrapper;
import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.ArrayList;

public class WebUrlInfoResponseBean extends NetResponse {

    public Data data = new Data();

    public static class Data {
        public String ext_title = "";
        public String ext_image = "";
        public String ext_url = "";
        public boolean has_video = false;
        public ArrayList<ImgWrapper> share_imgs = new ArrayList<>();
    }
}
