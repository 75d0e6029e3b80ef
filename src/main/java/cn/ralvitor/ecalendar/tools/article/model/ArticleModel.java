/*
 * Reads, writes and deletes article rows through CalendarDatabase, and issues two JSON requests
 * for share info and access records. loadArticle and copyArticle both produce an
 * ECalendarTableArticleBean whose JSON data is parsed into structured parts. updateArticle and
 * deleteArticle mark the row with a flag and isSync 0, post an ArticleEvent on EventBus and save a
 * refresh notice. The network methods use the listener's callbacks as signals: onSuccess(null)
 * when the request starts, onFailure(payload) when status is 1000, and onCancel with the server's
 * desc string or a VolleyError otherwise.
 */
package cn.ralvitor.ecalendar.tools.article.model;

import android.database.Cursor;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumWatchersBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleShareResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.tools.article.component.state.ArticleEvent;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class ArticleModel {

    private CalendarDatabase calendarManager;

    /**
     * Both tags end with this instance's toString, so each model gets its own tag and cancelling
     * one model's requests leaves other models' requests running.
     */
    private final String shareRequestTag;

    private final String wxRequestTag;

    public ArticleModel() {
        shareRequestTag = "request_share_info" + this.toString();
        wxRequestTag = "request_wx_info" + this.toString();
        calendarManager = CalendarDatabase.getInstance(ApplicationManager.appContext);
    }

    /**
     * Always returns a new bean; when the cursor is null or empty its fields stay at their
     * defaults and no JSON is parsed. All columns except sid are read by fixed index, so the
     * query's column order must match these positions.
     */
    public ECalendarTableArticleBean loadArticle(int eventId) {
        ECalendarTableArticleBean articleBean = new ECalendarTableArticleBean();
        Cursor articleCursor = calendarManager.queryUnfinishedTableDataById(eventId);
        if (articleCursor != null) {
            if (articleCursor.getCount() > 0 && articleCursor.moveToFirst()) {
                articleBean.eventId = articleCursor.getInt(0);
                articleBean.serverId = articleCursor.getString(articleCursor.getColumnIndex("sid"));
                articleBean.flag = articleCursor.getInt(2);
                articleBean.isSync = articleCursor.getInt(3);
                articleBean.lineType = articleCursor.getInt(5);
                articleBean.title = articleCursor.getString(6);
                articleBean.startYear = articleCursor.getInt(12);
                articleBean.startMonth = articleCursor.getInt(13);
                articleBean.startDate = articleCursor.getInt(14);
                articleBean.startHour = articleCursor.getInt(15);
                articleBean.startMinute = articleCursor.getInt(16);
                articleBean.data = articleCursor.getString(25);
                articleBean.catId = articleCursor.getInt(8);
                articleBean.time = articleCursor.getLong(27);
                articleBean.subCatId = articleCursor.getInt(28);
                articleBean.updateTime = articleCursor.getLong(30);
                articleBean.fromArticleJson(articleBean.data);
            }

            // Closed whether or not a row was read.
            articleCursor.close();
        }
        return articleBean;
    }

    /**
     * Copies the sixteen shared fields from the plain table bean without a database read, then
     * parses the copied data string into the article's structured parts.
     */
    public ECalendarTableArticleBean copyArticle(EcalendarTableDataBean oldArticle) {
        ECalendarTableArticleBean articleBean = new ECalendarTableArticleBean();
        articleBean.eventId = oldArticle.eventId;
        articleBean.serverId = oldArticle.serverId;
        articleBean.flag = oldArticle.flag;
        articleBean.isSync = oldArticle.isSync;
        articleBean.lineType = oldArticle.lineType;
        articleBean.title = oldArticle.title;
        articleBean.startYear = oldArticle.startYear;
        articleBean.startMonth = oldArticle.startMonth;
        articleBean.startDate = oldArticle.startDate;
        articleBean.startHour = oldArticle.startHour;
        articleBean.startMinute = oldArticle.startMinute;
        articleBean.data = oldArticle.data;
        articleBean.catId = oldArticle.catId;
        articleBean.time = oldArticle.time;
        articleBean.subCatId = oldArticle.subCatId;
        articleBean.updateTime = oldArticle.updateTime;
        articleBean.fromArticleJson(articleBean.data);
        return articleBean;
    }

    /**
     * Sets updateTime and serializes the in-memory article back into data before the write, so
     * edits made to the bean's parts are what gets stored. An eventId of -1 writes nothing, but
     * the bean's updateTime and data are still changed.
     */
    public void updateArticle(ECalendarTableArticleBean table) {
        if (table == null) {
            return;
        }
        table.updateTime = System.currentTimeMillis();
        table.data = table.toArticleJson();
        if (table.eventId != -1) {
            // isSync 0 is the state the detail presenter's dealShareInfo treats as not shareable,
            // so each edit makes share info unavailable until the row's isSync changes again.
            table.flag = 6;
            table.isSync = 0;

            Logger.info("Update one article, the number of rows affected is [" + calendarManager.updateTableData(table) + "]");

            // Listeners receive the whole updated bean; the refresh notice uses the flag just set.
            de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(1, table));
            CalendarRefreshManager.getInstance(ApplicationManager.appContext).saveNotice(table.eventId, table.flag, table.lineType, table.subCatId);
        }
    }

    public void deleteArticle(ECalendarTableArticleBean table) {
        if (table == null) {
            return;
        }
        if (table.eventId != -1) {
            long result;
            // The server id is checked on the bean and again in the database, so a bean whose
            // serverId is empty but whose row has since been given one is still kept. Only a row
            // with no server id in either place is removed outright; any other row stays and is
            // marked with flag 7.
            if (StringUtils.isEmptyOrNull(table.serverId) && StringUtils.isEmptyOrNull(calendarManager.getSidById(table.eventId))) {
                result = calendarManager.deleteTableData(table.eventId);
            } else {
                table.flag = 7;
                table.isSync = 0;
                result = calendarManager.updateFlagAndSync(table.eventId, table.flag, table.isSync, true);
            }
            Logger.info("Delete one article, the result is [" + result + "]");
            // Only the id travels with this event. In the hard-delete branch the notice carries
            // the bean's existing flag, otherwise 7.
            de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(2, table.eventId));
            CalendarRefreshManager.getInstance(ApplicationManager.appContext).saveNotice(table.eventId, table.flag, table.lineType, table.subCatId);
        }
    }

    /**
     * Sends the id as content_id plus the common parameters, tagged with shareRequestTag so
     * cancelShareRequest can stop it.
     */
    public void requestShareInfo(String id, final Callbacks.EmptyListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content_id", id);
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);

        ApiRequest.getJson(shareRequestTag, ApplicationManager.appContext, ApiUrls.articleShareInfo, params, ArticleShareResultBean.class, new ApiRequest.ObjectListener<ArticleShareResultBean>() {
            @Override
            public void onStart() {
                // A null onSuccess is the start signal; callers use it to show progress.
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(ArticleShareResultBean obj) {
                // A null response reaches no callback at all. Status 1000 delivers the share info
                // through onFailure, and any other status delivers the desc string through
                // onCancel.
                if (listener != null && obj != null) {
                    if (obj.status == 1000) {
                        listener.onFailure(obj.data);
                    } else {
                        listener.onCancel(obj.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    // Network errors arrive as a VolleyError rather than a String, which callers
                    // tell apart with instanceof.
                    listener.onCancel(error);
                }
            }
        });
    }

    /**
     * The server id is part of the path: serverId "abc" with start 0 requests accessRecordPrefix +
     * "abc/access_record" with start_time=0. The request uses wxRequestTag, which
     * cancelShareRequest does not cancel.
     */
    public void requestAccessRecords(String serverId, long start, final Callbacks.EmptyListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("start_time", String.valueOf(start));
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.getJson(wxRequestTag, ApplicationManager.appContext, ApiUrls.accessRecordPrefix + serverId + "/access_record", params, AlbumWatchersBean.class, new ApiRequest.ObjectListener<AlbumWatchersBean>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(AlbumWatchersBean obj) {
                if (listener != null && obj != null) {
                    // Same signalling as requestShareInfo: status 1000 passes the data bean
                    // through onFailure, and any other status passes desc through onCancel.
                    if (obj.status == 1000) {
                        listener.onFailure(obj.getData());
                    } else {
                        listener.onCancel(obj.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onCancel(error);
                }
            }
        });
    }

    /**
     * Only stores the category as the last selected one in preferences; the article itself is not
     * changed here.
     */
    public void markArticleSeen(int categoryId) {
        AppPreferences.getInstance(ApplicationManager.appContext).setLastSelectCatId(categoryId);
    }

    /**
     * Cancels only this instance's share-info request; access-record requests keep running.
     */
    public void cancelShareRequest() {
        ApiRequest.cancelRequest(shareRequestTag, ApplicationManager.appContext);
    }
}
