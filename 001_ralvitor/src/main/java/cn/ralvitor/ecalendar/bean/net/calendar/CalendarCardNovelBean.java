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
        private List<BooksBean> books;

        public String getBang_name() {
            return bang_name;
        }

        public void setBang_name(String bang_name) {
            this.bang_name = bang_name;
        }

        public String getAction_name() {
            return action_name;
        }

        public void setAction_name(String action_name) {
            this.action_name = action_name;
        }

        public String getAction_url() {
            return action_url;
        }

        public void setAction_url(String action_url) {
            this.action_url = action_url;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        public void setBooks(List<BooksBean> books) {
            this.books = books;
        }

        public static class BooksBean {
            private String book_name;
            private String author;
            private String cover;
            private String book_url;

            public String getBook_name() {
                return book_name;
            }

            public void setBook_name(String book_name) {
                this.book_name = book_name;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getBook_url() {
                return book_url;
            }

            public void setBook_url(String book_url) {
                this.book_url = book_url;
            }
        }
    }
}
