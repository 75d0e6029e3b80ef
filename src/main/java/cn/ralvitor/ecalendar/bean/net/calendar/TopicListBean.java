/*
 * Holds one topic post whose fields have getters only, while the nested Stats keeps the comment
 * count and alone has a setter, so that count can change after the post is built.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import java.util.List;

/**
 * A topic post: title, summary, pictures and comment count; mold is its kind.
 */
public class TopicListBean {
    public static class Stats {
        private int comment;

        public int getComment() {
            return comment;
        }

        public void setComment(int comment) {
            this.comment = comment;
        }
    }

    private long post_id;
    private String title;
    private String summary;
    private String mold;
    /**
     * No value is set here, so this stays null unless filled from outside the class.
     */
    private List<String> imgs;
    /**
     * Null unless filled from outside, so check it before reading the comment count.
     */
    private Stats stats;

    public long getPost_id() {
        return post_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getMold() {
        return mold;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public Stats getStats() {
        return stats;
    }
}
