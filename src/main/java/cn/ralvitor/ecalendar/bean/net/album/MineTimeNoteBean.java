/*
 * Timeline note row that turns two JSON strings into typed lists. jsonStringToBean reads a media
 * JSON into picture and voice lists, sets the two counts and may fill in a default title.
 * jsonString2ArticleBean reads a content JSON into article blocks. Call setTitle and setContent
 * before jsonStringToBean, because the default title is chosen only when both are empty at that
 * moment.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import cn.ralvitor.ecalendar.bean.MediaBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineTimeNoteBean extends MineTimeBaseBean {

    private int id;
    private int lineType;
    private String title;
    private String content;
    private int picCount;
    private int voiceCount;
    private ArrayList<MediaBean> picList;
    private ArrayList<MediaBean> voiceList;
    private List<ArticleBean> articleList;

    /**
     * Fixes the row type at construction, so every note shows as TYPE_NOTE in the timeline
     * adapter.
     */
    public MineTimeNoteBean() {
        // 设置类型
        setType(TYPE_NOTE);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public int getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(int voiceCount) {
        this.voiceCount = voiceCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<MediaBean> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<MediaBean> picList) {
        this.picList = picList;
    }

    public ArrayList<MediaBean> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<MediaBean> voiceList) {
        this.voiceList = voiceList;
    }

    public List<ArticleBean> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleBean> articleList) {
        this.articleList = articleList;
    }

    public void jsonStringToBean(String array) {
        // Both lists are replaced before anything else, so after any call they are fresh lists and
        // never null, even on empty or bad input.
        picList = new ArrayList<MediaBean>();
        voiceList = new ArrayList<MediaBean>();
        // Null or empty input zeroes both counts and returns early, which also skips the
        // default-title step below.
        if (StringUtils.isEmptyOrNull(array)) {
            picCount = 0;
            voiceCount = 0;
            return;
        }
        try {
            JSONObject jo = new JSONObject(array);
            JSONArray jsonArray = null;
            // Throws JSONException if "medias" is not an array. The outer catch then ends the call
            // with both lists empty and both counts unchanged from their earlier values.
            if (jo.has("medias")) {
                jsonArray = jo.getJSONArray("medias");
            }
            // An old-style single "image" string becomes one extra picture entry with type "1".
            // Example: {"image":"a.jpg"} with no "medias" yields a one-element array, so picList
            // gets one entry and picCount becomes 1.
            if (jo.has("image") && !"".equals(jo.getString("image"))) { // 如果仍然使用image字段，则直接添加到jsonArray中
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                JSONObject joImage = new JSONObject();
                joImage.put("path", jo.getString("image"));
                joImage.put("text", "");
                joImage.put("size", "");
                joImage.put("media_id", "");
                joImage.put("type", "1");
                joImage.put("action", "");
                joImage.put("length", 0);
                jsonArray.put(joImage);
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Each entry has its own try, so one malformed entry is logged and skipped
                    // while the rest are still read.
                    try {
                        MediaBean vib = new MediaBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.has("action")) {
                            vib.action = jsonObject.getString("action");
                        }
                        if (jsonObject.has("path")) {
                            vib.path = jsonObject.getString("path");
                        }
                        if (jsonObject.has("name")) {
                            vib.name = jsonObject.getString("name");
                        }
                        if (jsonObject.has("size")) {
                            vib.size = jsonObject.getString("size");
                        }
                        if (jsonObject.has("media_id")) {
                            vib.mediaId = jsonObject.getString("media_id");
                        }
                        // A missing or non-numeric length falls back to 0 rather than failing the
                        // entry.
                        vib.length = jsonObject.optInt("length", 0);
                        // Entries without "type", or whose type is neither 1 nor 2, are parsed but
                        // added to no list. getInt also accepts the string "1" written by the
                        // image branch above.
                        if (jsonObject.has("type")) {
                            vib.type = jsonObject.getInt("type");
                            // 1：图片，2：语音
                            if (vib.type == 1) {
                                // An action of "D" keeps the entry out of the lists, so it is
                                // counted neither as a picture nor as a voice item.
                                if (!"D".equals(vib.action)) {
                                    picList.add(vib);
                                }
                            } else if (vib.type == 2) {
                                if (!"D".equals(vib.action)) {
                                    voiceList.add(vib);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            // The counts always match the list sizes after a successful parse. Example: medias
            // [{"type":2},{"type":1,"action":"D"}] plus "image" gives voiceCount 1 and picCount 1.
            picCount = picList.size();
            voiceCount = voiceList.size();
            if (StringUtils.isEmptyOrNull(title) && StringUtils.isEmptyOrNull(content)) {
                // Only pictures gives the picture-note title and only voice gives the voice-note
                // title. Both kinds or neither, as in the example above, gives the empty-article
                // title.
                if (voiceCount <= 0 && picCount > 0) {
                    title = ApplicationManager.appContext.getString(R.string.picNote);
                } else if (voiceCount > 0 && picCount <= 0) {
                    title = ApplicationManager.appContext.getString(R.string.voiceNote);
                } else {
                    title = ApplicationManager.appContext.getString(R.string.article_empty_title);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The parameter shadows the content field; this method neither reads nor changes that field.
     * articleList is reset first, so empty input or a parse failure leaves an empty list rather
     * than null.
     */
    public void jsonString2ArticleBean(String content) {
        articleList = new ArrayList<>();
        if (StringUtils.isEmptyOrNull(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("content")) {
                // A "content" value that is not an array gives null here and is skipped. Array
                // elements that are not objects are also skipped.
                JSONArray jsonArray = jsonObject.optJSONArray("content");
                if (jsonArray != null && jsonArray.length() > 0) {
                    articleList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        if (json != null) {
                            ArticleBean bean = new ArticleBean();
                            // optString yields "" for a missing type or data, and optInt yields 0
                            // for a missing w or h. A partial block is still added.
                            bean.type = json.optString("type");
                            bean.data = json.optString("data");
                            bean.w = json.optInt("w");
                            bean.h = json.optInt("h");
                            articleList.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
