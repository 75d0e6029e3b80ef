/*
 * Carries a page of album watchers: DataBean gives the list, a total count, has_more and
 * start_time. Each ListBean extends ArticleBean so watchers can sit in the same multi-type list as
 * article blocks, told apart by item type 3.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.List;

/**
 * The server's reply with the people who watched an album.
 */
public class AlbumWatchersBean extends NetResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private long start_time;
        private boolean has_more;
        private int total_count;

        public List<ListBean> getList() {
            return list;
        }

        public long getStart_time() {
            return start_time;
        }

        public int getTotal_count() {
            return total_count;
        }

        public boolean isHas_more() {
            return has_more;
        }

        /** A WeChat user who watched the album. */
        public static class ListBean extends ArticleBean {
            private String nick;
            private String avatar;
            private long create_time;
            private int count;
            /**
             * count and first are the only ListBean fields with setters, so a caller can change
             * them after the data is read, for example to mark a row.
             */
            private boolean first;

            /** A watcher row of the article page (ArticleDetailAdapter's type 3). */
            @Override
            public int getItemType() {
                // Overrides ArticleBean, which returns 1 or 2 from its type field; a watcher is
                // therefore never shown as a text or picture block, whatever type holds.
                return 3;
            }

            public String getNick() {
                return nick;
            }

            public String getAvatar() {
                return avatar;
            }

            public long getCreate_time() {
                return create_time;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public boolean isFirst() {
                return first;
            }

            public void setFirst(boolean first) {
                this.first = first;
            }
        }
    }
}
