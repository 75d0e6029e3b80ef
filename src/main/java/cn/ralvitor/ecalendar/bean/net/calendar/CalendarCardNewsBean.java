/*
 * Holds the news card's headlines, filled by optData from a JSON string through Gson; each
 * HeadlinesBean has ids, title, source, a show number, pictures and a StatsBean with comment and
 * praise counts.
 */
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
            // Gson matches JSON keys to field names as written, so keys must read headlines,
            // post_id, sourceName and so on; {"headlines":[{"title":"a"}]} yields one headline
            // titled a.
            CalendarCardNewsBean bean = new Gson().fromJson(data, CalendarCardNewsBean.class);
            // Gson returns null for null or empty input, which leaves headlines null instead of
            // throwing.
            headlines = bean == null ? null : bean.headlines;
        } catch (Exception e) {
            // A parse failure also clears headlines, so a list from an earlier call does not
            // survive bad text.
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

        public long getItem_id() {
            return item_id;
        }

        public String getTitle() {
            return title;
        }

        public String getSourceName() {
            return sourceName;
        }

        public int getShow_num() {
            return show_num;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public StatsBean getStats() {
            return stats;
        }

        public static class StatsBean {
            private int comments;
            private int praise;

            public int getComments() {
                return comments;
            }

            public int getPraise() {
                return praise;
            }
        }
    }
}
