/*
 * Holds the response body of an article share request on top of NetResponse. The share info has a
 * title, a subtitle, a link and a sensitive-info block. That block lists labels and types and has
 * a detail object. The detail's title, producer, story and content entries each carry an optional
 * text part (a label plus hit strings), an optional image label and an int position.
 */
package cn.ralvitor.ecalendar.bean.net.article;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class ArticleShareResultBean extends NetResponse {

    public ArticleShareInfo data;

    public static class ArticleShareInfo {
        public String sensitive_title;
        public String sensitive_sub_title;
        public String link;
        public SensitiveInfo sensitive_info;

        public static class SensitiveInfo {
            public List<String> sensitive_label;
            public List<String> sensitive_type;
            public SensitiveDetail sensitive_detail;
        }

        public static class SensitiveDetail {
            public SensitiveContent title;
            public SensitiveContent producer;
            public SensitiveContent story;
            public List<SensitiveContent> content;
        }

        public static class SensitiveContent {
            public TxtBean txt;
            public ImgBean img;
            public int locate;

            public static class TxtBean {
                public String label;
                public List<String> hits;
            }

            public static class ImgBean {
                public String label;
            }
        }
    }
}
