/*
 * Holds the history card: a date and a list of ContentsBean, each with its own date and content,
 * read through getters only.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import java.util.List;

/**
 * The "this day in history" card: the date and the events.
 */
public class CalendarCardHistoryBean {
    public static class ContentsBean {
        private String date;
        private String content;

        public String getDate() {
            return date;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Separate from each ContentsBean's date; both are plain strings.
     */
    private String date;
    private List<ContentsBean> contents;

    public String getDate() {
        return date;
    }

    public List<ContentsBean> getContents() {
        return contents;
    }
}
