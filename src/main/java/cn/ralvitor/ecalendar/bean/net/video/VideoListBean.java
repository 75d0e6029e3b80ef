package cn.ralvitor.ecalendar.bean.net.video;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import java.util.Iterator;
import java.util.List;

/**
 * The server's reply with a page of videos.
 */
public class VideoListBean extends NetResponse {
    private VideoResponseBean data;

    public VideoResponseBean getData() {
        return data;
    }

    public static class VideoResponseBean {
        private List<VideoBean> list;
        private boolean has_more;

        public List<VideoBean> getList() {
            return list;
        }

        public boolean hasMore() {
            return has_more;
        }
    }

    /**
     * Takes the ad items (those that are not video posts) out of the list, in place; the list of a
     * location keeps only its videos. A null list is left alone.
     */
    public static void filterAdData(List<VideoBean> list, String location) {
        if (list == null) {
            return;
        }
        Iterator<VideoBean> it = list.iterator();
        while (it.hasNext()) {
            VideoBean bean = it.next();
            if (bean == null || !StringUtils.isEqual(bean.action_type, "post")) {
                it.remove();
            }
        }
    }
}
