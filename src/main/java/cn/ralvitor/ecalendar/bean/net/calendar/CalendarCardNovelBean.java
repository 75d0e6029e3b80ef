/*
 * Holds the novel card in three levels: the card's list of NovelBangsBean, each with a name, an
 * action name and address and a list of BooksBean, and each book with name, author, cover and
 * address. All values are read through getters only.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import java.util.List;

/**
 * The novel card: lists of books.
 */
public class CalendarCardNovelBean {
    private List<NovelBangsBean> novel_bangs;

    public List<NovelBangsBean> getNovel_bangs() {
        return novel_bangs;
    }

    public static class NovelBangsBean {
        private String bang_name;
        private String action_name;
        private String action_url;
        /**
         * No initializer, so books, like novel_bangs, is null when never set; check before
         * iterating.
         */
        private List<BooksBean> books;

        public String getBang_name() {
            return bang_name;
        }

        public String getAction_name() {
            return action_name;
        }

        public String getAction_url() {
            return action_url;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        public static class BooksBean {
            private String book_name;
            private String author;
            private String cover;
            private String book_url;

            public String getBook_name() {
                return book_name;
            }

            public String getAuthor() {
                return author;
            }

            public String getCover() {
                return cover;
            }

            public String getBook_url() {
                return book_url;
            }
        }
    }
}
