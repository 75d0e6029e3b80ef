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
        private int total_count;

        public List<MineTimeAlbumBean> getList() {
            return list;
        }

        public void setList(List<MineTimeAlbumBean> list) {
            this.list = list;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public int getTotal_count() {
            return total_count;
        }

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }
    }
}
