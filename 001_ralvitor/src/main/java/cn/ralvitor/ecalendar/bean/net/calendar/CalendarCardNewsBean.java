package cn.ralvitor.ecalendar.bean.net.calendar;

import com.google.gson.Gson;
import java.util.List;

/**
 * The news card: its headlines.
 */
public class CalendarCardNewsBean {
    private List<HeadlinesBean> headlines;

    public List<HeadlinesBean> getHeadlines() {
        return headlines;
    }

    /** Fills the bean from the card's data text; text that is not such JSON leaves it empty. */
    public void optData(String data) {
        try {
            CalendarCardNewsBean bean = new Gson().fromJson(data, CalendarCardNewsBean.class);
            headlines = bean == null ? null : bean.headlines;
        } catch (Exception e) {
            headlines = null;
        }
    }

    public static class HeadlinesBean {
        private long post_id;
        private long item_id;
        private String title;
        private String sourceName;
        private int show_num;
        private List<String> imgs;
        private StatsBean stats;

        public long getPost_id() {
            return post_id;
        }

        public void setPost_id(long post_id) {
            this.post_id = post_id;
        }

        public long getItem_id() {
            return item_id;
        }

        public void setItem_id(long item_id) {
            this.item_id = item_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSourceName() {
            return sourceName;
        }

        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        public int getShow_num() {
            return show_num;
        }

        public void setShow_num(int show_num) {
            this.show_num = show_num;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }

        public StatsBean getStats() {
            return stats;
        }

        public void setStats(StatsBean stats) {
            this.stats = stats;
        }

        public static class StatsBean {
            private int comments;
            private int praise;

            public int getComments() {
                return comments;
            }

            public void setComments(int comments) {
                this.comments = comments;
            }

            public int getPraise() {
                return praise;
            }

            public void setPraise(int praise) {
                this.praise = praise;
            }
        }
    }
}
