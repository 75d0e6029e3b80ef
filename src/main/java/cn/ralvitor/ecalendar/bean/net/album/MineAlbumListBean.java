/*
 * Carries a page of my albums: getData gives the list of MineTimeAlbumBean entries together with
 * start_time and total_count.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.List;

/**
 * The server's reply with a page of my albums.
 */
public class MineAlbumListBean extends NetResponse {
    private MineAlbumBean data;

    public MineAlbumBean getData() {
        return data;
    }

    public static class MineAlbumBean {
        private List<MineTimeAlbumBean> list;
        private long start_time;
        /**
         * Unlike the other page replies here there is no has_more; total_count and start_time are
         * all the paging data this reply gives.
         */
        private int total_count;

        public List<MineTimeAlbumBean> getList() {
            return list;
        }

        public long getStart_time() {
            return start_time;
        }

        public int getTotal_count() {
            return total_count;
        }
    }
}
