/*
 * Holds an article event and converts its content blocks, background music, note background and
 * author info to and from one JSON string. toArticleJson writes each part under the keys content,
 * music, bg and user, and leaves a part out when it is null or empty. fromArticleJson reads the
 * same keys back, replacing a field only when its key holds usable data. Both methods print and
 * swallow any exception instead of passing it on.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleShareResultBean;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章
 * <p>
 * content:[{"type":"text","data":"内容..."},{"type":"image","data":"https://图片地址","w":1200,"h":800},{"type":"text","data":"内容..."}]
 */
public class ECalendarTableArticleBean extends EcalendarTableDataBean {

    public List<ArticleBean> articles = new ArrayList<>();             //文章内容
    public MusicInfo music;                                            //音乐背景
    public NoteBackground background;                                  //文章背景
    public UserInfo user;                                              //用户信息
    /**
     * Neither this field nor sensitiveContent is written by toArticleJson or read by
     * fromArticleJson, so they do not survive that JSON round trip.
     */
    public ArticleShareResultBean.ArticleShareInfo.SensitiveContent shareSensitiveContent;
    public ArticleShareResultBean.ArticleShareInfo.SensitiveContent sensitiveContent;

    /**
     * The super constructor runs first and loads week names from the application resources, so the
     * app context must exist before an article bean is built; the two kind markers are then
     * overwritten.
     */
    public ECalendarTableArticleBean() {
        super();
        super.lineType = 10;
        super.subCatId = 10001;
    }

    public String toArticleJson() {
        JSONObject json = new JSONObject();
        try {
            // A null or empty list leaves out the content key entirely, and fromArticleJson then
            // keeps whatever list the bean already holds.
            if (articles != null && !articles.isEmpty()) {
                JSONArray array = new JSONArray();
                for (ArticleBean article : articles) {
                    JSONObject object = new JSONObject();
                    object.put("type", article.type);
                    object.put("data", article.data);
                    // w and h are written for every block, text blocks included, so fromArticleJson
                    // reads back whatever was stored.
                    object.put("w", article.w);
                    object.put("h", article.h);
                    array.put(object);
                }
                json.put("content", array);
            }
            // Each optional part becomes its own nested object and is skipped when null, so a
            // freshly built bean serialises to just {}.
            if (music != null) {
                JSONObject object = new JSONObject();
                object.put("music_url", music.musicUrl);
                object.put("music_name", music.musicName);
                json.put("music", object);
            }
            if (background != null) {
                JSONObject object = new JSONObject();
                object.put("note_bg", background.noteBg);
                json.put("bg", object);
            }
            if (user != null) {
                JSONObject object = new JSONObject();
                object.put("avatar", user.avatar);
                object.put("author", user.author);
                object.put("show", user.show);
                json.put("user", object);
            }
        } catch (Exception e) {
            // On failure the method still returns whatever JSON was built before the exception.
            ThrowableExtension.printStackTrace(e);
        }
        return json.toString();
    }

    /**
     * Reads the format toArticleJson writes. Null or empty input leaves the bean unchanged. On a parse
     * error, fields set before the error keep their new values.
     */
    public void fromArticleJson(String json) {
        if (StringUtils.isEmptyOrNull(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Only a non-empty array replaces the list; a missing, non-array or empty value keeps
            // the current articles. Elements that are not objects are skipped, and a missing w or
            // h reads as 0.
            if (object.has("content")) {
                JSONArray array = object.optJSONArray("content");
                if (array != null && array.length() > 0) {
                    articles = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject elem = array.optJSONObject(i);
                        if (elem != null) {
                            ArticleBean article = new ArticleBean();
                            article.type = elem.optString("type");
                            article.data = elem.optString("data");
                            article.w = elem.optInt("w");
                            article.h = elem.optInt("h");
                            articles.add(article);
                        }
                    }
                }
            }
            // Each section builds a new object only when its key holds a JSON object; a missing
            // string inside it becomes an empty string through optString.
            if (object.has("music")) {
                JSONObject child = object.optJSONObject("music");
                if (child != null) {
                    music = new MusicInfo();
                    music.musicUrl = child.optString("music_url");
                    music.musicName = child.optString("music_name");
                }
            }
            if (object.has("bg")) {
                JSONObject child = object.optJSONObject("bg");
                if (child != null) {
                    background = new NoteBackground();
                    background.noteBg = child.optString("note_bg");
                }
            }
            if (object.has("user")) {
                JSONObject child = object.optJSONObject("user");
                if (child != null) {
                    user = new UserInfo();
                    user.avatar = child.optString("avatar");
                    user.author = child.optString("author");
                    // A missing show key reads as 0, which isShow treats as not shown.
                    user.show = child.optInt("show");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static class UserInfo {
        public String avatar;
        public String author;
        public int show;

        /**
         * Only the value 1 counts as shown; 0, 2 or any other number gives false.
         */
        public boolean isShow() {
            return show == 1;
        }
    }

    public static class NoteBackground {
        public String noteBg;
    }

    public static class MusicInfo {
        public String musicUrl;
        public String musicName;
    }
}
